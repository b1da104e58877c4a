/*
 * Queued requests run one after another on a single background thread. downloadFile records the
 * task as waiting and looks up the listener once, at queue time. The worker then marks the task's
 * row running, finished or error through TaskDBManager. Listener callbacks are posted to the main
 * looper and are skipped entirely when no listener was registered for the address. The listener
 * map is the only state touched from both threads, so every access to it is synchronized.
 */
package com.dranovan.framework.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one file at a time in the background. A download reports to the listener registered
 * under its address when it is queued; each callback runs on the main thread, and the listener is
 * dropped once its download finishes or fails.
 */
public class DownloadFileManager {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static DownloadFileManager instance;
	/**
	 * With a single thread, a second request waits until the first has finished or failed.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by address, so registering again for the same address replaces the earlier listener.
	 */
	private final Map<String, DownloadTaskListener> listeners = new HashMap<String, DownloadTaskListener>();

	private DownloadFileManager() {
	}

	public static synchronized DownloadFileManager getInstance() {
		if (instance == null) {
			instance = new DownloadFileManager();
		}
		return instance;
	}

	public synchronized void registDownloadTaskListener(String url, DownloadTaskListener listener) {
		listeners.put(url, listener);
	}

	public void downloadFile(final Request request) {
		TaskDBManager.saveTask(request, TaskDBManager.STATE_WAITING);
		// Read now rather than when the download starts, so a listener registered after this call
		// is not used for this request.
		final DownloadTaskListener listener = getListener(request.requestUrl);
		// Posted before the worker is scheduled. Because onTaskStart later goes to the same
		// main-thread handler, onTaskAdded and onTaskWaiting always arrive before it.
		post(listener, new Runnable() {
			public void run() {
				listener.onTaskAdded();
				listener.onTaskWaiting();
			}
		});
		executor.execute(new Runnable() {
			public void run() {
				download(request, listener);
			}
		});
	}

	private synchronized DownloadTaskListener getListener(String url) {
		return listeners.get(url);
	}

	private synchronized void removeListener(String url, DownloadTaskListener listener) {
		// Removes the entry only if it still holds this listener, so a newer listener registered
		// for the same address meanwhile is kept.
		if (listeners.get(url) == listener) {
			listeners.remove(url);
		}
	}

	private void post(final DownloadTaskListener listener, Runnable callback) {
		// The posted callbacks dereference the listener, so nothing is posted when it is null.
		if (listener != null) {
			mainHandler.post(callback);
		}
	}

	private void download(final Request request, final DownloadTaskListener listener) {
		TaskDBManager.updateTask(request.requestUrl, TaskDBManager.STATE_RUNNING, 0, 0);
		post(listener, new Runnable() {
			public void run() {
				listener.onTaskStart();
			}
		});
		HttpURLConnection conn = null;
		long curSize = 0;
		long totalSize = 0;
		try {
			conn = (HttpURLConnection) new URL(request.requestUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends the task as an error, with the status number as the
			// code; the body is not read.
			final int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				fail(request, listener, code, "HTTP " + code, 0, 0);
				return;
			}
			// getContentLength gives -1 when the server sends no length, so totalSize can be -1 in
			// progress callbacks and in the stored row.
			totalSize = conn.getContentLength();
			File dst = new File(request.dstFilePath);
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				long reported = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					curSize += len;
					// Progress is posted at most once per 64 KiB, so with full 8 KiB reads every
					// eighth buffer triggers a callback. The final copies freeze the values for
					// the posted callback.
					if (curSize - reported >= 65536) {
						reported = curSize;
						final long cur = curSize;
						final long total = totalSize;
						post(listener, new Runnable() {
							public void run() {
								listener.onTaskRunning(cur, total);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The row and the map are updated before onTaskFinished is posted, so the listener is
			// already unregistered when the callback runs.
			TaskDBManager.updateTask(request.requestUrl, TaskDBManager.STATE_FINISHED, curSize, totalSize);
			removeListener(request.requestUrl, listener);
			post(listener, new Runnable() {
				public void run() {
					listener.onTaskFinished(request.dstFilePath);
				}
			});
		} catch (final Exception e) {
			// Any exception, such as failing to connect or to create the file, is reported as code
			// -1 with the bytes written so far.
			fail(request, listener, -1, String.valueOf(e.getMessage()), curSize, totalSize);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail(Request request, final DownloadTaskListener listener, final int code, final String msg, long curSize, long totalSize) {
		TaskDBManager.updateTask(request.requestUrl, TaskDBManager.STATE_ERROR, curSize, totalSize);
		removeListener(request.requestUrl, listener);
		post(listener, new Runnable() {
			public void run() {
				listener.onTaskError(code, msg);
			}
		});
	}
}
