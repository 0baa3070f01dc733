/*
 * Renders video frames into a GLSurfaceView by passing all drawing to a native GLES helper object.
 * The constructor allocates that helper, and deleteGLESHelp frees it. After the surface size
 * changes, onSurfaceChanged initialises the viewport and redraws. On each frame, onDrawFrame draws
 * the player's current frame unless rendering is stopped or turned off. stopRender, startRender
 * and clear only set flags, which the next onDrawFrame acts on while holding the object lock.
 * Zoom, pan and EPTZ calls go straight to the helper when its handle is nonzero.
 */
package com.mm.android.avplaysdk.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IViewListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeGLRenderer  implements GLSurfaceView.Renderer {
	
	private AVPlayer mVideoPlayer = null;
	
	private   boolean   m_cleanScreen = false;
	/**
	 * Set by stopRender and cleared by startRender; while true, onDrawFrame, onSurfaceChanged and
	 * onlyDecode skip nativeDraw.
	 */
	private   boolean 	m_bStop = false;
    private   byte[]	m_StopEvent = new byte[0];
    
	private int mRgb = GLES20.GL_RGBA;
	int[] videoInfo = new int[3];
	private IViewListener m_viewListener = null;
	
	private int m_nErrCode = -1;
	
	/**
	 * Switch for whether to render; when false, onDrawFrame returns early but a pending screen
	 * clear still runs.
	 */
	private boolean  m_bRender = true;	//是否渲染的开关
	private SurfaceView m_surfaceView = null;
	
	
	/**
	 * Native helper handle: 0 means not allocated or already freed, and every native call here
	 * first checks that it is nonzero.
	 */
	private long m_nativeGLESHelp = 0;
	
	/**
	 * Size passed to nativeDraw, which defaults to 352x288 and is not updated anywhere in this
	 * class.
	 */
	private int m_nVideoWidth  = 352;
    private int m_nVideoHeight = 288;

	public NativeGLRenderer(SurfaceView glSurfaceView) {
		this.m_surfaceView = glSurfaceView;
		
		// 提前分配
    	m_nativeGLESHelp = nativeNewGLESHelpObj();
    	
	}
    
    @Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 重置视口
		synchronized (this) 
		{
			if (m_nativeGLESHelp != 0)
			{
		    	// The viewport is reset under the lock, so it cannot run between deleteGLESHelp's
		    	// check and its free.
		    	nativeInit(m_nativeGLESHelp, width, height);
		    	//重绘
		    	if (mVideoPlayer!=null)
		    	{
		    			
		    		if( !m_bStop && (m_nativeGLESHelp != 0) && (mVideoPlayer.getNativePlayer() != 0) )
		    		{
		    			// Redraws the current frame at once at the new viewport size instead of
		    			// waiting for the next onDrawFrame.
		    			nativeDraw(m_nativeGLESHelp, mVideoPlayer.getNativePlayer(), m_nVideoWidth, m_nVideoHeight, true);
		    		}
		    	}
			}
	    	
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{

		synchronized (this) 
    	{
			// A requested clear runs once and is consumed before the stop check, so the clear that
			// stopRender asks for still reaches the screen while stopped.
			if (m_cleanScreen && (m_nativeGLESHelp != 0))
	    	{
	    		nativeCleanScreen(m_nativeGLESHelp);
	    		nativeCleanYUV(m_nativeGLESHelp);
	    		m_cleanScreen = false;
	    	}
			
			if (m_bStop)
			{
				return;
			}
			if (mVideoPlayer == null || !m_bRender)
			{
				return;
			}
			if ( (m_nativeGLESHelp == 0) || (mVideoPlayer.getNativePlayer() == 0) )
			{
				return;
			}
			
			// Passing true for isRender both decodes and shows the frame.
			nativeDraw(m_nativeGLESHelp, mVideoPlayer.getNativePlayer(), m_nVideoWidth, m_nVideoHeight, true);
    	}
	
	}


	public void setPlayer(final AVPlayer player) {
		mVideoPlayer = player;
	}

	public void clear() {
		m_cleanScreen = true;
	}

	public void stopRender()
	{
		synchronized (this) {
			// Both flags are set under the same lock onDrawFrame holds, so the next frame sees
			// them together.
			m_bStop = true;
			clear();
		}

	}
	
	public void startRender()
	{
		m_cleanScreen = true;
		m_bStop = false;
	}
	
	public void setViewListener(IViewListener viewListener)
	{
		m_viewListener = viewListener;
	}
	
	public void enableRender(boolean bRender)
	{
		m_bRender = bRender;
	}
	
	
	public void onlyDecode()
	{
		synchronized (this) {
			if (!m_bStop)
			{
				// Width and height of 0 with isRender false let the native side advance decoding
				// without drawing anything.
				nativeDraw(m_nativeGLESHelp, mVideoPlayer.getNativePlayer(), 0, 0, false);
			}
		}
	}
	
	private void scale()
	{
		if (videoInfo!=null)
		{
			// A frame wider or taller than 1024 turns on image scaling in the player.
			if (videoInfo[0]>1024 || videoInfo[1]>1024)
			{
				mVideoPlayer.EnableImageScale(true);
			}
		}
	}

	// native init
    public native void nativeInit(long m_nativeGLESHelp, int width, int height);
    public native void nativeCleanYUV(long m_nativeGLESHelp);
    public native void nativeCleanScreen(long m_nativeGLESHelp);
    public native void nativeDraw(long m_nativeGLESHelp, long player, int nVideoWidth, int nVideoHeight, boolean isRender);
    
    public native long  nativeNewGLESHelpObj();
    public native void  nativeDeleteGLESHelpObj(long m_nativeGLESHelp);
    
    // 缩放
    public native void nativeScale(long m_nativeGLESHelp, float scale);
    public native float nativeGetScale(long m_nativeGLESHelp);
    
    
    // 移动
    public native void nativeTranslate(long m_nativeGLESHelp, float X, float Y);
    public native float nativeGetTranslateX(long m_nativeGLESHelp);
    public native float nativeGetTranslateY(long m_nativeGLESHelp);
    public native void nativeSetIdentity(long m_nativeGLESHelp);
    
    public native void nativeStartEPTZ(long m_nativeGLESHelp);
    public native void nativeStopEPTZ(long m_nativeGLESHelp);
    
    /**
     * Frees the native helper once and zeroes the handle, so a second call does nothing and later
     * draws and transforms are skipped.
     */
    public void deleteGLESHelp()
	{
    	synchronized (this) 
    	{
			if (m_nativeGLESHelp != 0)
			{
				nativeDeleteGLESHelpObj(m_nativeGLESHelp);
				m_nativeGLESHelp = 0;
			}
			
		}
	}
	
    
    public void scale(float scale)
    {
    	if (m_nativeGLESHelp != 0)
		{
    		nativeScale(m_nativeGLESHelp, scale);
		}
    }
	
	public void translate(float X, float Y)
	{
		if (m_nativeGLESHelp != 0)
		{
			nativeTranslate(m_nativeGLESHelp, X, Y);
		}
	}
	
	public void setIdentity()
	{
		if (m_nativeGLESHelp != 0)
		{
			nativeSetIdentity(m_nativeGLESHelp);
		}
	}
	
	public void startEPTZ()
	{
		if (m_nativeGLESHelp != 0)
		{
			nativeStartEPTZ(m_nativeGLESHelp);
		}
	}
	
	public void stopEPTZ()
	{
		if (m_nativeGLESHelp != 0)
		{
			nativeStopEPTZ(m_nativeGLESHelp);
		}
	}
	
	public float getScale()
	{
		// Returns -1 when the helper has been freed; the translate getters use the same sentinel.
		float scale = -1;
		if (m_nativeGLESHelp != 0)
		{
			scale = nativeGetScale(m_nativeGLESHelp);
		}
		return scale;
	}
	
	public float getTranslateX()
	{
		float translateX = -1;
		if (m_nativeGLESHelp != 0)
		{
			translateX = nativeGetTranslateX(m_nativeGLESHelp);
		}
		return translateX;
	}
	
	public float getTranslateY()
	{
		float translateY = -1;
		if (m_nativeGLESHelp != 0)
		{
			translateY = nativeGetTranslateY(m_nativeGLESHelp);
		}
		return translateY;
	}
    
    
}
