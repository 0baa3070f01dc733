/*
 * Stand-in for afinal's FinalHttp (afinal is not served by any registry): downloads a URL to a
 * file with HttpURLConnection on a worker thread and reports start, progress (at most once per
 * callback rate), success and failure on the main thread.
 */
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {
	private int timeout = 10 * 1000;
	private int retryCount = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler<File> h = new HttpHandler<File>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
				Throwable error = null;
				for (int attempt = 0; attempt <= retryCount && !h.isStop(); attempt++) {
					try {
						final File file = fetch(url, target, isResume, callBack, h);
						if (!h.isStop()) {
							post(new Runnable() {
								public void run() {
									callBack.onSuccess(file);
								}
							});
						}
						return;
					} catch (Exception e) {
						error = e;
					}
				}
				final Throwable t = error;
				if (t != null && !h.isStop()) {
					post(new Runnable() {
						public void run() {
							callBack.onFailure(t, 0, t.toString());
						}
					});
				}
			}
		}, "FinalHttp-download").start();
		return h;
	}

	private File fetch(String url, String target, boolean isResume, final AjaxCallBack<File> callBack,
			HttpHandler<File> h) throws Exception {
		File file = new File(target);
		long start = isResume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new java.io.IOException("HTTP " + code);
		}
		if (code == HttpURLConnection.HTTP_OK) {
			start = 0;
		}
		final long total = start + conn.getContentLength();
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file, start > 0);
		try {
			byte[] buf = new byte[8192];
			long current = start;
			long last = 0;
			int n;
			while (!h.isStop() && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (callBack.isProgress() && (now - last >= callBack.getRate() || current == total)) {
					last = now;
					final long c = current;
					post(new Runnable() {
						public void run() {
							callBack.onLoading(total, c);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}

	private void post(Runnable r) {
		handler.post(r);
	}
}
