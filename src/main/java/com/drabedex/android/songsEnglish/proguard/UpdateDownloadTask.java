/*
 * Downloads the update file on a background thread into update.apk. Each read chunk publishes a
 * whole percentage, which the main thread shows in a modal dialog and passes on to the listener
 * under the task's tag. A null result means failure: onPostExecute then shows a toast, and
 * otherwise it starts an ACTION_VIEW intent with the package-archive MIME type.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.drabedex.android.erge.domain.ClientVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of a newer version (ClientVersion.getUrl()) into the app's external files
 * folder (the cache folder when there is none), showing and reporting the percentage, then opens
 * the installer on it.
 */
public class UpdateDownloadTask extends AsyncTask<ClientVersion, Integer, File> {
    private final Activity activity;
    private final DownloadProgressListener listener;
    private final int tag;
    private ProgressDialog dialog;

    public UpdateDownloadTask(Activity activity, DownloadProgressListener listener, int tag) {
        this.activity = activity;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载新版本...");
        // The dialog cannot be dismissed with Back, so it stays until onPostExecute.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected File doInBackground(ClientVersion... versions) {
        File dir = activity.getExternalFilesDir(null);
        // The same name is reused, so each download overwrites the previous file.
        File file = new File(dir != null ? dir : activity.getCacheDir(), "update.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(versions[0].getUrl()).openConnection();
            // The connect timeout is 10 s and the read timeout 15 s; a timeout is an IOException
            // and takes the failure path.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status becomes an IOException, so it reaches the same cleanup as a
                    // network error.
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // getContentLength is -1 when the server sends no length; then no progress is
                // published, but the download still completes.
                long total = conn.getContentLength();
                long done = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // The percentage is computed in long, so large files cannot overflow;
                            // for example, 1,000,000 of 4,000,000 bytes gives 25.
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                } finally {
                    // Closing the output first flushes the file before it is returned.
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            return file;
        } catch (IOException e) {
            Log.w("UpdateDownloadTask", e);
            // The partial file is removed so that no broken package is left behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
        dialog.setProgress(percent[0]);
        listener.onProgress(tag, percent[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        dialog.dismiss();
        if (file == null) {
            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
