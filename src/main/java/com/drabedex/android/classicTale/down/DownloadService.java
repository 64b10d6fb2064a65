/*
 * Runs downloads in the background as a started service. Callers use the static send...Intent
 * helpers to start it with an action string plus extras, and onStartCommand routes each action
 * either to the shared DownloadManager or to a local broadcast. Starting a download builds a
 * DownloadTask whose folder comes from the stored download path. Progress goes to a
 * DownloadProgressListener that also receives the notification manager. The static downloadDir is
 * written in onCreate and again on every startDownload, so it holds the most recently resolved
 * folder. Destroying the service pauses every task rather than cancelling it.
 */
package com.drabedex.android.classicTale.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.classicTale.common.CommonUtils;
import com.drabedex.android.classicTale.domain.FileModel;
import com.drabedex.android.classicTale.download.DownloadManager;
import com.drabedex.android.classicTale.download.DownloadTask;
import com.drabedex.android.classicTale.download.DownloadTaskBuilder;

import java.io.File;

public class DownloadService extends Service {
    private static final String ACTION_DOWNLOAD = "com.drabedex.android.classicTale:action_download";
    private static final String ACTION_PAUSE = "com.drabedex.android.classicTale:action_pause";
    private static final String ACTION_CANCEL = "com.drabedex.android.classicTale:action_cancel";
    private static final String ACTION_PAUSE_ALL = "com.drabedex.android.classicTale:action_pause_all";
    private static final String ACTION_CANCEL_ALL = "com.drabedex.android.classicTale:action_cancel_all";
    static final String TAG = DownloadService.class.getSimpleName();
    private static final String ACTION_PAUSE_ALL_OTHER = "com.drabedex.android.classicTale:action_pause_all_other";
    /**
     * Extra keys shared by the senders and onStartCommand. EXTRA_APP_INFO carries a FileModel that
     * onStartCommand reads back with getSerializableExtra.
     */
    private static final String EXTRA_POS = "extra_position";
    private static final String EXTRA_TAG = "extra_tag";
    private static final String EXTRA_APP_INFO = "extra_app_info";
    private static final String ACTION_ALERT_SHOW = "com.drabedex.android.classicTale:action_alert_show";
    private static final String ACTION_Complete = "com.drabedex.android.classicTale:action_Complete";
    private DownloadManager downloadManager;
    /**
     * Static and reassigned on each resolution, so readers see the folder of the latest onCreate
     * or startDownload call.
     */
    static File downloadDir;
    private NotificationManagerCompat notificationManager;


    /**
     * Names the file from the URL plus the ".mp4.download" suffix and queues the task under
     * logTag. pauseDownload and cancelDownload later pass that same tag to the manager.
     */
    private void startDownload(int pos, FileModel app, String logTag) {
        String name = CommonUtils.toFileName(app.getUrl()) + ".mp4.download";
        String downpath = CommonUtils.getDownloadPath(this);
        // An empty stored path falls back to the default. A custom path is resolved and every
        // "/qinbao" is removed because the folder appended below adds it back: a resolved
        // "/sdcard/x/qinbao" becomes "/sdcard/x" and then "/sdcard/x/qinbao/mp4".
        if (downpath.length() == 0) {
            downpath = CommonUtils.getDefaultPath();
        } else if (CommonUtils.isCustomPath(downpath)) {
            downpath = CommonUtils.resolvePath(downpath,this).replace("/qinbao", "");
            System.out.println("=================downpath33=" + downpath);
        }
        System.out.println("=================downpath22=" + downpath);
        // No mkdirs here. onCreate, which always runs before onStartCommand, created the folder
        // for the path it resolved.
        downloadDir = new File(downpath, "qinbao/mp4");
        DownloadTask task = new DownloadTaskBuilder().setName((CharSequence) name)
                .setUrl(app.getUrl())
                .setFolder(downloadDir)
                .build();
        downloadManager.download(task, logTag,
                new DownloadProgressListener(pos, app, notificationManager, getApplicationContext()));
    }

    /**
     * Starts the service with ACTION_DOWNLOAD. pos is the list position handed to the progress
     * listener, and logTag names the task.
     */
    public static void sendDownloadIntent(Context context, int pos, String logTag, FileModel app) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_POS, pos);
        intent.putExtra(EXTRA_TAG, logTag);
        intent.putExtra(EXTRA_APP_INFO, app);
        context.startService(intent);
    }

    /**
     * Asks the service to rebroadcast completion of app locally; the position is always sent as 0.
     */
    public static void sendCompleteIntent(Context context, FileModel app) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_Complete);
        intent.putExtra(EXTRA_POS, 0);
        intent.putExtra(EXTRA_APP_INFO, app);
        context.startService(intent);
    }

    /**
     * Cancels only the task registered under logTag.
     */
    public static void sendCancelIntent(Context context, String logTag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_CANCEL);
        intent.putExtra(EXTRA_TAG, logTag);
        context.startService(intent);
    }

    private void pauseDownload(String logTag) {
        downloadManager.pause(logTag);
    }

    private void pauseAll() {
        downloadManager.pauseAll();
    }

    private void cancelDownload(String logTag) {
        downloadManager.cancel(logTag);
    }

    private void cancelAll() {
        downloadManager.cancelAll();
    }

    /**
     * Handles ACTION_PAUSE_ALL_OTHER. If the task for logTag is pending and any tasks exist,
     * everything is paused; if it is pending and there are no tasks, a fresh download starts. If
     * it is not pending, every task except the one under logTag is paused.
     */
    private void handleDownloadRequest(int pos, FileModel app, String logTag) {
        String key = downloadManager.getKey(logTag);
        boolean pendding = downloadManager.isPending(key);
        if (pendding) {
            System.out.println("==============11==");
            if (downloadManager.getTasks().size() > 0) {
                System.out.println("==============22==");
                downloadManager.pauseAll();
            } else {
                System.out.println("==============33==");
                startDownload( pos, app, logTag);
            }

        } else {
            System.out.println("==============44==");
            downloadManager.pauseOthers(logTag);
        }
    }

    /**
     * The service turns this into a local broadcast with the same action string, so UI receivers
     * registered with LocalBroadcastManager get the tag.
     */
    public static void sendAlertIntent(Context context, String logTag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_ALERT_SHOW);
        intent.putExtra(EXTRA_TAG, logTag);
        context.startService(intent);
    }
    /**
     * Goes through LocalBroadcastManager, so only receivers registered with it in this process see
     * it. The position is fixed at 0.
     */
    void broadcastCompleted(FileModel app ) {
        Intent intent=new Intent();
        intent.setAction("com.drabedex.android.classicTale:action_download_broad_cast");
        intent.putExtra(EXTRA_APP_INFO, app);
        intent.putExtra(EXTRA_POS, 0);
        // 发送广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
    void broadcastAlert(String logTag) {

        Intent intent=new Intent();
        intent.setAction("com.drabedex.android.classicTale:action_alert_show");
        intent.putExtra(EXTRA_TAG,logTag);
        // 发送广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
    /**
     * Returns null because the service is used only through startService and never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadManager.getInstance();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        String downpath = CommonUtils.getDownloadPath(this);
        if (downpath.length() == 0) {
            downpath = CommonUtils.getDefaultPath();
        } else if (CommonUtils.isCustomPath(downpath)) {
            downpath = CommonUtils.resolvePath(downpath,this).replace("/qinbao", "");
        }
        downloadDir = new File(downpath, "qinbao/mp4");
        // Creates the folder up front so the first download has a destination.
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    /**
     * Pauses rather than cancels, so tasks are stopped without being removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadManager.pauseAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system can pass a null intent, and that case does nothing. Missing
        // extras give pos 0 and a null app or logTag.
        if (intent != null) {
            String action = intent.getAction();
            int pos = intent.getIntExtra(EXTRA_POS, 0);
            FileModel app = (FileModel) intent.getSerializableExtra(EXTRA_APP_INFO);
            String logTag = intent.getStringExtra(EXTRA_TAG);
            // An action that matches no branch falls through with no effect.
            if (action.equals(ACTION_DOWNLOAD)) {
                startDownload( pos, app, logTag);
            } else if (action.equals(ACTION_PAUSE)) {
                pauseDownload(logTag);
            } else if (action.equals(ACTION_CANCEL)) {
                cancelDownload( logTag);
            } else if (action.equals(ACTION_PAUSE_ALL)) {
                pauseAll();
            } else if (action.equals(ACTION_CANCEL_ALL)) {
                cancelAll();
            } else if (action.equals(ACTION_PAUSE_ALL_OTHER)) {
                handleDownloadRequest(pos, app, logTag);
            } else if (action.equals(ACTION_ALERT_SHOW)) {
                broadcastAlert( logTag);
            }else if (action.equals(ACTION_Complete)) {
                broadcastCompleted(app);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
