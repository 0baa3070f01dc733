/*
 * Downloads files through FinalHttp and passes each callback to every registered DownloadListener.
 * configInfo sets the timeout, the retry count and the resource ids for an optional progress
 * notification. start encodes the URL, begins the download and stores its handler under taskId so
 * stop and release can halt it. While loading, a notification is built lazily and refreshed with
 * the percent and the current time, and it is cancelled on success or failure whenever a
 * NotificationManager is set.
 */
package com.mm.android.hsy.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadQueue {
	private int resIcon = -1;
	/**
	 * Static, and replaced on every getInstance call with the caller's application context rather
	 * than the caller itself.
	 */
	private static Context context;
	private NotificationManager notificationManager;
	private int layoutId = -1;
	private int progressId = -1;
	private int titleViewId = -1;
	private int timeViewId = -1;
	private int iconViewId = -1;

	private FinalHttp finalHttp = new FinalHttp();
	private List<DownloadListener> listeners;
	private Map<String, HttpHandler<?>> tasks;

	public interface DownloadListener {
		void onFailure(Throwable t, String strMsg);

		void onSuccess(File t);

		void onLoading(long count, long current);

		void onStartLoad();
	}

	private DownloadQueue() {
		tasks = new HashMap<String, HttpHandler<?>>();
	}

	private static class Instance {
		private static DownloadQueue downloadQueue = new DownloadQueue();
	}

	public static DownloadQueue getInstance(Context mContext) {
		context = mContext.getApplicationContext();
		return Instance.downloadQueue;
	}

	public void configInfo(int timeOut, int exceptionCount, int resIcon,
			int layoutId, int progressId, int titleViewId, int timeViewId,
			int iconViewId) {
		finalHttp.configTimeout(timeOut);
		finalHttp.configRequestExecutionRetryCount(exceptionCount);
		this.resIcon = resIcon;
		this.layoutId = layoutId;
		this.progressId = progressId;
		this.timeViewId = timeViewId;
		this.titleViewId = titleViewId;
		this.iconViewId = iconViewId;
	}

	/**
	 * rate goes into progress(true, rate), which enables progress callbacks at that rate.
	 * isDisPlayDialog turns the notification on.
	 */
	public void start(String url, String target, boolean isBreakpointResume,
			final boolean isDisPlayDialog, final int rate, final String taskId) {
		String encode = Utils.encode(url);
		final Notification notication = new Notification();
		HttpHandler<?> h = finalHttp.download(encode, target,
				isBreakpointResume, new AjaxCallBack<File>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (listeners != null) {
							for (DownloadListener l : listeners) {
								l.onFailure(t, strMsg);
							}
						}
						if (notificationManager != null) {
							// Notifications are keyed by taskId with id 0, so each task's
							// notification is cancelled on its own.
							notificationManager.cancel(taskId, 0);
						}
					}

					@Override
					public void onLoading(long count, long current) {
						if (listeners != null) {
							for (DownloadListener l : listeners) {
								l.onLoading(count, current);
							}
						}
						// Without the display flag, or with no icon configured (still -1),
						// listeners still get progress but no notification is shown.
						if (!isDisPlayDialog || resIcon == -1) {
							return;
						}
						// Built once per download, on its first progress callback, and reused
						// after that.
						if (notication.contentView == null) {
							notication.icon = resIcon;
							notication.contentView = new RemoteViews(
									context.getPackageName(), layoutId);
							notication.contentView.setImageViewResource(
									iconViewId, resIcon);
						}
						Date date = new Date(System.currentTimeMillis());
						String timeString = DateFormat
								.getTimeFormat(context).format(date);
						// The percent is derived from bytes: 2,500 of a 10,000-byte total gives
						// 25.
						notication.contentView.setProgressBar(progressId, 100,
								(int) (current * 100 / count), false);
						notication.contentView.setTextViewText(timeViewId,
								timeString);
						if (notificationManager != null) {
							notificationManager.notify(taskId, 0, notication);
						}
					}

					@Override
					public void onStart() {
						if (listeners != null) {
							for (DownloadListener l : listeners) {
								l.onStartLoad();
							}
						}
					}

					@Override
					public void onSuccess(File t) {
						if (listeners != null) {
							for (DownloadListener l : listeners) {
								l.onSuccess(t);
							}
						}
						if (notificationManager != null) {
							notificationManager.cancel(taskId, 0);
						}
					}
				}.progress(true, rate));

		// An empty taskId still starts the download but is not stored, so stop cannot find it.
		if (!TextUtils.isEmpty(taskId)) {
			tasks.put(taskId, h);
		}
	}

	public void stop(String taskId) {
		HttpHandler<?> httpHandler = tasks.get(taskId);
		if (httpHandler != null) {
			httpHandler.stop();
		}
	}

	/**
	 * Stops every stored handler, drops all listeners and cancels all notifications. The handler
	 * map keeps its entries.
	 */
	public void release() {
		if (tasks != null) {
			for (HttpHandler<?>httpHandler : tasks.values()) {
				httpHandler.stop();
			}
		}
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		if (notificationManager != null) {
			notificationManager.cancelAll();
			notificationManager = null;
		}
	}

	/**
	 * Listeners accumulate, so the same listener added twice receives each callback twice.
	 */
	public void setListener(DownloadListener l) {
		if (listeners == null) {
			listeners = new ArrayList<DownloadListener>();
		}
		listeners.add(l);
	}
}
