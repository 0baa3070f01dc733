/*
 * Works out a cloud recording's end time in the background. It opens a synchronous stream client
 * on the recording's playlist URL and reads the duration. It then hands the same, updated
 * CloudRecordFileInfo to the listener on the UI thread.
 */
package com.mm.android.hsy.recorder;

import android.os.AsyncTask;

import com.velvara.sdk.ClientParams;
import com.velvara.sdk.StreamMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.avplatformsdk.params.CloudRecordFileInfo;

import java.util.Date;

/**
 * 云录像长时间获取异步任务
 */
public class GetFileLengthAsyncTask extends AsyncTask<CloudRecordFileInfo, Void, CloudRecordFileInfo> {

	/**
	 * May be null, in which case the result is dropped.
	 */
	private OnResultListener listener;

	public GetFileLengthAsyncTask(OnResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(CloudRecordFileInfo result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected CloudRecordFileInfo doInBackground(CloudRecordFileInfo... params) {
		// Only the first argument is used.
		CloudRecordFileInfo fileInfo = params[0];
		ClientParams cp = new ClientParams();
		cp.setM3uUrl(fileInfo.getCloudUrl());
		cp.setSliceUrlPrefix("");
		cp.setTimeout(200);
		cp.setSyn(true);
		cp.setContext(null);
		cp.setUserptr(null);
		StreamMedia sm = StreamMedia.getInstance();
		// The client handle is destroyed right after the duration is read, so each run creates and
		// frees one client.
		long hlsClient = sm.create(cp, null);
		int length = sm.getDuration(hlsClient);
		sm.destroy(hlsClient);
		// A duration of -1 leaves the end time untouched. Otherwise a start of 1000 and a length
		// of 90 give endTimeSeconds 1090 and an endTime built from 1090000 ms.
		if (length != -1) {
			fileInfo.endTimeSeconds = fileInfo.startTimeSeconds + length;
			AVP_Time endTime = new AVP_Time(new Date(fileInfo.endTimeSeconds * 1000L));
			fileInfo.endTime = endTime;
		}
		return fileInfo;
	}

	public interface OnResultListener {
		void onResult(CloudRecordFileInfo result);
	}
}
