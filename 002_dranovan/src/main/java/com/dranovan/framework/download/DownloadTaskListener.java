/*
 * Callbacks for one download's life: added and waiting on queueing, then start, periodic sizes,
 * and finally either the finished file path or an error code.
 */
package com.dranovan.framework.download;

/**
 * Progress of a download registered under its address; DownloadFileManager calls it on the main
 * thread.
 */
public interface DownloadTaskListener {

	void onTaskAdded();

	void onTaskWaiting();

	void onTaskStart();

	void onTaskRunning(long curSize, long totalSize);

	void onTaskStop();

	void onTaskFinished(String filepath);

	void onTaskError(int errCode, String msg);
}
