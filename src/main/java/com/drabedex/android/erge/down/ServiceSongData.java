/*
 * Refreshes the cached song catalogue and ad settings in a short-lived service. Each start command
 * spawns a worker thread that fetches the server's version record and stores its ad fields and
 * version row. The worker reloads the category and song tables only when the list version has
 * changed. It reports a result code to a handler on the service's main thread, which runs a client
 * update check, stores the code under main_data and stops the service. loadingFlag limits each
 * service instance to one worker.
 */
package com.drabedex.android.erge.down;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.drabedex.android.erge.client.ApiClient;
import com.drabedex.android.erge.client.ApiException;
import com.drabedex.android.erge.common.CategoryConfig;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.ClientVersion;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.internal.util.ParseUtils;
import com.drabedex.android.erge.response.ListResponse;
import com.drabedex.android.erge.response.VerResponse;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.SongListRequest;
import com.drabedex.android.songsEnglish.proguard.VersionRequest;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceSongData extends Service {
	private String logTag = "====tag==";
	/**
	 * The first worker sets this, and nothing here clears it, so later start commands to the same
	 * instance do nothing. A new instance, created after the handler stops this one, starts with
	 * false.
	 */
	boolean loadingFlag;
	private String appId = "com.bao.song";
	private String appName = "com.bao.song";
	private String clientUrl = "";
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so
	 * worker threads post codes here and the main thread handles them. Every message, whatever its
	 * code, ends with the service stopping itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every result code, failures included.
			DownloadUtils.checkClientUpdate(ServiceSongData.this);
			switch (msg.what) {
			case 1:
				saveUpdateState(1);
				LogUtil.debug("====ServiceSongData==数据处理==失败=");
				break;
			case 2:
				LogUtil.debug("====api没有更新====");
				saveUpdateState(2);
				break;
			case 3:
				LogUtil.debug("====ServiceSongData==数据处理==完成=");
				saveUpdateState(3);
				break;
			default:
				break;
			}
			stopService(new Intent(ServiceSongData.this, ServiceSongData.class));
			super.handleMessage(msg);
		}
	};

	/**
	 * The old categories and songs are cleared only after a non-empty list has been parsed. An
	 * empty or missing response leaves the stored catalogue as it was and reports code 1.
	 */
	private void loadSongList(String list_ver) throws ApiException {
		SongListRequest request = new SongListRequest();
		ApiClient client = new ApiClient(clientUrl, appId, appName, ServiceSongData.this, true);
		ListResponse response = client.execute(request);
		if (response != null && response.getData() != null) {
			List<AgeEntity> mdatas = response.getData();
			if (mdatas != null && mdatas.size() > 0) {
				long start = System.currentTimeMillis();
				int size=mdatas.size();
				List<AgeEntity> alist=new ArrayList<AgeEntity>();
				List<SongEntity> slist=new ArrayList<SongEntity>();
				for(int a=0;a<size;a++){
					AgeEntity age=mdatas.get(a);
					List<SongEntity> songs = age.getCat_contents();
					String catName="";
					int catid=age.getCatid();
					if (songs.size() > 0) {
						// Category ids first and second map to state 2, third maps to 3, and all
						// others map to 0. The same mapping applies to the category and to each of
						// its songs. A category is kept, and catName is filled, only when it has
						// songs.
						if (catid==CategoryConfig.ids.first || catid==CategoryConfig.ids.second) {
							age.setStates(2);
						}else if (catid==CategoryConfig.ids.third) {
							age.setStates(3);
						} else {
							age.setStates(0);
						}
						alist.add(age);
						catName=age.getCatname();
					}
					for (SongEntity entity : songs) {
						// Null songs are dropped. Each kept song is stamped with its category's id
						// and name, since in the flat slist these are its only link back to the
						// category.
						if (entity != null) {
							if (catid==CategoryConfig.ids.first || catid==CategoryConfig.ids.second) {
								entity.setStates(2);
							}else if (catid==CategoryConfig.ids.third) {
								entity.setStates(3);
							} else {
								entity.setStates(0);
							}
							entity.setCatid(catid);
							entity.setCatName(catName);
							slist.add(entity);
						}
					}
				}
				FileDao.clearCategories(ServiceSongData.this);
				FileDao.clearSongs(ServiceSongData.this);
				Log.w("=====", "===========****21*");
				FileDao.saveCategories(ServiceSongData.this,alist);
				FileDao.saveSongs(ServiceSongData.this, slist);
				long end = System.currentTimeMillis();
				long usetime = end - start;
				Log.w("=====", "===========****22*"+"项目复制，用时" + usetime + "ms*****");
				// The version is stored only after both tables are saved. If saving throws, the
				// old local version remains, so the next check sees a mismatch and reloads.
				DownloadUtils.saveStringByKey(ServiceSongData.this, list_ver, "list_ver");
				handler.sendEmptyMessage(3);
				return;
			}
		}
		handler.sendEmptyMessage(1);
	}

	private VerResponse requestVersion() throws ApiException {
		VersionRequest request = new VersionRequest();
		ApiClient client = new ApiClient(clientUrl, appId, appName, ServiceSongData.this, true);
		return client.execute(request);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command triggers a check; the worker's loadingFlag turns repeats into
		// no-ops.
		startUpdate();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onStartCommand, so clientUrl is set before a worker builds an
		// ApiClient.
		clientUrl = getResources().getString(R.string.client_url);
	}

	/**
	 * 启动检测版本号更新数据
	 */
	public void startUpdate() {
		// Network calls run off the main thread. Any exception from checkVersion, ApiException
		// included, is reported as code 1, so the service still stops.
		new Thread() {
			@Override
			public void run() {
				Log.e("=====list_ver==", "===3==");
				if (!loadingFlag) {
					Log.e("=====list_ver==", "===4==");
					loadingFlag = true;
					try {
						checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}

	void saveUpdateState(int i) {
		LogUtil.debug("==========api更新====" + i);
		LogUtil.debug("==========api更新====" + i);
		DownloadUtils.putInt(ServiceSongData.this, i, "main_data");
		// 1,通知更新失败
		// 2,通知没有更新
		// 3,通知更新完成
	}

	public void checkVersion() throws ApiException {
		Log.e("=====list_ver==", "===5==");
		VerResponse response=requestVersion();
		Log.e("=====list_ver==", "===6==");
		if (response != null && response.getData() != null) {
			ClientVersion res = response.getData();
			String list_ver = res.getList_ver();
			String list_ver_local = DownloadUtils.getStringByKey(ServiceSongData.this, "list_ver");
			Log.e("=====list_ver==", "==list_ver=" + list_ver + "=list_ver_local=" + list_ver_local);

			String introduction = res.getIntroduction();
			String notes = res.getNotes();
			Log.e("=====list_ver==", "==introduction=" + introduction);
			Log.e("=====list_ver==", "==notes=" + notes);
			if (!ParseUtils.isEmpty(introduction)) {
				// String.split drops trailing empty parts, so "a#b#" yields two parts and fails
				// the length check. With at least three parts, the text before the first '@' of
				// each becomes ads_qq, ads_1 and ads_2; for example "q@x#one#two@y" gives q, one
				// and two. A part made only of '@' splits to an empty array and is skipped.
				String[] intros = introduction.split("#");
				if (intros != null && intros.length >= 3) {
					String[] aa1 = intros[0].split("@");
					if (aa1 != null && aa1.length > 0) {
						res.setAds_qq(aa1[0]);
					}
					String[] aa2 = intros[1].split("@");
					if (aa2 != null && aa2.length > 0) {
						res.setAds_1(aa2[0]);
					}
					String[] aa3 = intros[2].split("@");
					if (aa3 != null && aa3.length > 0) {
						res.setAds_2(aa3[0]);
					}
				}
			}
			if (!ParseUtils.isEmpty(notes)) {
				// Needs at least two '#' parts and uses only the second, cut at its first '@':
				// "a#b@c" sets ads_3 to b.
				String[] intros = notes.split("#");
				if (intros != null && intros.length >= 2) {
					String[] aa3 = intros[1].split("@");
					if (aa3 != null && aa3.length > 0) {
						res.setAds_3(aa3[0]);
					}
				}
			}

			Log.e(logTag, "======res==-bbh:" + res.getAds_qq());
			Log.e(logTag, "======res==-kp:" + res.getAds_1());
			Log.e(logTag, "======res==-lb:" + res.getAds_2());
			Log.e(logTag, "======res==-bf:" + res.getAds_3());

			// Ad settings and the version row are stored before the list-version check, so they
			// update even when the catalogue does not.
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_interval(), "ads_interval");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_baidu(), "ads_baidu");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_qq(), "ads_qq");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_1(), "ads_1");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_2(), "ads_2");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_3(), "ads_3");

			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_kaiping(), "ads_kaiping");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_kaiping_link(), "ads_kaiping_link");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_kaiping_start_time(), "ads_kaiping_start_time");
			DownloadUtils.saveStringByKey(ServiceSongData.this, res.getAds_kaiping_end_time(), "ads_kaiping_end_time");
			// Cleared before saving, so the stored version record is replaced rather than added
			// to.
			FileDao.clearVersion(ServiceSongData.this);
			FileDao.saveVersion(ServiceSongData.this, res);
			// 判断更新数据
			if (list_ver == null || list_ver.length() <= 0 || !list_ver.equals(list_ver_local)) {
				// 通知获取新的数据
				loadSongList(list_ver);
			} else {
				// Reached only when the server version is non-empty and equal to the stored one; a
				// null or empty server version always goes to loadSongList.
				handler.sendEmptyMessage(2);
			}
		} else {
			// A missing response or missing data counts as failure (code 1), and no ad settings or
			// version are stored.
			handler.sendEmptyMessage(1);
		}
	}
}
