/*
 * Lists the songs of one category named in the intent and lets the user play them, or download
 * them one at a time or all at once. initData loads the state-0 songs for the catid, sorts them,
 * and turns each into a FileModel carrying any stored progress for its url before handing the list
 * to FileAdapter. Downloads run through DownloadService, whose progress comes back as local
 * broadcasts. DownloadReceiver, registered only between onResume and onPause, matches those to
 * rows by url and paints the visible row's view holder directly. A second broadcast asks whether
 * to go on over mobile data, then restarts the batch or one item.
 */
package com.drabedex.android.erge;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.songsEnglish.proguard.FileAdapter;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.FileItemListener;
import com.drabedex.android.songsgroup2.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SongSingleListActivity extends BaseActivity {

    TextView titleView;
    ImageView titleImg, backImg;
    Context context;

    ListView listView;

    FileAdapter adapter;
    List<FileModel> fileModels;
    List<SongEntity> songs;
    private DownloadReceiver receiver;

    /**
     * downloadStarted lets the download-all button start the batch once per activity;
     * wifiConfirmed lets the mobile-data alert restart it once after that.
     */
    boolean downloadStarted, wifiConfirmed;
    LinearLayout playLayout, downloadLayout;
    TextView playNumText;
    /**
     * Category id from the intent, 0 when absent; used in the song query.
     */
    int catId;

    /**
     * Progress -1 marks the row as queued before the service reports back; any exception, such as
     * a position outside the adapter list, is dropped and nothing is launched.
     */
    private void startDownload(int position, String url, FileModel fileModel) {
        try {
            this.adapter.files.get(position).setProgress(-1);
            this.adapter.notifyDataSetChanged();
            DownloadService.launchDownload(this.context, position, url, fileModel);
        } catch (Exception e) {
        }

    }

    /**
     * True only when i lies between the first and last visible positions inclusive; rows off
     * screen have no view and are drawn from their model later.
     */
    private boolean isItemVisible(int i) {
        int firstVisiblePosition = this.listView.getFirstVisiblePosition();
        int lastVisiblePosition = this.listView.getLastVisiblePosition();
        return firstVisiblePosition <= i && i <= lastVisiblePosition;
    }

    /**
     * Children are indexed from the first visible row, so with first visible position 5, position
     * 7 is child 2; call only after isItemVisible(i) returns true.
     */
    private FileAdapter.FileViewHolder getItemHolder(int i) {
        return (FileAdapter.FileViewHolder) this.listView.getChildAt(i - this.listView.getFirstVisiblePosition()).getTag();
    }

    /**
     * Builds a new receiver on each call, paired with unregisterDownloadReceiver in onPause; only
     * broadcasts sent through LocalBroadcastManager inside this app arrive.
     */
    private void registerDownloadReceiver() {
        this.receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
        intentFilter.addAction("com.drabedex.android.songsbedtimestory:action_alert_show");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        }

    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.playNumText = (TextView) findViewById(R.id.user_play_num_text);
        this.titleImg = (ImageView) findViewById(R.id.title_iv);
        this.backImg = (ImageView) findViewById(R.id.back_img);
        this.listView = (ListView) findViewById(R.id.listview);
        this.playLayout = (LinearLayout) findViewById(R.id.play_lin);
        this.downloadLayout = (LinearLayout) findViewById(R.id.down_lin);
    }

    @Override
    protected void initData() {

        String title = getIntent().getStringExtra("title");
        String img = getIntent().getStringExtra("img");
        this.catId = getIntent().getIntExtra("catid", 0);
        // catId is an int, so it enters the condition as a plain number.
        this.songs = FileDao.querySongs(this.context, " states = 0 and catid = " + this.catId);
        if (this.songs.size() > 0) {
            DownloadUtils.sortSongsByStar(this.songs);
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // header image keeps a 480:270 aspect ratio
        float headerHeight = screenWidth * 270.0f / 480.0f;
        // For example a 1080 pixel wide screen gives 1080 × 270 / 480 = 607.5, cast down to 607.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) headerHeight);
        this.titleImg.setLayoutParams(layoutParams);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
        this.playNumText.setText("(共" + this.songs.size() + "首)");
        ImageLoader.loadImage(this.context, this.titleImg, img);
        this.fileModels = new ArrayList<FileModel>();
        // Runs before the adapter is built so the adapter starts with the full list.
        loadFileModels();
        this.adapter = new FileAdapter(this, this.fileModels);
        this.listView.setAdapter(this.adapter);
        this.adapter.setListener(new FileItemListener<FileModel>() {
            @Override
            public void onItemClick(View v, final int position, final FileModel f) {
                // Both storage permissions are requested on each tap; the download starts only
                // when they are granted, otherwise a toast points to the settings.
                new RxPermissions(SongSingleListActivity.this).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean bool) {
                        if (!bool) {
                            Toast.makeText(SongSingleListActivity.this.context, "在设置中打开应用权限", Toast.LENGTH_SHORT).show();
                        } else {
                            SongSingleListActivity.this.startDownload(position, f.getUrl(), f);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners() {
        this.backImg.setVisibility(View.VISIBLE);
        this.backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongSingleListActivity.this.finish();
            }
        });

        this.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the whole list from index 0 whatever each row's download state.
                DownloadUtils.playPlaylist(SongSingleListActivity.this.fileModels, SongSingleListActivity.this.context, 0);
            }
        });
        this.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the size check, so with no songs the button still becomes
                // inert for this activity.
                if (!SongSingleListActivity.this.downloadStarted) {
                    SongSingleListActivity.this.downloadStarted = true;
                    if (SongSingleListActivity.this.songs.size() > 0) {
                        SongSingleListActivity.this.downloadAll();
                    }
                }
            }
        });
    }

    /**
     * Clears and refills the same list object, so anything holding fileModels sees the new rows;
     * with null or empty songs the list stays empty.
     */
    void loadFileModels() {
        this.fileModels.clear();
        if (this.songs != null && this.songs.size() > 0) {
            // Serves only to test whether any stored file exists; when none does, the per-url
            // query is skipped and progress stays 0.
            List<FileModel> queryFiles = FileDao.queryFiles(this.context, " states = 0 ");
            for (SongEntity songEntity : this.songs) {
                FileModel fileModel = new FileModel();
                // Both the file id and the content id take the song's conid.
                fileModel.setFileid(songEntity.getConid());
                fileModel.setCatid(songEntity.getCatid());
                fileModel.setCatName(songEntity.getCatName());
                fileModel.setConid(songEntity.getConid());
                fileModel.setImg(songEntity.getPic_s());
                fileModel.setIsPaused(0);
                fileModel.setName(songEntity.getTitle());
                int progress = 0;
                if (queryFiles != null && queryFiles.size() > 0) {
                    // Single quotes in the url are doubled to keep the SQL literal intact, e.g.
                    // a'b becomes a''b, and String.valueOf turns a null url into "null"; only the
                    // first matching row's progress is used.
                    List<FileModel> sameUrlFiles = FileDao.queryFiles(this.context, " states = 0 and url = '" + String.valueOf(songEntity.getPlayurl()).replace("'", "''") + "' ");
                    if (sameUrlFiles != null && sameUrlFiles.size() > 0) {
                        progress = sameUrlFiles.get(0).getProgress();
                    }
                }
                fileModel.setProgress(progress);
                // Current time in milliseconds since the epoch, stored as text.
                fileModel.setUpdateTime("" + new Date().getTime());
                fileModel.setUrl(songEntity.getPlayurl());
                fileModel.setDownloadPerSize("");
                // Every row starts waiting; later broadcasts move it to other states.
                fileModel.setStatus(FileModel.STATUS_WAITING);
                this.fileModels.add(fileModel);
            }
        }
    }

    void downloadAll() {
        // Same permission gate as a single tap; once granted, each row below 100 goes through
        // startDownload with its list index as position.
        new RxPermissions(this).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean bool) {
                if (!bool) {
                    Toast.makeText(SongSingleListActivity.this.context, "在设置中打开应用权限", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < SongSingleListActivity.this.fileModels.size(); i++) {
                        FileModel fileModel = SongSingleListActivity.this.fileModels.get(i);
                        // Every item not finished (100) is queued, also a queued (-1) one that
                        // the mobile-data alert restarts; a running url is not started twice.
                        if (fileModel.getProgress() < 100) {
                            SongSingleListActivity.this.startDownload(i, fileModel.getUrl(), fileModel);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_song_single);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not received; onResume reloads progress from the
        // database to catch up.
        unregisterDownloadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDownloadReceiver();
        // Rebuilds the rows from the database so progress made while away is shown.
        if (this.adapter != null) {
            loadFileModels();
            this.adapter.notifyDataSetChanged();
        }
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.drabedex.android.songsbedtimestory:action_download_broad_cast")) {
                // The position extra only rejects malformed broadcasts; rows are found by url, so
                // every row with that url is updated.
                int position = intent.getIntExtra("extra_position", -1);
                FileModel updatedModel = (FileModel) intent.getSerializableExtra("extra_app_info");
                if (updatedModel == null || position == -1) {
                    return;
                }
                int size = SongSingleListActivity.this.fileModels.size();
                for (int i = 0; i < size; i++) {
                    try {
                        FileModel fileModel = SongSingleListActivity.this.fileModels.get(i);
                        // Each row is tried on its own, so a failure on one row, such as a null
                        // url, skips only that row.
                        if (updatedModel.getUrl().equals(fileModel.getUrl())) {
                            int status = updatedModel.getStatus();
                            // The model is updated first; the visible row's holder is then changed
                            // directly instead of calling notifyDataSetChanged, so only that row
                            // is redrawn.
                            if (status == FileModel.STATUS_CONNECTING) {
                                fileModel.setStatus(FileModel.STATUS_CONNECTING);
                                if (SongSingleListActivity.this.isItemVisible(i)) {
                                    FileAdapter.FileViewHolder itemHolder = SongSingleListActivity.this.getItemHolder(i);
                                    itemHolder.downIcon.setVisibility(View.GONE);
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                    itemHolder.downStatus.setVisibility(View.VISIBLE);
                                    itemHolder.downStatus.setText("等待");
                                }
                            } else if (status == FileModel.STATUS_DOWNLOADING) {
                                fileModel.setStatus(FileModel.STATUS_DOWNLOADING);
                                LogUtil.log("==========" + updatedModel.getProgress());
                                // Progress and size text are copied only for downloading and
                                // complete; connecting and paused keep the old values, and an
                                // error clears the size text.
                                fileModel.setProgress(updatedModel.getProgress());
                                fileModel.setDownloadPerSize(updatedModel.getDownloadPerSize());
                                if (SongSingleListActivity.this.isItemVisible(i)) {
                                    FileAdapter.FileViewHolder itemHolder = SongSingleListActivity.this.getItemHolder(i);
                                    itemHolder.downIcon.setVisibility(View.GONE);
                                    itemHolder.downStatus.setVisibility(View.GONE);
                                    itemHolder.progressBar.setVisibility(View.VISIBLE);
                                    itemHolder.progressBar.setProgress(fileModel.getProgress());
                                }
                            } else if (status == FileModel.STATUS_PAUSED) {
                                fileModel.setStatus(FileModel.STATUS_PAUSED);
                                if (SongSingleListActivity.this.isItemVisible(i)) {
                                    SongSingleListActivity.this.getItemHolder(i);
                                }
                            } else if (status == FileModel.STATUS_DOWNLOAD_ERROR) {
                                fileModel.setStatus(FileModel.STATUS_DOWNLOAD_ERROR);
                                fileModel.setDownloadPerSize("");
                                if (SongSingleListActivity.this.isItemVisible(i)) {
                                    FileAdapter.FileViewHolder itemHolder = SongSingleListActivity.this.getItemHolder(i);
                                    itemHolder.downIcon.setVisibility(View.GONE);
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                    itemHolder.downStatus.setVisibility(View.VISIBLE);
                                    itemHolder.downStatus.setText("错误");
                                }
                            } else if (status == FileModel.STATUS_COMPLETE) {
                                fileModel.setStatus(FileModel.STATUS_COMPLETE);
                                fileModel.setProgress(updatedModel.getProgress());
                                fileModel.setDownloadPerSize(updatedModel.getDownloadPerSize());
                                if (SongSingleListActivity.this.isItemVisible(i)) {
                                    FileAdapter.FileViewHolder itemHolder = SongSingleListActivity.this.getItemHolder(i);
                                    itemHolder.downIcon.setVisibility(View.GONE);
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                    itemHolder.downStatus.setVisibility(View.VISIBLE);
                                    itemHolder.downStatus.setText("已下载");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (action.equals("com.drabedex.android.songsbedtimestory:action_alert_show")) {
                final String tag = intent.getStringExtra("extra_tag");
                // Shown before its window content is replaced with box_pop, so the layout's views
                // exist when the buttons are looked up.
                final AlertDialog dialog = new AlertDialog.Builder(SongSingleListActivity.this).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.box_pop);
                ((TextView) dialog.getWindow().findViewById(R.id.txt_2)).setText("是否开启2G/3G/4G网络下载");
                dialog.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs before either branch, so the download list is cleared whenever the
                        // user agrees.
                        DownloadUtils.clearListDownloading(SongSingleListActivity.this);
                        try {
                            // The first agreement after a batch start reruns the whole batch.
                            // Later agreements, or any without a batch, relaunch only rows whose
                            // url equals the tag extra, calling the service directly so progress
                            // is not set to -1.
                            if (SongSingleListActivity.this.downloadStarted && !SongSingleListActivity.this.wifiConfirmed) {
                                SongSingleListActivity.this.wifiConfirmed = true;
                                if (SongSingleListActivity.this.songs.size() > 0) {
                                    SongSingleListActivity.this.downloadAll();
                                }
                            } else {
                                int size = SongSingleListActivity.this.fileModels.size();
                                for (int i = 0; i < size; i++) {
                                    FileModel fileModel = SongSingleListActivity.this.fileModels.get(i);
                                    if (fileModel.getUrl().equals(tag)) {
                                        DownloadService.launchDownload(SongSingleListActivity.this.context, i, fileModel.getUrl(), fileModel);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining only closes the dialog; nothing is restarted.
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
