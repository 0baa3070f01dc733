/*
 * Receives a download's state by file name and its byte progress.
 */
package com.dh.mm.android.client;

public interface DownLoaderListener
{
	public void onDownloadState(String fileName,PlayerState state);
	public void onDownloadPos(int sessionId,int relPos);
}
