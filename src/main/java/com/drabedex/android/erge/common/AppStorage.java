package com.drabedex.android.erge.common;

import android.content.Context;

import java.io.File;

public class AppStorage {

    /**
     * The download folder, worked out as DownloadService does: the active storage, else external
     * storage (an SD card through the app's own folder on it), then qinbao/mp4.
     */
    public static File getStorageDir(Context context) {
        String ss = DownloadUtils.getActiveStoragePath(context);
        if (0 == ss.length()) {
            ss = DownloadUtils.getExternalStoragePath();
        } else if (DownloadUtils.isSdcardPath(ss)) {
            // getAppStorageDir appends "/qinbao". It is dropped here so that the "qinbao/mp4"
            // below is not doubled.
            ss = DownloadUtils.getAppStorageDir(ss, context).replace("/qinbao", "");
        }
        return new File(ss, "qinbao/mp4");
    }
}
