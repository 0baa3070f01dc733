package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;

import java.nio.ByteBuffer;

/**
 * Play view that draws the decoder's ARGB frames on the surface's canvas, on the thread that
 * calls render() (AVPlayer's timer). Digital zoom (EPTZ) scales about the centre and moves the
 * picture in view units of -1..1 with y upwards, as the preview screen computes them.
 */
public class BasicGLSurfaceView extends SurfaceView implements IPlayView {
	/** Initial frame buffer, enough for 352x288; a bigger frame makes decode ask for more. */
	private static final int INIT_BUF_SIZE = 352 * 288 * 4;

	private SurfaceHolder m_holder;
	private Paint m_paint;
	private Matrix m_matrix = new Matrix();
	private IViewListener m_viewListener = null;
	private AVPlayer m_avPlayer = null;
	private byte[] m_rgbBuf = null;
	private int[] m_videoInfo = new int[3];
	private Bitmap m_bitmap = null;
	private volatile boolean m_bRender = true;
	/**
	 * Starts stopped, so any draw before start() only blanks the surface.
	 */
	private volatile boolean m_bStop = true;
	private float m_fScale = 1.0f;
	private float m_fTranslateX = 0.0f;
	private float m_fTranslateY = 0.0f;

	public BasicGLSurfaceView(Context context) {
		super(context);
		initView();
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		m_holder = getHolder();
		m_paint = new Paint();
		m_paint.setColor(Color.BLACK);
		m_paint.setFilterBitmap(true);
	}

	@Override
	public boolean init(IViewListener viewListener) {
		m_viewListener = viewListener;
		return viewListener != null;
	}

	@Override
	public boolean start() {
		m_bStop = false;
		return true;
	}

	@Override
	public boolean stop() {
		m_bStop = true;
		return true;
	}

	@Override
	public synchronized void uninit() {
		// Runs under the same lock as draw, so no frame is halfway through drawing when these are
		// freed.
		m_rgbBuf = null;
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}

	@Override
	public void setPlayer(AVPlayer player) {
		m_avPlayer = player;
	}

	@Override
	public void render() {
		draw();
	}

	/**
	 * Draws at once; after stop() this clears the surface.
	 */
	public void requestRender() {
		draw();
	}

	@Override
	public void enableRender(boolean bRender) {
		m_bRender = bRender;
	}

	@Override
	public boolean getEnableRender() {
		return m_bRender;
	}

	/**
	 * Frame mode is kept by AVPlayer, which then renders only on playOneFrame.
	 */
	@Override
	public void setFrameMode(boolean byFrame) {
	}

	/**
	 * Decodes the next frame even while rendering is off, so the stream keeps moving; draws only
	 * when on.
	 */
	private synchronized void draw() {
		// When stopped, the surface is painted black so the last picture does not linger.
		if (m_bStop) {
			Canvas canvas = m_holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				m_holder.unlockCanvasAndPost(canvas);
			}
			return;
		}
		AVPlayer player = m_avPlayer;
		if (player == null) {
			return;
		}
		if (m_rgbBuf == null) {
			m_rgbBuf = new byte[INIT_BUF_SIZE];
		}
		int nLen = player.decodeOneVideoFrame(m_rgbBuf, m_videoInfo, m_bRender);
		if (nLen < 0) {
			// the buffer is too small for this frame: the next call decodes it into a bigger one
			try {
				// A 1280x720 frame, for example, needs 1280*720*4 = 3,686,400 bytes.
				m_rgbBuf = new byte[m_videoInfo[0] * m_videoInfo[1] * 4];
			} catch (OutOfMemoryError e) {
				m_rgbBuf = null;
				if (m_viewListener != null) {
					m_viewListener.onViewMessage(1, this, 0);
				}
			}
			return;
		}
		if (!m_bRender) {
			return;
		}
		Canvas canvas = m_holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			// nLen 0 means no new frame, so the previous bitmap is drawn again.
			if (nLen > 0) {
				int nWidth = m_videoInfo[0];
				int nHeight = m_videoInfo[1];
				// The bitmap is reused while the size holds, and recycled and recreated when the
				// resolution changes.
				if (m_bitmap == null || m_bitmap.getWidth() != nWidth || m_bitmap.getHeight() != nHeight) {
					if (m_bitmap != null) {
						m_bitmap.recycle();
					}
					m_bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				}
				// Reads exactly width*height*4 bytes; the buffer may be larger, left over from an
				// earlier frame.
				m_bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(m_rgbBuf, 0, nWidth * nHeight * 4));
			}
			canvas.drawColor(Color.BLACK);
			if (m_bitmap != null) {
				int nViewWidth = getWidth();
				int nViewHeight = getHeight();
				// Scales about the view centre, so at 2x the centre pixel stays where it is.
				m_matrix.setScale(m_fScale, m_fScale, nViewWidth / 2f, nViewHeight / 2f);
				// y is negated because view units point up and canvas y points down. On a 1000x800
				// view, x 0.5 moves the picture 250 px right and y 0.5 moves it 200 px up.
				m_matrix.postTranslate(m_fTranslateX * nViewWidth / 2f, -m_fTranslateY * nViewHeight / 2f);
				canvas.setMatrix(m_matrix);
				// Stretches the whole frame over the view, so the aspect ratio is not kept.
				canvas.drawBitmap(m_bitmap, new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight()),
						new Rect(0, 0, nViewWidth, nViewHeight), m_paint);
			}
		} catch (OutOfMemoryError e) {
			if (m_viewListener != null) {
				m_viewListener.onViewMessage(1, this, 0);
			}
		} finally {
			m_holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Zoom and move act at any time; start and stop only bracket a gesture.
	 */
	public void startEPTZ() {
	}

	public void stopEPTZ() {
	}

	/**
	 * Multiplies the current zoom by scale.
	 */
	public void scale(float scale) {
		// Multiplies the zoom: scale(2) twice gives 4, with no lower or upper bound.
		m_fScale *= scale;
	}

	/**
	 * Moves the picture by x, y view units (the view spans -1..1 each way).
	 */
	public void translate(float x, float y) {
		// Adds to the current offset rather than replacing it; setIdentity clears both.
		m_fTranslateX += x;
		m_fTranslateY += y;
	}

	public void setIdentity() {
		m_fScale = 1.0f;
		m_fTranslateX = 0.0f;
		m_fTranslateY = 0.0f;
	}

	public float getScale() {
		return m_fScale;
	}

	public float getTranslateX() {
		return m_fTranslateX;
	}

	public float getTranslateY() {
		return m_fTranslateY;
	}
}
