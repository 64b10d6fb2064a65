/*
 * Refreshes the locally stored catalogue of ages and songs from a server response. onStartCommand
 * starts a SyncThread on every start. handleResponse compares the response's pc_version with the
 * first stored ClientVersion. If they are equal, only the version row is replaced and message 2
 * goes to the SyncHandler; if they differ or nothing is stored, saveSongs rebuilds every age and
 * song row and posts message 3. saveApiVersion stores a number under the "main_data" key, the same
 * key FragmentPage1 reads to decide whether to show its list.
 */
package com.drabedex.android.classicTale.down;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.drabedex.android.classicTale.db.DataHelper;
import com.drabedex.android.classicTale.common.CommonUtils;
import com.drabedex.android.classicTale.common.PreferenceHelper;
import com.drabedex.android.classicTale.domain.AgeEntity;
import com.drabedex.android.classicTale.domain.ClientVersion;
import com.drabedex.android.classicTale.domain.SongEntity;
import com.drabedex.android.classicTale.internal.util.LogUtils;
import com.drabedex.android.classicTale.response.SongResponse;

import java.util.ArrayList;
import java.util.List;

public class ServiceSongData extends Service {
	Handler handler = new SyncHandler(this);
	boolean syncing;

	public void startSync() {
		new SyncThread(this).start();
	}

	void saveApiVersion(int av) {
		LogUtils.debug("==========api更新====" + av);
		CommonUtils.setDataState(this, av,"main_data");
	}

	/**
	 * Clears both tables first, then rebuilds them. Categories with at least one song are kept and
	 * stamped with a state from catid: 808 or 809 give 2, 810 gives 3, all others 0. Each non-null
	 * song gets the same state plus its category's name.
	 */
	void saveSongs(ClientVersion app, List<AgeEntity> contents) {
		long starttime=System.currentTimeMillis();
		int agelen = contents.size();
		List<AgeEntity> styles = new ArrayList<>();
		List<SongEntity> songs = new ArrayList<>();
		DataHelper.clearAges(ServiceSongData.this);
		DataHelper.clearSongs(ServiceSongData.this);
		for (int i = 0; i < agelen; i++) {
			AgeEntity data = contents.get(i);
			String catename = "";
			List<SongEntity> list = data.getCat_contents();
			int catid = data.getCatid();
			int len = list.size();
			// For catid 806 the ads value is stored under the "banner" preference, even when that
			// category has no songs.
			if (catid == 806) {
				LogUtils.debug("===WelcomeActivity===banner===" + data.getAds());
				PreferenceHelper.getInstance(this).put("banner", data.getAds());
			}
			if (len > 0) {
				if (catid == 808 || catid == 809) {
					data.setStates(2);
				}else if (catid == 810) {
					data.setStates(3);
				}else {
					data.setStates(0);
				}
				styles.add(data);

				// catename stays empty only for a category with no songs, and the loop below then
				// adds nothing, so every saved song carries its category name.
				catename = data.getCatname();
			}
			for (SongEntity song : list) {
				if (song != null) {
					if (catid == 808 || catid == 809) {
						song.setStates(2);
					}else if (catid == 810) {
						song.setStates(3);
					}else {
						song.setStates(0);
					}
					song.setCatName(catename);
					songs.add(song);
				}
			}
		}
		System.out.println("===========****21*");
		DataHelper.saveAges(this, styles);
		DataHelper.saveSongs(this, songs);
		System.out.println("===========****22*");
		// The version row is replaced only after ages and songs are saved, so it records which
		// server version the stored data came from.
		DataHelper.clearVersions(this);
		DataHelper.saveVersion(this, app);
		handler.sendEmptyMessage(3);
		long endtime=System.currentTimeMillis();
		System.out.println("===========****2*项目复制，用时"+(endtime-starttime)+"ms*****");
	}

	/**
	 * Only the first stored version is compared; equal pc_version values mean the cached catalogue
	 * is current.
	 */
	void handleResponse(SongResponse response) {
		ClientVersion app = response.getApp();
		List<AgeEntity> contents = response.getContents();
		List<ClientVersion> list=DataHelper.getVersions(this);
		if(list.size()>0){
			System.out.println(list.get(0).getPc_version()+"======版本======"+app.getPc_version());
			if(list.get(0).getPc_version().equals(app.getPc_version())){
				DataHelper.clearVersions(this);
				DataHelper.saveVersion(this, app);
				handler.sendEmptyMessage(2);
			}else{
				saveSongs(app,contents);
			}
		}else{
			saveSongs(app,contents);
		}

	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public void onCreate() {
		super.onCreate();
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		startSync();
		return super.onStartCommand(intent, flags, startId);
	}



}
