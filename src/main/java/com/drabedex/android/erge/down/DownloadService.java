/*
 * Runs media downloads in a started service driven by intent actions. Static helpers build the
 * intents, onStartCommand sends each action to the DownloadManager by tag, and startDownload pairs
 * every request with a NotificationDownloadListener. The listener turns download callbacks into a
 * notification keyed by list position and into local broadcasts carrying the updated FileModel. On
 * completion it renames the finished file and saves its row. The static downloadDir is shared
 * state: onCreate and startDownload recompute it from the active storage path, and each listener
 * copies it when constructed, so startDownload must set it before creating the listener.
 */
package com.drabedex.android.erge.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.download.DownloadException;
import com.drabedex.android.erge.download.DownloadListener2;
import com.drabedex.android.erge.download.DownloadManager;
import com.drabedex.android.erge.download.DownloadRequest;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.LogHelper;
import com.drabedex.android.songsEnglish.proguard.SizeFormatter;
import com.drabedex.android.songsgroup2.R;

import java.io.File;

public class DownloadService extends Service {
	/**
	 * Receives callbacks for one download. It changes its FileModel's status and progress before
	 * each broadcast, so every broadcast carries the state the listener last set.
	 */
	public static class NotificationDownloadListener implements DownloadListener2 {
		private LocalBroadcastManager broadcastManager;
		private NotificationCompat.Builder notificationBuilder;
		private NotificationManagerCompat notificationManager;
		/**
		 * Serves both as the notification id and as extra_position in broadcasts. Two downloads
		 * started with the same position share one notification and overwrite each other.
		 */
		private int position;
		private FileModel model;
		/**
		 * Time in ms of the last throttled progress post; 0 means no progress callback has arrived
		 * yet.
		 */
		private long startTime;
		// the folder of this listener's download, made just before it
		private final File folder = downloadDir;
		Context context;

		public NotificationDownloadListener(int position,
				FileModel fileModel, NotificationManagerCompat notificationManager,
				Context context) {
			this.position = position;
			this.model = fileModel;
			this.notificationManager = notificationManager;
			broadcastManager = LocalBroadcastManager.getInstance(context);
			this.context = context;
			// One builder is reused across all callbacks, so settings from earlier calls, such as
			// the icon and title set in onStart, carry into later notifications.
			notificationBuilder = new NotificationCompat.Builder(context);
		}

		/**
		 * The action and extra keys match broadcastDownloadUpdate in the outer class, so one
		 * receiver handles both; this one sends the listener's real position instead of 0.
		 */
		private void sendUpdateBroadcast(FileModel appInfo) {
			Intent intent = new Intent();
			intent.setAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
			intent.putExtra("extra_position", position);
			intent.putExtra("extra_app_info", appInfo);
			broadcastManager.sendBroadcast(intent);
		}

		/**
		 * Posting again under the same id replaces the previous notification rather than adding a
		 * new one.
		 */
		private void updateNotification() {
			notificationManager.notify(position, notificationBuilder.build());
		}

		@Override
		public void onStart() {
			LogHelper.log(logTag, "onStart()");
			// setProgress(100, 0, true) shows an indeterminate bar until the first throttled
			// progress post sets a real value.
			notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(model.getName()).setContentText("Init Download").setProgress(100, 0, true).setTicker("Start download " + model.getName());
			updateNotification();
		}

		@Override
		public void onConnecting() {
			LogHelper.log(logTag, "onConnecting()");
			notificationBuilder.setContentText("Connecting").setProgress(100, 0, true);
			updateNotification();
			model.setStatus(FileModel.STATUS_CONNECTING);
			sendUpdateBroadcast(model);
		}

		@Override
		public void onConnected(long totalBytes, boolean isRangeSupport) {
			LogHelper.log(logTag, "onConnected()");
			// Only the notification changes here. The model keeps STATUS_CONNECTING, and nothing
			// is broadcast until a progress or terminal callback.
			notificationBuilder.setContentText("Connected").setProgress(100, 0, true);
			updateNotification();
		}

		@Override
		public void onFailed(DownloadException e) {
			LogHelper.log(logTag, "onFailed()");
			e.printStackTrace();

			notificationBuilder.setContentText("Download Failed");
			notificationBuilder.setTicker(model.getName() + " download failed");
			// The bar stops at the last progress onProgress stored in the model, and it is not
			// indeterminate, so the partial amount stays visible.
			notificationBuilder.setProgress(100, model.getProgress(), false);
			updateNotification();
			model.setStatus(FileModel.STATUS_DOWNLOAD_ERROR);
			sendUpdateBroadcast(model);
		}

		@Override
		public void onCompleted() {
			LogHelper.log(logTag, "onCompleted()");
			notificationBuilder.setContentText("Download Complete");
			// A zero maximum removes the progress bar from the notification.
			notificationBuilder.setProgress(0, 0, false);
			notificationBuilder.setTicker(model.getName() + " download Complete");
			updateNotification();
			DownloadUtils.saveLocSong(context, "1");
			DownloadUtils.putInt(context, 1,"fragment_page_down_num"); 
			//下载完成改名字
			String fileName = DownloadUtils.md5Hex(model.getUrl()) + ".mp4.download";
			String changeName = DownloadUtils.md5Hex(model.getUrl()) + ".mp4";
			// The data was written under the .download name built in startDownload. The rename
			// drops that suffix in the same folder the request used, which is why this listener
			// keeps its own copy of downloadDir instead of reading the static again.
			File sourceFile = new File(folder, fileName);
			File changeFile = new File(folder, changeName);
			sourceFile.renameTo(changeFile);
			// Status and progress are set before FileDao.save and the broadcast, so the stored row
			// and the broadcast both carry the finished state.
			model.setStatus(FileModel.STATUS_COMPLETE);
			model.setProgress(100);
			FileDao.save(context, model, 0);
			sendUpdateBroadcast(model);
		}

		@Override
		public void onProgress(long totalBytes, long downloadBytes, int progress) {
			// The first callback only records the time, so it never posts. Later calls post only
			// when more than 500 ms have passed since the last post. Example: calls at 0, 300 and
			// 600 ms post only at 600 (600 − 0 > 500), and the clock then restarts at 600.
			if (0 == startTime) {
				this.startTime = System.currentTimeMillis();
			}
			// The model is updated on every call, so the next post, or the broadcast from
			// onCompleted, carries the latest values even when calls in between were skipped.
			model.setStatus(FileModel.STATUS_DOWNLOADING);
			model.setProgress(progress);
			model.setDownloadPerSize(SizeFormatter.formatProgress(totalBytes, downloadBytes));
			long currentTime = System.currentTimeMillis();
			if (currentTime - this.startTime > 500) {
				LogHelper.log(logTag, "onProgress()");
				notificationBuilder.setContentText("Downloading");
				notificationBuilder.setProgress(100, progress, false);
				updateNotification();
				sendUpdateBroadcast(model);
				this.startTime = currentTime;
			}
		}

		@Override
		public void onDownloadPaused() {
			LogUtil.debug("=6=DownloadService========onDownloadPaused=");
			LogHelper.log(logTag, "onDownloadPaused()");
			notificationBuilder.setContentText("Download Paused");
			notificationBuilder.setTicker(model.getName() + " download Paused");
			updateNotification();
			model.setStatus(FileModel.STATUS_PAUSED);
			sendUpdateBroadcast(model);
		}

		@Override
		public void onDownloadCanceled() {
			LogHelper.log(logTag, "onDownloadCanceled()");
			notificationBuilder.setContentText("Download Canceled");
			notificationBuilder.setTicker(model.getName() + " download Canceled");
			updateNotification();
			// The same id is cancelled right after the update, which removes the notification; the
			// model's status is neither changed nor broadcast here.
			notificationManager.cancel(position);
		}
	}

	/**
	 * Static, so it is shared by every service instance and listener; onCreate and startDownload
	 * both write it.
	 */
	private static File downloadDir;

	private static final String logTag = "DownloadService";

	public final static String EXTRA_APP_INFO = "extra_app_info";

	public final static String EXTRA_M_TAG = "extra_tag";

	public final static String EXTRA_POSITION = "extra_position";

	public final static String ACTION_CANCEL = "com.drabedex.android.songsbedtimestory:action_cancel";

	public final static String ACTION_CANCEL_ALL = "com.drabedex.android.songsbedtimestory:action_cancel_all";

	private final static String ACTION_DOWNLOAD = "com.drabedex.android.songsbedtimestory:action_download";

	private final static String ACTION_PAUSE = "com.drabedex.android.songsbedtimestory:action_pause";

	private final static String ACTION_PAUSE_ALL = "com.drabedex.android.songsbedtimestory:action_pause_all";
	private final static String ACTION_Complete = "com.drabedex.android.songsbedtimestory:action_Complete";

	private final static String ACTION_PAUSE_ALL_OTHER = "com.drabedex.android.songsbedtimestory:action_pause_all_other";

	public final static String ACTION_ALERT = "com.drabedex.android.songsbedtimestory:action_alert_show";

	private DownloadManager downloadManager;

	private NotificationManagerCompat notificationManager;

	/**
	 * fileModel must not be null, because startDownload reads its URL. The tag is how later pause
	 * and cancel requests find this task.
	 */
	public static void launchDownload(Context context, int position, String tag, FileModel fileModel) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_M_TAG, tag);
		intent.putExtra(EXTRA_APP_INFO, fileModel);
		context.startService(intent);
	}
	//单个下完成广播
	public static void sendCompleteAction(Context context, FileModel fileModel) {
		// Goes through the service: onStartCommand sends ACTION_Complete to
		// broadcastDownloadUpdate, which re-sends the model as a local download broadcast with
		// position 0.
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_Complete);
		intent.putExtra(EXTRA_POSITION, 0);
		intent.putExtra(EXTRA_APP_INFO,fileModel);
		context.startService(intent);
	}

	// asks the service to cancel the task with this tag
	public static void cancelDownload(Context context, String tag) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_CANCEL);
		intent.putExtra(EXTRA_M_TAG, tag);
		context.startService(intent);
	}

	// if the tag's key is active: pause all running tasks, or start this download when none run;
	// otherwise hand the tag to the manager
	private void downloadOrPause(int position, FileModel mFileModel, String mTag) {
		String key = this.downloadManager.createKey(mTag);
		if (this.downloadManager.isRunning(key)) {
			System.out.println("==============11==");
			// startDownload runs only when the tag's key counts as running but the manager holds
			// no tasks. Only the running check uses the key from createKey; pauseOthers gets the
			// raw tag.
			if (this.downloadManager.getTasks().size() > 0) {
				System.out.println("==============22==");
				this.downloadManager.pauseAll();
			} else {
				System.out.println("==============33==");
				this.startDownload(position, mFileModel, mTag);
			}
		} else {
			System.out.println("==============44==");
			this.downloadManager.pauseOthers(mTag);
		}
	}

	public static void showAlert(Context context, String tag) {
		// Makes a round trip through the service: ACTION_ALERT in onStartCommand calls
		// broadcastAlert, which re-sends the tag as a local broadcast with the same action.
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_ALERT);
		intent.putExtra(EXTRA_M_TAG, tag);
		context.startService(intent);
	}

	private void pauseDownload(String tag) {
		this.downloadManager.pause(tag);
	}

	private void pauseAll() {
		this.downloadManager.pauseAll();
	}

	private void cancelTask(String tag) {
		this.downloadManager.cancel(tag);
	}

	private void cancelAll() {
		this.downloadManager.cancelAll();
	}

	void broadcastDownloadUpdate(FileModel appInfo) {
		Intent intent = new Intent();
		intent.setAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
		intent.putExtra(EXTRA_APP_INFO, appInfo);
		intent.putExtra(EXTRA_POSITION, 0);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	void broadcastAlert(String tag) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ALERT);
		intent.putExtra(EXTRA_M_TAG, tag);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.downloadManager = DownloadManager.getInstance();
		this.notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
		String ss = DownloadUtils.getActiveStoragePath(this);
		// An empty active path falls back to external storage. For an SD card path, every
		// "/qinbao" is removed from the app storage dir because "qinbao/mp4" is appended next. A
		// dir ending in /qinbao becomes its parent, so the result is parent/qinbao/mp4 without a
		// doubled qinbao.
		if (0 == ss.length()) {
			ss = DownloadUtils.getExternalStoragePath();
		} else if (DownloadUtils.isSdcardPath(ss)) {
			ss = DownloadUtils.getAppStorageDir(ss, DownloadService.this).replace("/qinbao", "");
		}
		downloadDir = new File(ss, "qinbao/mp4");
		// Only onCreate creates the folder; startDownload recomputes the path but does not call
		// mkdirs.
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.downloadManager.pauseAll();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing; the system may deliver one when it restarts the service,
		// since the default onStartCommand result asks for a restart. All extras are read up front
		// with defaults (position 0, model and tag null), so each branch may use only the extras
		// its action carries. An action that matches no branch is ignored.
		if (intent != null) {
			String action = intent.getAction();
			int position = intent.getIntExtra(EXTRA_POSITION, 0);
			FileModel fileInfo = (FileModel) intent.getSerializableExtra(EXTRA_APP_INFO);
			String tag = intent.getStringExtra(EXTRA_M_TAG);
			if (action.equals(ACTION_DOWNLOAD)) {
				this.startDownload(position, fileInfo, tag);
			} else if (action.equals(ACTION_PAUSE)) {
				this.pauseDownload(tag);
			} else if (action.equals(ACTION_CANCEL)) {

				this.cancelTask(tag);
			} else if (action.equals(ACTION_PAUSE_ALL)) {
				this.pauseAll();
			} else if (action.equals(ACTION_CANCEL_ALL)) {
				this.cancelAll();
			} else if (action.equals(ACTION_PAUSE_ALL_OTHER)) {
				this.downloadOrPause(position, fileInfo, tag);
			} else if (action.equals(ACTION_ALERT)) {
				this.broadcastAlert(tag);
			}else if(action.equals(ACTION_Complete)){
				this.broadcastDownloadUpdate(fileInfo); }
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// use our DownloadListener to receive download callback
	private void startDownload(int position, FileModel fileInfo, String tag) {
		// The temporary name is the md5 of the URL plus .mp4.download, and onCompleted strips the
		// .download suffix, so the two must stay in step. The same URL always maps to the same
		// file name.
		String fileName = DownloadUtils.md5Hex(fileInfo.getUrl()) + ".mp4.download";
		String ss = DownloadUtils.getActiveStoragePath(this);
		if (0 == ss.length()) {
			ss = DownloadUtils.getExternalStoragePath();
		} else if (DownloadUtils.isSdcardPath(ss)) {
			ss = DownloadUtils.getAppStorageDir(ss, DownloadService.this).replace("/qinbao", "");
			System.out.println("=================downpath33=" + ss);
		}
		System.out.println("=================downpath22=" + ss);
		// Must be set before the listener is built, because the listener's folder field copies
		// this static at construction.
		downloadDir = new File(ss, "qinbao/mp4");
		// the download's row (progress -1 until onCompleted stores 100): the download pages list it
		// and WelcomeActivity resumes it
		if (!FileDao.exists(this, fileInfo.getUrl())) {
			FileDao.save(this, fileInfo, 0);
		}
		// The tag passed here is the handle that pause, cancel and downloadOrPause use later.
		DownloadRequest request = new DownloadRequest.Builder().setName(fileName).setUri(fileInfo.getUrl()).setFolder(downloadDir).build();
		this.downloadManager.download(request, tag, new NotificationDownloadListener(position, fileInfo, this.notificationManager, this.getApplicationContext()));
	}
}
