/*
 * Moves data from an older song database into the new store, then hands off to MainActivity.
 * initData clears the "main_data" flag and, 200 ms later, opens the database through SongDbOpener,
 * whose callback renames downloaded mp4 files, collects songs for play types 2, 6 and 3 with
 * category names, drops the old tables and recreates the schema; the same task then initialises
 * the new store and starts ServiceSongData. A one-second poll, live between onResume and onPause,
 * reads "main_data" and forwards it to uiHandler. uiHandler either shows a failure with a retry
 * button or, once data is ready, calls processPendingSongs, which matches the collected songs
 * against the new store, records them and finishes.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.PlayEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.SongDbOpener;
import com.drabedex.android.songsgroup2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyUpdateActivity extends BaseActivity {
	Context context;
	TextView statusText;// 状态信息
	TextView resetButton;
	boolean dataReady;// 标记 数据是否准备好

	private int versionCode = 0;
	/*********** 不同样式的歌曲 **************/
	List<SongEntity> playType2Songs = new ArrayList<SongEntity>();
	/**
	 * These lists, with playType2Songs above, are filled by the SongDbOpener callback in initData
	 * from the old play table (types 2, 6 and 3) and read by processPendingSongs; each song in
	 * them carries a category name taken from the old age table.
	 */
	List<SongEntity> playType6Songs = new ArrayList<SongEntity>();
	List<SongEntity> playType3Songs = new ArrayList<SongEntity>();

	// -------------------定时任务区-----------------------
	int pollIntervalMs = 1000;// 定时任务时间间隔

	// 轮询查数据准备情况
	Runnable dataPollTask = new Runnable() {
		@Override
		public void run() {
			// Rescheduling first keeps the one-second cycle running even after dataReady turns
			// true; from then on each tick does nothing, so a ready state is acted on once rather
			// than on every tick. onPause removes this task from uiHandler, which ends the loop.
			uiHandler.postDelayed(this, pollIntervalMs);
			if (!dataReady) {
				// The stored value becomes the message code directly: 0, as written in initData,
				// falls to the default branch and keeps the screen loading.
				int syncResult = DownloadUtils.getInt(context, "main_data");
				System.out.println("==========data==data=" + syncResult);
				uiHandler.sendEmptyMessage(syncResult);
			}
		}
	};
	// 根据查询的结果控制标记和界面改变
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 2 can leave the screen in the failure state with the retry button shown,
			// 3 goes straight to processPendingSongs, and any other code only marks the data as
			// not ready.
			switch (msg.what) {
				case 1:
					// 数据下载失败
					dataReady = false;// 界面不可用
					System.out.println("=======api更新失败=data==1=====");
					statusText.setText("数据加载失败...");// 提示更新失败
					resetButton.setText("点击重新加载");
					resetButton.setVisibility(View.VISIBLE);// 可以使用刷新button
					break;
				case 2:
					// 检测数据队列，没有数据的设置按钮可见
					List<SongEntity> filelist = FileDao.querySongs(context, "states = " + 3);
					// An empty result for states 3 means nothing is queued in the new store, so
					// the screen offers a retry; otherwise it proceeds exactly as code 3 does.
					if (filelist.size() == 0) {
						System.out.println("=======api没有更新=data==2=====");
						dataReady = false;// 界面不可用
						statusText.setText("数据加载失败...");// 提示更新失败
						resetButton.setText("点击重新加载");
						resetButton.setVisibility(View.VISIBLE);// 可以使用刷新button
					} else {
						dataReady = true;// 界面可用
						processPendingSongs();
					}
					break;
				case 3:
					// 数据加载完成，开始准备界面-----------------
					dataReady = true;// 界面可用
					System.out.println("========data==3=====");
					processPendingSongs();
					break;
				default:
					dataReady = false;// 界面不可用
					System.out.println("========加载中=======");
					break;
			}
		}
	};

	private static final String OLD_PLAY_TABLE = "com_drabedex_android_songsbedtimestory_domain_PlayEntity";

	private static final String OLD_AGE_TABLE = "com_drabedex_android_songsbedtimestory_domain_AgeEntity";

	private static final String OLD_SONG_TABLE = "com_drabedex_android_songsbedtimestory_domain_SongEntity";

	/**
	 * Reads every row of the given table, highest conid first, into SongEntity objects. Any
	 * exception ends the loop and the rows read so far are returned; the cursor is closed in
	 * finally either way.
	 */
	List<SongEntity> querySongs(String table, SQLiteDatabase db) {
		Cursor cursor = db.query(table, null, null, null, null, null, " conid" + " desc");
		List<SongEntity> songs = new ArrayList<SongEntity>();

		try {
			while (cursor.moveToNext()) {
				SongEntity song = new SongEntity();

				// Column indexes are looked up again for each row; they depend only on the table,
				// so each lookup gives the same result.
				int conid_id = cursor.getColumnIndex("conid");
				int catid_id = cursor.getColumnIndex("catid");
				int title_id = cursor.getColumnIndex("title");

				int playurl_id = cursor.getColumnIndex("playurl");
				int playurl_h_id = cursor.getColumnIndex("playurl_h");
				int pic_b_id = cursor.getColumnIndex("pic_b");
				int pic_s_id = cursor.getColumnIndex("pic_s");
				int star_id = cursor.getColumnIndex("star");

				song.setConid(cursor.getInt(conid_id));
				song.setTitle(cursor.getString(title_id));
				song.setCatid(cursor.getInt(catid_id));
				song.setPlayurl(cursor.getString(playurl_id));
				song.setPlayurl_h(cursor.getString(playurl_h_id));
				song.setPic_b(cursor.getString(pic_b_id));
				song.setPic_s(cursor.getString(pic_s_id));
				song.setStar(cursor.getString(star_id));

				songs.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return songs;
	}

	List<AgeEntity> queryAgeEntities(String table, SQLiteDatabase db, int id) {
		// Matches rows whose catid equals id; callers use only the first match, to get a category
		// name.
		Cursor cursor = db.query(table, null, "catid = ?", new String[]{id + ""}, null, null, " catid" + " desc");
		List<AgeEntity> ages = new ArrayList<AgeEntity>();
		try {
			while (cursor.moveToNext()) {
				AgeEntity age = new AgeEntity();

				int catid_id = cursor.getColumnIndex("catid");
				int catname_id = cursor.getColumnIndex("catname");
				int introduction_id = cursor.getColumnIndex("introduction");
				int catpic_id = cursor.getColumnIndex("catpic");
				age.setCatid(cursor.getInt(catid_id));
				age.setCatname(cursor.getString(catname_id));
				age.setIntroduction(cursor.getString(introduction_id));
				age.setCatpic(cursor.getString(catpic_id));
				ages.add(age);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ages;
	}

	List<PlayEntity> queryPlayEntities(String table, String playType, SQLiteDatabase db) {
		// playType arrives as a string such as "2", "6" or "3" from initData and is compared
		// against the playtype column.
		Cursor cursor = db.query(table, null, "playtype = ?", new String[]{playType}, null, null, " conid" + " desc");
		List<PlayEntity> songs = new ArrayList<PlayEntity>();
		try {
			while (cursor.moveToNext()) {
				PlayEntity song = new PlayEntity();
				int conid = cursor.getColumnIndex("conid");
				int catid = cursor.getColumnIndex("catid");
				int playtype = cursor.getColumnIndex("playtype");
				int states = cursor.getColumnIndex("states");
				song.setConid(cursor.getInt(conid));
				song.setCatid(cursor.getInt(catid));
				song.setPlaytype(cursor.getInt(playtype));
				song.setStates(cursor.getInt(states));

				songs.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return songs;
	}

	@Override
	protected void initViews() {
		statusText = (TextView) findViewById(R.id.user_download_name_text);
		resetButton = (TextView) findViewById(R.id.reset_download);
	}

	List<SongEntity> querySongsByConid(String table, SQLiteDatabase db, int conid) {

		// Same row mapping as querySongs, limited to rows whose conid equals the given value.
		Cursor cursor = db.query(table, null, "conid = ?", new String[]{conid + ""}, null, null, " conid" + " desc");

		List<SongEntity> songs = new ArrayList<SongEntity>();

		try {
			while (cursor.moveToNext()) {
				SongEntity song = new SongEntity();

				int conid_id = cursor.getColumnIndex("conid");
				int catid_id = cursor.getColumnIndex("catid");
				int title_id = cursor.getColumnIndex("title");

				int playurl_id = cursor.getColumnIndex("playurl");
				int playurl_h_id = cursor.getColumnIndex("playurl_h");
				int pic_b_id = cursor.getColumnIndex("pic_b");
				int pic_s_id = cursor.getColumnIndex("pic_s");
				int star_id = cursor.getColumnIndex("star");

				song.setConid(cursor.getInt(conid_id));
				song.setTitle(cursor.getString(title_id));
				song.setCatid(cursor.getInt(catid_id));
				song.setPlayurl(cursor.getString(playurl_id));
				song.setPlayurl_h(cursor.getString(playurl_h_id));
				song.setPic_b(cursor.getString(pic_b_id));
				song.setPic_s(cursor.getString(pic_s_id));
				song.setStar(cursor.getString(star_id));

				songs.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return songs;
	}

	@Override
	protected void initData() {
		// Resetting the flag to 0 makes the poll report loading until a new code is stored under
		// "main_data".
		DownloadUtils.putInt(MyUpdateActivity.this, 0, "main_data");

		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Runs 200 ms later on the looper of the thread that called initData, so all the migration
		// work below runs on that same thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("============11=======");

				SongDbOpener.open(context, new SongDbOpener.OpenCallback() {
					@Override
					public void onOpen(SQLiteDatabase db, int oldVersion, int newVersion) {
						System.out.println(oldVersion + "==========DBHelper=1========" + newVersion);
						// An old song whose local path is an mp4 on disk rather than an http URL,
						// and whose play URL contains that file's name, has its file renamed in
						// the same folder. Example: path /sdcard/x/a.mp4 gives prefix /sdcard/x/
						// and the new name /sdcard/x/ + md5Hex(playurl) + .mp4.
						List<SongEntity> songs = querySongs(OLD_SONG_TABLE, db);
						if (songs != null && songs.size() > 0) {
							for (SongEntity song : songs) {
								String path = DownloadUtils.getLocalPath(song, context);
								if (path.length() > 0 && !path.contains("http://") && path.contains(".mp4")) {
									if (song.getPlayurl().contains(DownloadUtils.getFileName(path))) {
										String prefix = "";
										if (path != null && !path.equals("")) {
											prefix = path.substring(0, path.lastIndexOf("/") + 1);
										}
										String pathName = prefix + DownloadUtils.md5Hex(song.getPlayurl() /*播放地址*/) + ".mp4";

										File oldFile = new File(path);
										File newFile = new File(pathName);

										oldFile.renameTo(newFile);
									}
								}
							}
						}

						// For each type-2 play row, every old song with that conid is added to
						// playType2Songs only if the old age table has a row for the play row's
						// catid, whose first catname becomes the song's category name; songs
						// without one are skipped. Types 6 and 3 below follow the same steps.
						List<PlayEntity> playEntities = queryPlayEntities(OLD_PLAY_TABLE, "2", db);
						if (playEntities != null && playEntities.size() > 0) {
							for (PlayEntity entity : playEntities) {
								List<SongEntity> entities = querySongsByConid(OLD_SONG_TABLE, db, entity.getConid());
								if (entities != null && entities.size() > 0) {
									for (SongEntity songEntity : entities) {
										List<AgeEntity> ageEntities = queryAgeEntities(OLD_AGE_TABLE, db, entity.getCatid());
										if (ageEntities != null && ageEntities.size() > 0) {
											AgeEntity age = ageEntities.get(0);
											songEntity.setCatName(age.getCatname());
											playType2Songs.add(songEntity);
										}
									}
								}
							}
						}

						List<PlayEntity> playEntities6 = queryPlayEntities(OLD_PLAY_TABLE, "6", db);

						if (playEntities6 != null && playEntities6.size() > 0) {
							for (PlayEntity entity : playEntities6) {
								List<SongEntity> entities = querySongsByConid(OLD_SONG_TABLE, db, entity.getConid());
								if (entities != null && entities.size() > 0) {
									for (SongEntity songEntity : entities) {
										List<AgeEntity> ageEntities = queryAgeEntities(OLD_AGE_TABLE, db, entity.getCatid());

										if (ageEntities != null && ageEntities.size() > 0) {
											AgeEntity age = ageEntities.get(0);
											songEntity.setCatName(age.getCatname());
											playType6Songs.add(songEntity);
										}
									}
								}
							}
						}

						List<PlayEntity> playEntities3 = queryPlayEntities(OLD_PLAY_TABLE, "3", db);

						if (playEntities3 != null && playEntities3.size() > 0) {
							for (PlayEntity entity : playEntities3) {
								List<SongEntity> entities = querySongsByConid(OLD_SONG_TABLE, db, entity.getConid());
								if (entities != null && entities.size() > 0) {
									for (SongEntity songEntity : entities) {
										List<AgeEntity> ageEntities = queryAgeEntities(OLD_AGE_TABLE, db, entity.getCatid());

										if (ageEntities != null && ageEntities.size() > 0) {
											AgeEntity age = ageEntities.get(0);
											songEntity.setCatName(age.getCatname());
											playType3Songs.add(songEntity);
										}
									}
								}
							}
						}
						/** 从原来的数据库获取完毕 就删除以前的数据库**/
						db.execSQL("DROP TABLE " + OLD_PLAY_TABLE);
						db.execSQL("DROP TABLE " + OLD_AGE_TABLE);
						db.execSQL("DROP TABLE " + OLD_SONG_TABLE);
						db.execSQL("DROP TABLE " + "com_drabedex_android_songsbedtimestory_domain_ClientVersion");

						// All the old-table reads above must run before the drops just made; the
						// new schema is then created in the same database.
						db.execSQL(SongDbOpener.createSql1);
						db.execSQL(SongDbOpener.createSql2);
						db.execSQL(SongDbOpener.createSql3);
						db.execSQL(SongDbOpener.createSql4);
						db.execSQL(SongDbOpener.createSql5);

						System.out.println("=================已经下载的文件===" + playType2Songs.size());
					}
				});

				/*** 新的数据库初始化 ***/
				FileDao.initDatabase(context, "");
				// The screen learns progress only from the "main_data" flag the poll reads, not
				// from the service directly.
				startService(new Intent(context, ServiceSongData.class));
			}
		}, 200);
	}

	@Override
	protected void initListeners() {
		// Hidden at start; only handler codes 1 and 2 make it visible again.
		resetButton.setVisibility(View.GONE);
		// 刷新
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetButton.setVisibility(View.GONE);// 关闭刷新button
				statusText.setText("数据加载中...");// 界面状态提示
				// Restarts the same service as initData; dataReady is still false after a failure,
				// so the poll keeps forwarding codes.
				startService(new Intent(context, ServiceSongData.class));
			}
		});
	}

	// 转义单引号，避免标题中的引号破坏查询条件
	private static String escapeSql(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal: Tom's becomes
		// Tom''s. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Hides the retry button, then 200 ms later walks the three lists, writing a record for each
	 * song that matches the new store, stores 1 under "my_update1", opens MainActivity and closes
	 * this screen.
	 */
	void processPendingSongs() {
		statusText.setText("数据加载中...");
		resetButton.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				for (SongEntity song : playType2Songs) {
					System.out.println("===============song==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());

					// A match is a new-store row with states 0 and the same title and category
					// name; only the first match is used.
					List<SongEntity> filelist = FileDao.querySongs(context, "states = 0 and title = '" + escapeSql(song.getTitle()) + "' and catName = '" + escapeSql(song.getCatName()) + "'");

					System.out.println(FileDao.querySongs(context, "states = 0").size() + "===============song==" + filelist.size());

					if (filelist != null && filelist.size() > 0) {
						SongEntity storedSong = filelist.get(0);

						/*****************************************
						 *
						 * 这里做一次文件名转化
						 **************************************************/
						String[] paths = DownloadUtils.getLocalPaths(song.getPlayurl(), context);
						// Each local mp4 path for the old play URL is renamed in its folder to
						// md5Hex of the stored song's play URL, so the file name follows the new
						// store's URL rather than the old one.
						for (String path : paths) {
							System.out.println("===============path==" + path);

							if (path.length() > 0 && !path.contains("http://") && path.contains(".mp4")) {
								// 是mp4文件
								String prefix = "";
								if (path != null && !path.equals("")) {
									prefix = path.substring(0, path.lastIndexOf("/") + 1);
								}
								// 新的文件名称
								String pathName = prefix + DownloadUtils.md5Hex(storedSong.getPlayurl()) + ".mp4";
								System.out.println("===============newPath==" + pathName);

								File oldFile = new File(path);
								File newFile = new File(pathName);

								oldFile.renameTo(newFile);
							}
						}

						// Type-2 songs are saved with 100 and 0; type 6 below use 0 and 1, and
						// type 3 use 0 and 2.
						FileDao.saveRecord(context, storedSong.getPlayurl(), 100, 0);
					}

				}
				for (SongEntity song : playType6Songs) {
					System.out.println("===============song1==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());

					List<SongEntity> filelist = FileDao.querySongs(context, "states = 0 and title = '" + escapeSql(song.getTitle()) + "' and catName = '" + escapeSql(song.getCatName()) + "'");

					System.out.println("===============song==" + filelist.size());

					if (filelist != null && filelist.size() > 0) {
						SongEntity storedSong = filelist.get(0);
						FileDao.saveRecord(context, storedSong.getPlayurl(), 0, 1);
					}
				}
				for (SongEntity song : playType3Songs) {
					System.out.println("===============song2==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());

					List<SongEntity> filelist = FileDao.querySongs(context, "states = 0 and title = '" + escapeSql(song.getTitle()) + "' and catName = '" + escapeSql(song.getCatName()) + "'");

					System.out.println("===============song==" + filelist.size());

					if (filelist != null && filelist.size() > 0) {
						SongEntity storedSong = filelist.get(0);
						FileDao.saveRecord(context, storedSong.getPlayurl(), 0, 2);
					}
				}
				// The flag is stored before MainActivity opens; finish removes this screen so back
				// from MainActivity does not return here.
				DownloadUtils.putInt(context, 1, "my_update1");
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_update);
		context = this;

		// context must be set before initData, whose delayed tasks use it, and initViews must run
		// before initListeners, which touches resetButton.
		initViews();
		initData();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The first back event is swallowed in every state, so back cannot leave this
				// screen; held-key repeats fall through to super.
				if (event.getRepeatCount() == 0) {
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the poll while the screen is hidden; onResume starts it again 100 ms after
		// resuming.
		uiHandler.removeCallbacks(dataPollTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHandler.postDelayed(dataPollTask, 100);
	}
}
