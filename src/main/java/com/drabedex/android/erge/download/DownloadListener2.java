package com.drabedex.android.erge.download;

/**
 * Callbacks of one download task, all delivered on the main thread: onStart when queued, then
 * onConnecting, onConnected and onProgress, and one of the four end states.
 */
public interface DownloadListener2 {
	void onStart();

	void onConnecting();

	/**
	 * totalBytes is -1 when the length is unknown; isRangeSupport is true on a 206 resume.
	 */
	void onConnected(long totalBytes, boolean isRangeSupport);

	/**
	 * progress stays 0 while totalBytes is unknown.
	 */
	void onProgress(long totalBytes, long downloadBytes, int progress);

	void onCompleted();

	void onDownloadPaused();

	void onDownloadCanceled();

	void onFailed(DownloadException e);
}
