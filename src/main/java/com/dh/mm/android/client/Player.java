/*
 * Plays a live stream: RtspClient delivers data to onDataCallBack. That method may append the data
 * to a recording file, passes it to an AVPlaySDK handle that renders into the given surface view,
 * and forwards it to the IAVPPlayListener. play must start the RTSP client before it opens and
 * starts the handle, and only then sets the state to Playing. mPlayerState, guarded by
 * mPlayerStateLock, decides whether data reaches the handle, so chunks arriving before play
 * completes or after stop are recorded and forwarded but not decoded. Recording, sound, render and
 * snapshot calls act only while a handle exists.
 */
package com.dh.mm.android.client;

import android.util.Log;
import android.view.SurfaceView;

import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.stream.client.RtspClient;
import com.mm.android.stream.client.RtspClientListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Player implements RtspClientListener, IPlayListener, AVPHandle{
	public IPlayHandle mPlayHandle		= null;
	File	file				= null;
	FileOutputStream fs 		= null;
	int		offset				= 0;


	private SurfaceView mBasicGLSurfaceView;

	private RtspClient mRtspClient;
	private String mUrl;
	private IAVPPlayListener mPlayerListener;
	private FileOutputStream mFs;

	/**
	 * Zero-length array used only as a monitor; stop and onDataCallBack both hold it, so inputData
	 * never runs while the handle is being stopped and closed.
	 */
	private byte[] mPlayerStateLock;
	private PlayerState mPlayerState;
	public Player(String url, SurfaceView openGLView){
		mUrl = url;
		mBasicGLSurfaceView = openGLView;
		mPlayerStateLock = new byte[0];
		mRtspClient = new RtspClient(this, 0);
		synchronized (mPlayerStateLock) {
			mPlayerState = PlayerState.Stop;
		}
	}

	public void setPlayerListener(IAVPPlayListener playerListener){
		mPlayerListener = playerListener;
	}

	/**
	 * Returns the nonzero code from RtspClient.start unchanged, 0 on full success, and -3 when
	 * there is no view or the handle cannot be opened or started; in the -3 cases the RTSP client
	 * stays started. The view must be a BasicGLSurfaceView because it is cast here.
	 */
	public int play(String username, String password, String httpPort, boolean bIsTLS){
		int nRet = mRtspClient.start(mUrl, 0, httpPort, bIsTLS);
		if(nRet == 0)
		{
			if(mBasicGLSurfaceView != null)
			{
				mPlayHandle = AVPlaySDK.openStream(null, 5000, 0, false, null);
				if (mPlayHandle == null) {
					nRet = -3;
				}else{
					if(AVPlaySDK.play(mPlayHandle, (BasicGLSurfaceView)mBasicGLSurfaceView, this)){
						nRet = 0;
						synchronized (mPlayerStateLock) {
							mPlayerState = PlayerState.Playing;
						}
					}else{
						// A handle that fails to play is closed and cleared, so the other methods
						// see null and do nothing.
						AVPlaySDK.closeStream(mPlayHandle);
						mPlayHandle = null;
						nRet = -3;
					}
				}
			}else{
				nRet = -3;
			}
		}
		return nRet;
	}

	public boolean stop(){
		Log.d("close", "start");
		boolean ret = false;
		
		// Clearing the client makes a second stop skip close and return false.
		if(mRtspClient != null){
			ret = mRtspClient.close();
			mRtspClient = null;
		}

		synchronized (mPlayerStateLock) {
			if(mPlayHandle != null){
				AVPlaySDK.stop(mPlayHandle);
				AVPlaySDK.closeStream(mPlayHandle);
			}
			mPlayHandle = null;
			mPlayerState = PlayerState.Stop;
		}
		return ret;
	}
	
	/**
	 * The directory part keeps the trailing slash: "/sdcard/rec/a.dav" gives "/sdcard/rec/". A
	 * name with no slash gives an empty prefix, so createFilePath returns false and no file is
	 * opened.
	 */
	public boolean startRecord(String strFielName){
		boolean bRet = false;
		if (mPlayHandle != null) {
			try {
				String strFilePath = strFielName.substring(0, strFielName.lastIndexOf('/')+1);
				if(createFilePath(null, strFilePath)){
					mFs = new FileOutputStream(strFielName);
					bRet = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}
	
	public boolean stopRecord(){
		boolean bRet = false;
		if (mPlayHandle != null && mFs != null) {
			try{
				mFs.close();
				mFs = null;
				bRet = true;
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return bRet;
	}
	
	public boolean playSound(){
		boolean bRet = false;
		if (mPlayHandle != null) {
			bRet = AVPlaySDK.openAudio(mPlayHandle);
		}
		return bRet;
	}
	
	public boolean stopSound(){
		boolean bRet = false;
		if (mPlayHandle != null) {
			bRet = AVPlaySDK.closeAudio(mPlayHandle);
		}
		return bRet;
	}
	
	/**
	 * Creates a path one segment per call: "/sdcard/rec/" drops its leading slash, makes "sdcard",
	 * then recurses with "rec/" under it. The return value reflects only the first segment, which
	 * must exist or be made.
	 */
	private boolean createFilePath(File file, String filePath) {
		File fPath = null;
		boolean bRet = false;
		int nIndex = filePath.indexOf("/");
		if (nIndex != -1) {
			if (nIndex == 0) {
				filePath = filePath.substring(nIndex + 1, filePath.length());
				nIndex = filePath.indexOf("/");
			}
			String strDirPath = filePath.substring(0, nIndex);
			if (file == null) {
				fPath = new File(strDirPath);
			} else {
				fPath = new File(file.getPath() + "/" + strDirPath);
			}
			if (fPath.exists() || fPath.mkdir()) {
				if (nIndex < filePath.length() - 1) {
					String exPath = filePath.substring(nIndex + 1,
							filePath.length());
					createFilePath(fPath, exPath);
				}
				bRet = true;
			}
		}
		return bRet;
	}

	/* ***************************************************************************
	 * 
	 * 
	 * RtspClientListener
	 * 
	 * 
	 *****************************************************************************/
	@Override
	public void onDataCallBack(byte[] data, int dataLen) {
		// Each chunk is written raw to the recording file first, then decoded, then forwarded; a
		// write error is only printed and the chunk still goes on.
		if(mFs != null){
			if(data != null)
				try {
					mFs.write(data, 0, dataLen);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		synchronized (mPlayerStateLock) {
			if(mPlayerState == PlayerState.Playing){
				AVPlaySDK.inputData(mPlayHandle, data, 0, dataLen);
			}
		}
		if(mPlayerListener != null){
			mPlayerListener.onMediaData(this, data, 0, dataLen);
		}
	}

	@Override
	public void onMessageCallBack(int errorCode) {
		if (errorCode == 0) {
			Log.d("RtspClient", "realplay STATE_RTSP_TEARDOWN_ERROR");
		}
		else if (errorCode == 1) {
			Log.d("RtspClient", "realplay STATE_PACKET_FRAME_ERROR");
		}
		// Any error code, not just 0 and 1, is reported to the listener as a disconnect.
		if(mPlayerListener != null){
			mPlayerListener.onPlayDisConnect(this);
		}
	}
	
	public void enableRender(boolean bRender){		
		if(mPlayHandle != null)
		{
			AVPlaySDK.enableRender(mPlayHandle, bRender);
		}
	}

	public int onDisconnect() {
		if(mPlayerListener != null){
			mPlayerListener.onPlayDisConnect(this);
		}
		return 0;
	}

	public int onReconnect() {
		return 0;
	}

	/**
	 * These play handle callbacks do nothing and return 0, except the resolution change below,
	 * which is passed to the listener.
	 */
	@Override
	public int onLostFrame(IPlayHandle arg0) {
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle arg0) {
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle arg0, int arg1, int arg2, int arg3) {
		return 0;
	}

	@Override
	public int onPlayStatus(PlayEvent arg0) {
		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle arg0, int nWidth, int nHeight) {
		if(mPlayerListener != null){
			mPlayerListener.onResolutionChanged(this, nWidth, nHeight);
		}
		return 0;
	}

	public void setP2PPort(int arg0, int arg1) {}

	public boolean snapPicture(String strFileName, int nQuality){
		boolean bRet = false;
		if(mPlayHandle != null){
			// Only the last directory level is made with mkdir, so a missing parent makes it fail
			// and return false; a name with no slash makes substring throw
			// StringIndexOutOfBoundsException.
			String strDir = strFileName.substring(0, strFileName.lastIndexOf('/'));
			File fPath = new File(strDir);
			if(fPath.exists() || fPath.mkdir()){
				bRet = AVPlaySDK.snapPicture(mPlayHandle, strFileName, nQuality);
			}
		}
		return bRet;
	}

}
