package com.dh.mm.android.avplatformsdk;

public interface IAVPSnapRemotePicListener {
	/***
	 * 远程抓拍图片回调
	 * @param jsonData
	 * @param picBuf
	 * @param picSize
	 * @param nChannel
	 */
	void onSnapPicFinished(String jsonData, byte[] picBuf, int picSize, int nChannel);
	/**
	 * Progress event, with a String ID where onSnapPicFinished carries JSON.
	 */
	void onSnapPicProgress(String strResID, int nPresetName, int nChannelID);
}
