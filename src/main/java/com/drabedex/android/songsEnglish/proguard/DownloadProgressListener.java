package com.drabedex.android.songsEnglish.proguard;

/**
 * Progress of an UpdateDownloadTask, on the main thread, as a percentage.
 */
public interface DownloadProgressListener {
    /**
     * The int tag lets one listener tell apart the tasks reporting to it.
     */
    void onProgress(int tag, int percent);
}
