/*
 * Draws decoded video onto a SurfaceView canvas. Each render() call runs myDraw, which asks the
 * native player from setPlayer to decode one frame into mRgbSource. It copies those 4-byte pixels
 * into an ARGB_8888 Bitmap and scales it over the whole view. surfaceChanged supplies the view
 * size and raises mChange so that myDraw rebuilds its destination rectangle. stop() blocks on
 * mStopEvent until the next myDraw sees mStop, clears the surface, frees the buffers and notifies.
 * init must supply the listener that receives message 1 when memory runs out.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BasicSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IPlayView {
	/**
	 * The Android attribute namespace, used to read layout_width and layout_height in the
	 * attribute constructor.
	 */
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Side of the square first decode buffer: 352 * 352 * 4 = 495616 bytes, regrown when the
	 * native call reports it too small.
	 */
	private int mTextureSize;
	private int mWidth;
	private int mHeight;
	/**
	 * Filled by decodeOneVideoFrame; myDraw reads index 0 as width and index 1 as height.
	 */
	int[] videoInfo = new int[3];
	private SurfaceHolder mHolder;
	private int extHeight;
	private boolean isSelect = false;
	private boolean isOnDraw;

	public boolean mNeedCamera = false;
	private ByteBuffer mRgbSource;
	/**
	 * Monitor for the stopRender and myDraw handshake.
	 */
	private byte[] mStopEvent = new byte[0];
	private Bitmap mBitmap;
	/**
	 * Set by surfaceChanged, cleared by myDraw once the destination rectangle is rebuilt.
	 */
	private boolean mChange = false;

	private boolean mSnapShot = false;
	private boolean mStop = false;
	private IViewListener	m_viewListener = null;
	private AVPlayer	m_avPlayer = null;
	/**
	 * Notified by the snapshot thread when it finishes.
	 */
	private byte[]			m_snapShotLock = new byte[0];
	private String 			m_strFileName = null;
	private int				m_nQuality = 0;
	private Rect mRect;
	private RectF mRectF;

	private int mVideoWidth;
	private int mVideoHeight;
	private Paint mPaint;
	private Rect mWindRect;
	/**
	 * When false, frames are still decoded but never drawn, and stopRender does not wait.
	 */
	private boolean m_bRender = true;
	
	private Matrix mMatrix = new Matrix();
	

	public BasicSurfaceView(Context context) {
		super(context);
		mHolder = getHolder();
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setDither(true);
		mPaint.clearShadowLayer();
		mPaint.setFilterBitmap(true);
		mHolder.addCallback(this);
		mTextureSize = 352;
		mWidth = 238;
		mHeight = 238;
		mWindRect = new Rect(0, 0, mWidth, mHeight);
	}

	public BasicSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = getHolder();
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setDither(true);
		mPaint.clearShadowLayer();
		mPaint.setFilterBitmap(true);
		mHolder.addCallback(this);
		mTextureSize = 352;
		// 238 is the fallback when the attribute is absent or not an integer.
		mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 238);
		mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 238);
		mWindRect = new Rect(0, 0, mWidth, mHeight);
	}

	public void snapShot(){
		new Thread(){
			public void run(){
					// If storage is not mounted, nothing is written, but the waiter is still
					// notified below.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						FileOutputStream fout = null;
						try {
							// A name with no '/' makes lastIndexOf return -1 and substring throw;
							// the catch below handles that.
							String strDir = m_strFileName.substring(0, m_strFileName.lastIndexOf('/'));
							File fPath = new File(strDir);
							// mkdir creates only the last directory level.
							if(fPath.exists() || fPath.mkdir()){
								File inFile = new File(m_strFileName);
								fout = new FileOutputStream(inFile);    
								mBitmap.compress(Bitmap.CompressFormat.JPEG, m_nQuality, fout);
							}
							else{
								// directory could not be created: leave without notifying
								return;
							}
						} catch(FileNotFoundException e){
							e.printStackTrace();
							
						} catch (Exception e) {
							e.printStackTrace();
						} finally
						{
								try {
									if(fout != null){
										fout.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								
						}
					}
					// Wakes one thread waiting on m_snapShotLock, whether the write succeeded or
					// threw.
					synchronized(m_snapShotLock){
						m_snapShotLock.notify();
					}

				}
		}.start();
		

	}
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("surface", "surfaceCreated : old holder " + mHolder);
		Log.d("surface", "surfaceCreated: new holder " + holder);

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A zero dimension keeps the previous size, but the window rectangle and redraw below
		// still run.
		if (width == 0 || height == 0) {

		} else {
			mWidth = width;
			mHeight = height;
			mChange = true;
		}
		mWindRect = new Rect(0, 0, mWidth, mHeight);
		// Repaints the last frame at once, so the new size shows without waiting for the next
		// decode.
		if (mBitmap != null && mRectF != null) {
			Canvas canvas = mHolder.lockCanvas(mWindRect);

			Paint mpaint = new Paint();
			mpaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC));
			canvas.setMatrix(mMatrix);
			canvas.drawBitmap(mBitmap, mRect, mWindRect, mpaint);
			mHolder.unlockCanvasAndPost(canvas);
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("surface", "surfaceDestroyed");

	}

	public void stopRender() {
		// mStop is set while this monitor is held and wait releases it. myDraw's notify needs the
		// same monitor, so it cannot fire between the flag being set and the wait starting.
		synchronized (mStopEvent) {
			try {
				mStop = true;
				// With rendering disabled, the caller returns without waiting for the render
				// thread to acknowledge.
				if(m_bRender){
					mStopEvent.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void startRender() {
		mStop = false;
	}

	public synchronized void myDraw() {
		if (mStop) {
			synchronized (mStopEvent) {
				mStopEvent.notify();
			}
			// CLEAR mode wipes the whole window to transparent.
			Canvas canvas = mHolder.lockCanvas(mWindRect);
			if (canvas != null) {
				Paint nPaint = new Paint();
				nPaint.setAntiAlias(true);
				nPaint.setStyle(Paint.Style.STROKE);
				nPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(nPaint);
				mHolder.unlockCanvasAndPost(canvas);
			}
			// Buffers are freed here; the next non-stop myDraw reallocates mRgbSource at 352 * 352
			// * 4 bytes.
			mRgbSource = null;
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			
		} else {
			if (mRgbSource == null) {
				mRgbSource = ByteBuffer
						.allocate(mTextureSize * mTextureSize * 4);
			}
			int iRGBLen = 0;
			// m_avPlayer must have been set through setPlayer before the first render.
			iRGBLen = DHPlayer.decodeOneVideoFrame(m_avPlayer.getNativePlayer(), mRgbSource.array(), videoInfo, m_bRender);
			// With rendering off, the frame is still consumed from the player, but nothing is
			// drawn and no pending snapshot is taken.
			if(!m_bRender){
				return;
			}
			
			if (iRGBLen > 0) {

				Canvas canvas = null;
				try {
					canvas = mHolder.lockCanvas(mWindRect);
					if (canvas == null) {
						return;
					}
					// On the first frame, the bitmap is sized to the video and the destination to
					// the view.
					if (mBitmap == null) {

						mVideoWidth = videoInfo[0];
						mVideoHeight = videoInfo[1];

						mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
						mRectF = new RectF(0, 0, mWidth, mHeight);

						mBitmap = Bitmap.createBitmap(mVideoWidth,
								mVideoHeight, Bitmap.Config.ARGB_8888);
					}

					// If the resolution changes, for example from 704x576 to 352x288, the bitmap
					// is recreated at the new size.
					if (mVideoWidth != videoInfo[0]
							|| mVideoHeight != videoInfo[1]) {
						mVideoWidth = videoInfo[0];
						mVideoHeight = videoInfo[1];

						mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);

						mBitmap.recycle();
						mBitmap = null;
						mBitmap = Bitmap.createBitmap(mVideoWidth,
								mVideoHeight, Bitmap.Config.ARGB_8888);
					}

					if (mChange) {
						mRectF = new RectF(0, 0, mWidth, mHeight);
						mChange = false;
					}

					canvas.drawRect(mRectF, mPaint);
					// copyPixelsFromBuffer advances the buffer's position by the bytes it reads.
					// Resetting the position to 0 lets the next frame copy from the start.
					mBitmap.copyPixelsFromBuffer(mRgbSource);
					mRgbSource.position(0);

					canvas.setMatrix(mMatrix);
					// The whole video rectangle is stretched to the whole view, so the aspect
					// ratio is not preserved.
					canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
					
				} catch (OutOfMemoryError e) {
					// Message 1 tells the listener that memory ran out.
					m_viewListener.onViewMessage(1, this, 0);
					e.printStackTrace();
					System.gc();
				} finally {
					if (canvas != null) {

						mHolder.unlockCanvasAndPost(canvas);

					}
				}
			} else if (iRGBLen < 0) {
				// buffer too small for the decoded frame: reallocate to the reported size
				try {
					// For example, 1280x720 needs 1280 * 720 * 4 = 3686400 bytes. This pass draws
					// nothing.
					mRgbSource = ByteBuffer.allocate(videoInfo[0]
							* videoInfo[1] * 4);

				} catch (OutOfMemoryError e) {
					// Setting mStop sends the next myDraw down the stop path, which clears the
					// surface and frees the bitmap.
					mStop = true;
					mRgbSource = null;
					m_viewListener.onViewMessage(1, this, 0);
					System.gc();
				}

				Log.d("aa", "source not enough");
			} else {
				// No new frame: the last bitmap is redrawn. mChange stays set until a decoded
				// frame clears it.
				if (mChange) {
					mRectF = new RectF(0, 0, mWidth, mHeight);
				}
				Canvas canvas = null;
				try {
					canvas = mHolder.lockCanvas(mWindRect);
					if (canvas != null) {
						canvas.drawRect(mRectF, mPaint);
						if (mBitmap != null) {
							canvas.setMatrix(mMatrix);
							canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {

						mHolder.unlockCanvasAndPost(canvas);

					}
				}

			}
			// The snapshot uses the bitmap just drawn, and its writer thread is started from the
			// drawing thread.
			if(mSnapShot){
				mSnapShot = false;
				snapShot();
			}
		}
	}

	public boolean isOnDraw() {
		return isOnDraw;
	}

	public void setOnDraw(boolean isOnDraw) {
		this.isOnDraw = isOnDraw;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getExtHeight() {
		return extHeight;
	}

	public void setExtHeight(int extHeight) {
		this.extHeight = extHeight;
	}

	public void scale(float scale) {

	}

	public void translate(float x, float y) {

	}

	public void setIdentity() {

	}

	public float getScale() {
		return -1;
	}

	public float getTranslateX() {
		return -1;
	}

	public float getTranslateY() {
		return -1;
	}
	
	@Override
	public boolean init(IViewListener viewListener) {
		boolean m_bRet = true;		
		// A null listener is rejected, and the previous one is kept.
		if(viewListener == null){
			m_bRet = false;
		}
		else{
			m_viewListener = viewListener;
		}
		
		return m_bRet;
	}

	@Override
	public void render() {
		myDraw();
	}

	@Override
	public void setPlayer(AVPlayer avPlayer) {
		m_avPlayer = avPlayer;
	}

	public void startEPTZ() {
		
	}

	public void stopEPTZ() {
		
	}

	@Override
	public boolean stop() {
		// Blocks until myDraw acknowledges, unless rendering is disabled.
		stopRender();
		return true;
	}

	@Override
	public void enableRender(boolean bRender) {
		m_bRender = bRender;
	}
	
	@Override
	public void setFrameMode(boolean bFrame){
	}
	
	@Override
	public boolean start() {
		startRender();
		return true;
	}

	@Override
	public void uninit() {
		// Only the pixel buffer is dropped; the bitmap is left as it is.
		clear();
	}
	
	private void clear(){
		mRgbSource = null;
		
	}
	
	public boolean getEnableRender(){
		return m_bRender;
	}
}
