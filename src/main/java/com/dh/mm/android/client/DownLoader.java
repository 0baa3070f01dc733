/*
 * Downloads a media stream to a local file. download() creates the target directory and opens the
 * output file, then tries each '|'-separated stream address with the media session until one
 * starts. The session calls back into onRTPData on this object, which appends each payload to the
 * file, adds its length to the loaded count and reports progress. A zero-length payload ends the
 * download. State changes go through m_state and, when a listener is set, through onDownloadState.
 * setmUrl must be called before download().
 */
package com.dh.mm.android.client;

import android.util.Log;

import dh.android.protocol.rtp.IRTPListener;
import dh.android.protocol.rtp.RTPPacket;
import dh.android.protocol.rtsp.MediaSession;
import dh.android.protocol.rtsp.MediaSession3_0;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoader implements IRTPListener{

	/**
	 * Built with this object as its RTP listener, so received packets arrive in onRTPData.
	 */
	private MediaSession mMediaSession = new MediaSession3_0(this);
	private String mUrl;
	private int mURLSessionID;
	private String m_fileName;
	private int m_fileLen;
	private int m_loadedLen = 0;
	/**
	 * download() moves it from Waitting to Playing or Error, pause() moves it between Playing and
	 * Pause, and stop() or end of stream sets Stop. Once it is Stop or Error, stop() does nothing.
	 */
	private PlayerState m_state=PlayerState.Waitting;
	private DownLoaderListener m_listener;
	File file;
	/**
	 * Open only between a successful download() and the end of stream, a stop or a write failure,
	 * and null otherwise. onRTPData writes only while it is non-null.
	 */
	FileOutputStream fs;

	public DownLoader(String fileName)
	{
		m_fileName = fileName;
	}

	public int getURLSessionID() {
		return mURLSessionID;
	}

	public String getFileName()
	{
		return m_fileName;
	}

	public int getFileLen()
	{
		return m_fileLen;
	}

	public int getLoadedLen()
	{
		return m_loadedLen;
	}

	public PlayerState getState()
	{
		return m_state;
	}

	public DownLoaderListener getM_listener() {
		return m_listener;
	}

	public void setState(PlayerState pState)
	{
		m_state = pState;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public void setmURLSessionID(int mURLSessionID) {
		this.mURLSessionID = mURLSessionID;
	}

	public void setM_fileName(String m_fileName) {
		this.m_fileName = m_fileName;
	}

	public void setM_fileLen(int m_fileLen) {
		this.m_fileLen = m_fileLen;
	}

	public void setDownloadListener(DownLoaderListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Returns 0 once a stream starts, -3 if the directory or file cannot be made, or -2 if every
	 * address fails.
	 */
	public int download()
	{
		int nRet = 0;
		// The file is opened before Play, so data that comes in as soon as Play succeeds is
		// written, and a file that cannot be made leaves no session running.
		try {

			// The file name must contain '/'. Otherwise lastIndexOf returns -1 and substring
			// throws, and the catch below does not handle that exception.
			String strFilePath = m_fileName.substring(0, m_fileName.lastIndexOf('/'));
			if(!createFilePath(null,strFilePath + "/"))
			{
				m_state = PlayerState.Error;
				if(m_listener != null){
					m_listener.onDownloadState(m_fileName, PlayerState.Error);
				}
				return -3;
			}
			fs = new FileOutputStream(m_fileName); 

		} catch (FileNotFoundException e) {
			m_state = PlayerState.Error;
			if(m_listener != null){
				m_listener.onDownloadState(m_fileName, PlayerState.Error);
			}
			return -3;
		}
		// mUrl must contain '?'. The text after its first '?' is the shared query, which is added
		// to each alternative that has none. For "A|B?k=1" the query is "k=1", the parts are "A"
		// and "B?k=1", and "A" becomes "A?k=1".
		String strApend = mUrl.split("\\?")[1];
		
		
		String[] strURLs = mUrl.split("\\|");
		for(int index = 0;index < strURLs.length;index++){
			if(!strURLs[index].contains("?")){
				strURLs[index] += "?";
				strURLs[index] += strApend;
			}
			// Each attempt also passes the full original URL. The first attempt that returns 0
			// wins, and later addresses are not tried.
			nRet = mMediaSession.Play(strURLs[index], mUrl);
			if(nRet == 0){
				break;
			}
		}
		if(nRet != 0)
		{
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fs = null;
			m_state = PlayerState.Error;
			if(m_listener != null){
				m_listener.onDownloadState(m_fileName, PlayerState.Error);
			}
			nRet = -2;
		}else
		{
			m_state = PlayerState.Playing;
			if(m_listener != null){
				m_listener.onDownloadState(m_fileName, PlayerState.Playing);
			}
		}
		return nRet;
	}

	public int stop()
	{
		int nRet = -1;
		// Returns -1 without touching the session when already stopped or failed. No listener call
		// is made here.
		if(m_state != PlayerState.Stop && m_state != PlayerState.Error)
		{
			nRet = mMediaSession.Stop(mUrl);
			m_state = PlayerState.Stop;
			if(fs != null){
				try {
					fs.close();
					fs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return nRet;
	}

	public int pause(boolean isPause)
	{
		if(isPause)
		{
			m_state = PlayerState.Pause;
			if(m_listener != null){
				m_listener.onDownloadState(m_fileName, PlayerState.Pause);
			}
			return mMediaSession.pause(false);
		}
		else
		{
			m_state = PlayerState.Playing;
			if(m_listener != null){
				m_listener.onDownloadState(m_fileName, PlayerState.Playing);
			}
			return mMediaSession.pause(true);
		}
	}

	/**
	 * Creates the path one segment at a time, relative to the working directory or to the given
	 * parent. It returns true once the first segment exists, and the results of deeper recursive
	 * calls are ignored. Only segments followed by '/' are made, so the caller ends the path with
	 * one; a path with no '/' creates nothing and returns false.
	 */
	private boolean createFilePath(File file,String filePath)
	{
		boolean createResult = false;
		File fPath = null;
		int index = filePath.indexOf("/");
		if(index != -1)
		{
			if(index == 0)
			{
				filePath = filePath.substring(index + 1, filePath.length());
				index = filePath.indexOf("/");
			}
			String path = filePath.substring(0, index);
			if(file == null)
			{
				fPath = new File(path);
			}else
			{
				fPath = new File(file.getPath() + "/" + path);
			}
			if(fPath.exists() || fPath.mkdir())
			{
				if(index < filePath.length() - 1)
				{
					String exPath = filePath.substring(index + 1, filePath.length());
					createFilePath(fPath, exPath);
				}
				createResult = true;
			}
		}
		return createResult;
	}

	public void deleteFile()
	{
		File file = new File(m_fileName);
		if(file.exists())
		{
			file.delete();
		}
	}

	public int heartBeat()
	{
		if(mMediaSession != null)
		{
			return mMediaSession.heartbeat();
		}
		return 0;
	}

	@Override
	public int onDisconnect() {

		return 0;
	}

	@Override
	public int onReconnect() {

		return 0;
	}

	/**
	 * A write that fails (e.g. storage full) stops the session, closes the file and reports Error.
	 */
	@Override
	public int onRTPData(RTPPacket.Payload payload) {
		if(fs != null){
			try {
				fs.write(payload.packet, payload.offset, payload.len);
			} catch (IOException e) {
				e.printStackTrace();
				mMediaSession.Stop();
				try {
					fs.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				fs = null;
				m_state = PlayerState.Error;
				if(m_listener != null){
					m_listener.onDownloadState(m_fileName, PlayerState.Error);
				}
				return 0;
			}
		}
		// Counted on every packet, including the final zero-length one, so the position reported
		// for that packet equals the total.
		m_loadedLen += payload.len;
		if(m_listener != null){
			m_listener.onDownloadPos(mURLSessionID, m_loadedLen);
		}
		// A zero-length payload marks the end of the stream. The session is stopped, the file
		// closed, and Stop is reported after the last position update.
		if(payload.len == 0){
			mMediaSession.Stop();
			if(fs != null){
				try {
					fs.close();
					fs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			m_state = PlayerState.Stop;
			Log.d("cc", "finish");
			if(m_listener != null){
				m_listener.onDownloadState(m_fileName, PlayerState.Stop);
			}
		}
		return 0;
	}
}
