/*
 * Activity that plays a serialized playlist in a VideoView and places a randomly picked song clip,
 * shown under a banner with a countdown, in front of each playlist item. The adShowing flag
 * selects which of the two is playing. On each completion onPlaybackFinished flips adShowing, then
 * either calls resumePlayback for a clip or playItem for the item at currentIndex. playItem
 * streams remote items through the HttpProxyCacheServer and plays local files directly;
 * onCacheAvailable reports cache progress back into the seek bar. Two handlers share the UI state:
 * one shows and hides the control bars on a 3000 ms timer, and one refreshes the seek bar and
 * times every 500 ms. onError retries through adRetryTask, and onPause and onResume save and
 * restore the playback position.
 */
package com.drabedex.android.erge;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.drabedex.android.erge.common.BannerAdManager;
import com.drabedex.android.erge.common.SongManager;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.download.DownloadManager;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.internal.util.ParseUtils;
import com.drabedex.android.erge.net.NetworkUtil;
import com.drabedex.android.songsEnglish.proguard.ImageListAdapter;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CacheListener so the proxy cache server can report, through onCacheAvailable, how
 * much of the streamed item it has stored.
 */
public class VideoViewPlayer extends BaseActivity implements CacheListener {
    private GestureDetector gestureDetector;

    VideoView videoView;
    TextView downloadRateText;
    TextView loadRateText;
    View topBar;
    View bottomBar;
    View rightPanel;
    TextView titleText;
    SeekBar seekBar;
    ImageView backImg;
    LinearLayout advLayout, advLayout1;
    ImageView songTypeImg, lockImg, itemDelImg;
    ImageButton playPauseBtn, playListBtn, favBtn, bannerBackBtn;
    TextView totalTimeText, currentTimeText, bannerTimeText;
    Button bannerWebBtn;
    private ProgressBar loadProgressBar;
    ListView listView;
    /**
     * Playback mode chosen in the popup: 0 list loop, 1 repeat the current item, 2, 3 and 4 stop
     * after 3, 5 and 10 finished items.
     */
    int playMode = 0;
    /**
     * Position in milliseconds that is restored on resume or when the play button is pressed
     * again.
     */
    private int savedPosition = 0;
    PlayListEntity playList;
    /**
     * Index into fileList of the playlist item; clips from SongManager never change it.
     */
    int currentIndex;
    ImageListAdapter listAdapter;
    List<FileModel> fileList;
    Context context;
    /**
     * Counts finished items in modes 2 to 4. It is reset when a mode is chosen and on each finish
     * in mode 0.
     */
    int playCount = 0;
    PopupWindow popupWindow;
    View popupView;
    RelativeLayout modeCircleLayout, modeSingleLayout, mode3Layout, mode5Layout, mode10Layout;
    boolean favorite = false;
    View bannerView;
    BannerAdManager bannerAdManager;
    SongEntity currentSong;
    private ActionReceiver actionReceiver;

    /**
     * Message codes for handler: 3 shows the control bars, 4 hides them.
     */
    private final int msgShowControls = 3;
    private final int msgHideControls = 4;
    /**
     * Delay used by scheduleAutoHide before the bars are hidden.
     */
    private int hideDelayMs = 3000;
    /**
     * controlsHidden and controlsShown are always set together as opposites, by showControls and
     * hideControls.
     */
    private boolean controlsHidden = false;
    private boolean controlsShown = true;
    boolean rightPanelShown = false;
    /**
     * While false, taps do not toggle the bars, and hideControls keeps the lock icon visible so
     * the screen can be unlocked.
     */
    boolean unlocked = true;
    /**
     * Tracks the play/pause button state; onResume restarts the video only when this is true.
     */
    private boolean playing = true;
    int lastProgress = -1;
    /**
     * Interval in milliseconds at which progressLogTask reschedules itself.
     */
    int progressCheckInterval = 10000;
    List<View> advViews = new ArrayList<>();
    /**
     * Makes sure the 100 percent handling in onCacheAvailable runs once per item; playItem resets
     * it before each item.
     */
    boolean cacheDone = false;

    /**
     * Looks up the views from the layout set in onCreate, so it must run after setContentView.
     */
    @Override
    protected void initViews() {
        videoView = findViewById(R.id.buffer);
        loadProgressBar = findViewById(R.id.progress_bar);
        topBar = findViewById(R.id.videotop);
        bottomBar = findViewById(R.id.videobottom);
        rightPanel = findViewById(R.id.videoright);
        downloadRateText = findViewById(R.id.download_rate);
        loadRateText = findViewById(R.id.load_rate);
        backImg = topBar.findViewById(R.id.back_img);
        titleText = topBar.findViewById(R.id.title_tv);
        seekBar = bottomBar.findViewById(R.id.video_seekbar);
        // The seek bar works in percent of the duration, both for playback progress and for cache
        // progress shown as secondary progress.
        seekBar.setMax(100);
        listView = rightPanel.findViewById(R.id.listview);
        songTypeImg = topBar.findViewById(R.id.song_type_img);
        favBtn = bottomBar.findViewById(R.id.song_fav_img);
        totalTimeText = bottomBar.findViewById(R.id.video_time_total);
        currentTimeText = bottomBar.findViewById(R.id.video_time_current);
        lockImg = findViewById(R.id.lock_img);
        playPauseBtn = bottomBar.findViewById(R.id.video_play_pause);
        playListBtn = bottomBar.findViewById(R.id.video_play_list);
        advLayout = findViewById(R.id.adv_layout);
        advLayout1 = findViewById(R.id.adv_layout_1);
        itemDelImg = findViewById(R.id.item_del_img);
        bannerView = findViewById(R.id.videoBanner);
        bannerTimeText = findViewById(R.id.banner_time_tv);
        bannerWebBtn = bannerView.findViewById(R.id.banner_web_btn);
        bannerBackBtn = bannerView.findViewById(R.id.banner_back);
    }

    @Override
    protected void initData() {
        rightPanel.setVisibility(View.GONE);

        advViews.clear();
        advViews.add(advLayout);
        advViews.add(advLayout1);

        // The starting index and the playlist come from the launching Intent; with no "pos" extra
        // playback starts at item 0.
        currentIndex = getIntent().getIntExtra("pos", 0);
        playList = (PlayListEntity) getIntent().getSerializableExtra("playlist");

        LogUtil.debug("====pos===" + currentIndex);
        fileList = new ArrayList<>();
        // Without a playlist the activity closes at once, and the rest of the setup is skipped.
        if (playList == null) {
            Toast.makeText(context, "播放列表错误!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        fileList.clear();
        fileList.addAll(playList.getFilelist());
        // The adapter is created only for a non-empty list, which is why later uses of listAdapter
        // check fileList.size() first.
        if (fileList.size() > 0) {
            listAdapter = new ImageListAdapter(context, fileList);
            listView.setAdapter(listAdapter);
        }
        // The popup must exist before hideControls runs, because hideControls dismisses it without
        // a null check.
        setupPopup();
        // The banner ads appear only while the stored isShow flag is 0.
        if (DownloadUtils.getInt(context, "isShow") == 0) {
            bannerAdManager = new BannerAdManager(this, advViews, itemDelImg);
            bannerAdManager.showBanners();
        }
        refreshFavoriteIcon();
        // After 500 ms the bars are hidden, the clip banner is shown and resumePlayback starts the
        // first clip, or the item when no clip is available.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                rightPanel.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                resumePlayback();
            }
        }, 500);
    }

    /**
     * Moves currentIndex to the next item, wrapping from the last item to 0. For example, with 4
     * items, index 3 becomes 4 and then 0. The title is updated to the new item.
     */
    void advanceIndex() {
        // 单曲循环 keeps the current item
        if (playMode == 1) return;
        currentIndex++;
        if (currentIndex < 0) {
            currentIndex = fileList.size() - 1;
        } else if (currentIndex == fileList.size()) {
            currentIndex = 0;
        }
        FileModel item = currentModel();
        titleText.setText(item.getName().toString());
    }

    FileModel currentModel() {
        return fileList.get(currentIndex);
    }



    /**
     * Asks SongManager for a random song and returns its video path, or "" when none is picked. An
     * empty result makes callers skip the clip and play the playlist item.
     */
    String resolveSongUrl() {
        String result = "";
        SongEntity randomSong = SongManager.getInstance().pickRandomSong(context);
        if (randomSong != null) {
            currentSong = randomSong;
            // The banner's web button is shown only when the song's pic_s value is non-empty,
            // since that value is the URL its click handler opens.
            bannerWebBtn.setVisibility(currentSong.getPic_s().length() == 0 ? View.GONE : View.VISIBLE);
            result = SongManager.getInstance().getVideoPath(context, randomSong);


        }
        return  result;
    }

    // 返回true时不开始播放
    boolean canPlayUrl(String videoUrl) {
        // Playback is allowed only when the network is up, the Wi-Fi-only setting is satisfied and
        // storage is available; then canPlay becomes false. For example, mobile data with
        // Wi-Fi-only enabled shows the Wi-Fi toast and returns true, and playItem returns without
        // starting.
        boolean canPlay = true;
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (videoUrl.startsWith("http")) {
                Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
            }

        } else if (DownloadUtils.isWifiOnlyDownload(context) && !NetworkUtil.isWifiConnected(context)) {
            Toast.makeText(context, R.string.no_wifi_tip, Toast.LENGTH_LONG).show();

        } else if (DownloadUtils.isStorageAvailable(context)) {
            canPlay = false;
        } else {
            Toast.makeText(context, R.string.no_save_work, Toast.LENGTH_LONG).show();

        }
        return canPlay;

    }

    /**
     * Plays the playlist item at currentIndex. fromStart 0 is used by the error retry and seeks to
     * the last recorded position; 1 starts a new item from its beginning. Remote sources go
     * through the proxy cache after canPlayUrl allows it; local files are played directly and
     * marked complete in the database.
     */
    private void playItem(final int fromStart) {
        cacheDone = false;
        loadProgressBar.setVisibility(View.VISIBLE);
        loadRateText.setText("0%");
        loadRateText.setVisibility(View.VISIBLE);
        downloadRateText.setVisibility(View.VISIBLE);
        bannerView.setVisibility(View.GONE);
        refreshFavoriteIcon();
        FileModel item = currentModel();
        String videoUrl = resolveSource(item);
        titleText.setText(item.getName().toString());

        if (fileList.size() > 0) {
            listAdapter.setSelectedPosition(currentIndex);
            listAdapter.notifyDataSetChanged();
            // The list is scrolled so the row above the current one is at the top, keeping the
            // current item one row down. For example, index 5 puts row 4 at the top, while index 0
            // stays at row 0.
            if (currentIndex == 0) {
                listView.setSelection(currentIndex);
            } else {
                listView.setSelection(currentIndex - 1);
            }

        }

        // The bars are shown and then a hide is posted after 1 ms, so a new item starts with the
        // controls hidden.
        showControls();
        // 隐藏控制栏
        handler.removeMessages(msgHideControls);
        handler.sendEmptyMessageDelayed(msgHideControls, 1);
        if (videoUrl.startsWith("http")) {

            //改历史数据
            FileDao.updateRecord(context, item.getUrl());

            // Stores 0 under the ischecknum key before the network checks run.
            DownloadUtils.putInt(context, 0, "ischecknum");

            // 无网络、非wifi或无法保存时不播放
            if (canPlayUrl(item.getUrl())) return;
            // Any background download of this URL is cancelled before the proxy streams it.
            DownloadService.cancelDownload(context, item.getUrl());
            String url = item.getUrl();
            // The proxy returns a local URL that caches the remote file while it plays;
            // registering this activity routes its progress to onCacheAvailable.
            HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            proxy.registerCacheListener(this, url);
            String proxyUrl = proxy.getProxyUrl(url);
            videoView.setVideoPath(proxyUrl);
            //onerror重新加载时的进度处理
            if (fromStart == 0) {
                // Walks progressHistory from newest to oldest and takes the first position above
                // 0. For example, with history [0, 12000, 15500, 0], savedPosition becomes 15500
                // and playback seeks there.
                for (int i = progressHistory.size(); i > 0; i--) {
                    if (progressHistory.get(i - 1) > 0) {
                        System.out.println("==" + progressHistory.get(i - 1));
                        savedPosition = progressHistory.get(i - 1);
                        break;
                    }
                }

                System.out.println("============onError=" + savedPosition);
                videoView.seekTo(savedPosition);
            }
        } else {

            // 数据库中没有记录时写入完成状态
            if (FileDao.exists(context, item.getUrl()) == false) {
                // A local file with no database record is written as complete: state 0, progress
                // 100 and the current time in milliseconds.
                item.setStates(0);
                item.setUpdateTime("" + new Date().getTime());
                item.setProgress(100);
                FileDao.insert(context, item);
            }

            // A local file is fully available, so dragging the seek bar is allowed over its whole
            // range.
            seekBar.setSecondaryProgress(100);
            videoView.setVideoURI(Uri.parse(videoUrl));

        }
        // Starts either source. Saving history, counting the play and preloading the next item
        // happen for every item that reaches this point.
        videoView.start();
        DownloadUtils.saveHistory(context, item);

        // Sends Umeng analytics events: a "play" event and a "purchase" event carrying fixed type
        // and play values.
        MobclickAgent.onEvent(context, "play");
        Map<String, String> value = new HashMap<String, String>();
        value.put("type", "book");
        value.put("play", "3");
        MobclickAgent.onEvent(context, "purchase", value);
        //增加播放数量
        DownloadUtils.addPlayCount(context, item);
        //预加载
        preloadNext();
    }

    /**
     * Picks the item after the current one, wrapping to 0 at the end, and queues it for download
     * only when it still resolves to a remote http(s) URL. The other computed indices are
     * overwritten and not used.
     */
    void preloadNext() {
        // For example, with 4 items and currentIndex 3, nextIndex becomes 4 and then wraps to 0.
        int nextIndex = currentIndex + 1;
        if (nextIndex < 0) {
            nextIndex = (fileList.size() - 1);
        } else if (nextIndex == fileList.size()) {
            nextIndex = 0;
        }
        int nextIndex1 = nextIndex + 1;
        int preIndex = nextIndex - 1;
        nextIndex1 = fileList.size();
        if (nextIndex1 == fileList.size()) {
            nextIndex1 = 0;
        }
        if (preIndex < 0) {
            preIndex = (fileList.size() - 1);
        }
        preIndex = fileList.size();

        // resolveSource also updates the checking flags and database records for the next item,
        // not only its URL.
        FileModel item = fileList.get(nextIndex);
        if (resolveSource(item).startsWith("http")) {
            queueDownload(nextIndex, item.getUrl(), item);
        }
    }

    /**
     * Sets the item's progress in the adapter to -1, refreshes the list, then starts
     * DownloadService for that index. Any exception, such as an index outside the adapter's items,
     * is caught and ignored, so playback goes on.
     */
    private void queueDownload(final int index, String videoUrl,
                               FileModel playFile) {
        try {
            listAdapter.items.get(index).setProgress(-1);
            listAdapter.notifyDataSetChanged();
            DownloadService.launchDownload(context, index, videoUrl, playFile);

        } catch (Exception e) {

        }

    }

    /**
     * Hides both ad layouts and the close button, and sets the first layout's background to the
     * banner_bg_gone color.
     */
    void hideAdViews() {

        itemDelImg.setVisibility(View.INVISIBLE);
        advLayout.setVisibility(View.INVISIBLE);
        advLayout1.setVisibility(View.INVISIBLE);
        advLayout.setBackgroundColor(getResources().getColor(R.color.banner_bg_gone));

    }

    /**
     * Returns the local path of the item when one is usable, otherwise the item's remote URL.
     * Along the way it updates the item's checking mark in DownloadUtils and database records.
     * Callers tell the two cases apart by the "http" prefix.
     */
    String resolveSource(FileModel item) {
        String videoUrl ="";
        videoUrl = DownloadUtils.getLocalPath(item, context);

        LogUtil.debug("=====path111======" + videoUrl);
        // An item already marked as checking has its mark removed first. It is marked again only
        // when no local path exists, in which case the remote URL is returned.
        if (DownloadUtils.isChecking(context, item)) {
            DownloadUtils.unmarkChecking(item, context);
            if (videoUrl.length() == 0) {
                videoUrl = item.getUrl();
                DownloadUtils.putInt(context, 0, "ischecknum");
                DownloadUtils.markChecking(item, context);
            }

        } else {
            // An empty local path, or one that is itself an http URL, falls back to the remote URL
            // and marks the item as checking.
            if (videoUrl.length() == 0 || videoUrl.startsWith("http")) {
                videoUrl = item.getUrl();
                DownloadUtils.putInt(context, 0, "ischecknum");
                DownloadUtils.markChecking(item, context);
            } else {
                // 数据库中没有记录时写入完成状态
                if (FileDao.exists(context, item.getUrl()) == false) {
                    // A local file with no database record is recorded as complete, the same way
                    // playItem records local files.
                    item.setStates(0);
                    item.setUpdateTime("" + new Date().getTime());
                    item.setProgress(100);
                    FileDao.insert(context, item);
                    DownloadUtils.putInt(context, 0, "ischecknum");
                }

            }

        }
        return videoUrl;
    }

    /**
     * Syncs the favorite flag and the button image with the stored favorite state of the current
     * item. The favorite click handler relies on this flag to decide between adding and removing.
     */
    void refreshFavoriteIcon() {
        FileModel item = currentModel();
        if (DownloadUtils.isFavorite(context, item)) {
            favorite = true;
            favBtn.setImageResource(R.drawable.fav_true);
        } else {
            favorite = false;
            favBtn.setImageResource(R.drawable.fav_false);
        }
    }

    void removeFavorite() {
        FileModel item = currentModel();
        DownloadUtils.removeFavorite(context, item);
    }


    /**
     * Saves the coordinates of every press and release as an "x,y" string, for example
     * "120.5,300.0", under screen_point_down or screen_point_up. The event is then passed on as
     * usual, so touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        String point, key;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下事件
                point = ev.getX() + "," + ev.getY();
                key = "screen_point_down";
                DownloadUtils.saveStringByKey(this, point, key);
                break;
            case MotionEvent.ACTION_MOVE:// 滑动事件

                break;
            case MotionEvent.ACTION_UP:// 抬起事件
                point = ev.getX() + "," + ev.getY();
                key = "screen_point_up";
                DownloadUtils.saveStringByKey(this, point, key);
                break;

        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * Wires all click, media, seek and gesture callbacks. It runs after initData, which is before
     * the delayed first playback runs.
     */
    @Override
    protected void initListeners() {
        bannerWebBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until resolveSongUrl has picked a song, because currentSong starts
                // as null.
                if (currentSong!=null){
                    //点击web播放
                    String webUrl = currentSong.getPic_s();
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("url", webUrl);
                    context.startActivity(intent);
                }

            }
        });
        bannerBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemDelImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAdViews();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("============onError=");
                // Errors are counted per item. When a different item fails, the count restarts at
                // 0 and that item is added to errorFiles.
                FileModel item = fileList.get(currentIndex);
                if (!DownloadUtils.containsFile(errorFiles, item)) {
                    errorCount = 0;
                    errorFiles.add(item);

                }
                errorCount++;
                // On the tenth failure of the same item, the retry state is cleared, its download
                // and task are removed, a toast names the cause, and onPlaybackFinished moves on.
                if (errorCount == 10) {// 连续失败10次
                    DownloadUtils.putInt(context, 0, "ischecknum");
                    progressHistory.clear();
                    errorFiles.clear();
                    errorCount = 0;
                    (!NetworkUtil.isNetworkAvailable(VideoViewPlayer.this)
                            ? Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG)
                            : Toast.makeText(context, "视频文件不完整，请重新下载该文件", Toast.LENGTH_LONG)).show();
                    // 暂停下载
                    DownloadService.cancelDownload(context, item.getUrl());
                    // 设置文件的checknum数为0
                    DownloadUtils.putInt(context, 0, "ischecknum");
                    // 删除当前任务
                    FileDao.updateRecord(context, item.getUrl());
                    FileDao.deleteTask(context,
                            DownloadManager.getInstance().findTask(item.getUrl()));
                    DownloadUtils.markChecking(item, context);
                    DownloadUtils.unmarkChecking(item, context);
                    onPlaybackFinished();
                } else {
                    // 3秒后重试播放
                    loadProgressBar.setVisibility(View.VISIBLE);
                    // Before the tenth failure, playback is retried after 3 seconds through
                    // adRetryTask, which clears adShowing and calls playItem(0). So a failing clip
                    // is also followed by the playlist item.
                    handler.postDelayed(adRetryTask, 3000);

                }

                // Returning true marks the error as handled, so the VideoView shows no error
                // dialog of its own and the completion listener is not called for it.
                return true;
            }
        });
        // Every completion, of a clip or of an item, goes to onPlaybackFinished, which decides
        // what plays next.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackFinished();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {



            @Override
            public void onPrepared(MediaPlayer mp) {
                System.out.println("==================onPrepared=");
                loadProgressBar.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                // Cancelling and then scheduling restarts the 3000 ms hide timer; the pair is used
                // this way throughout.
                cancelAutoHide();
                scheduleAutoHide();

                // During a clip, the banner first shows the clip's whole length; updateProgress
                // then counts it down.
                if (adShowing) {

                    int duration = ParseUtils.toSeconds(videoView.getDuration());
                    bannerTimeText.setText("广告还有 " + duration + " S");
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // A drag is applied only up to the cached portion. For example, with 40
                    // percent cached, a drag to 60 is ignored and a drag to 30 seeks.
                    if (seekBar.getSecondaryProgress() >= progress) {
                        final int duration = videoView.getDuration();
                        // Converts percent to milliseconds: a duration of 200000 ms and progress
                        // 30 give 60000. The int product stays in range for durations under about
                        // 21.4 million ms.
                        final int newposition = (duration * progress) / 100;
                        videoView.seekTo(newposition);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 每次操作时，停止handler循环
                progressHandler.stopProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 用户在播放进度上拖动结束后，开启handler循环
                progressHandler.startProgress();
            }
        });
        // Receives only the touches that reach onTouchEvent. Single and double taps both toggle
        // the bars.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Taps are ignored during an ad, so the controls cannot be brought up over it.
                // Controls toggle only while unlocked.
                if (adShowing) return true;

                // While locked, taps are consumed without any change to the bars.
                if (unlocked) {
                    if (controlsHidden) {
                        showControls();
                    } else {
                        hideControls();
                    }
                    // reset timer
                    cancelAutoHide();
                    scheduleAutoHide();
                }

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // the user confirmed that the first tap did not occur as part
                // of a double tap
                if (adShowing) return true;
                if (unlocked) {
                    if (!controlsShown) {
                        showControls();
                    } else {
                        hideControls();
                    }
                    // reset timer
                    cancelAutoHide();
                    scheduleAutoHide();
                }

                return true;
            }
        });
        playPauseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing records the position, and resuming seeks back to it before starting.
                // This keeps the pause point even if the view was reset in between.
                if (playing) {
                    cancelAutoHide();
                    scheduleAutoHide();
                    savedPosition = videoView.getCurrentPosition();
                    LogUtil.debug("=====positions222======" + savedPosition);
                    videoView.pause();
                    playing = false;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_play);

                } else {
                    cancelAutoHide();
                    scheduleAutoHide();
                    LogUtil.debug("=====positions111======" + savedPosition);
                    videoView.seekTo(savedPosition);
                    videoView.start();
                    playing = true;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_pause);

                }

            }

        });
        // Any change in scroll state of the playlist restarts the hide timer, so the bars stay up
        // while the user browses.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止定时任务
                cancelAutoHide();
                // 重新计时
                scheduleAutoHide();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                progressHistory.clear();
                errorFiles.clear();
                currentIndex = position;
                // Setting adShowing before resumePlayback means a clip plays first when one is
                // available. Its completion then flips adShowing and plays the chosen item.
                adShowing=true;
                resumePlayback();
            }
        });
        lockImg.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Locking hides the bars after 1 ms; unlocking shows them after 1 ms and restarts
                // the hide timer.
                if (unlocked) {
                    handler.removeMessages(msgHideControls);
                    handler.sendEmptyMessageDelayed(msgHideControls, 1);
                    unlocked = false;
                    lockImg.setImageResource(R.drawable.video_player_lock);

                } else {
                    handler.removeMessages(msgShowControls);
                    handler.sendEmptyMessageDelayed(msgShowControls, 1);
                    cancelAutoHide();
                    scheduleAutoHide();
                    unlocked = true;
                    lockImg.setImageResource(R.drawable.video_player_unlock);
                }

            }
        });
        songTypeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAutoHide();
                scheduleAutoHide();
                // Opens the mode popup below the top bar, shifted 126 pixels left of the bar's
                // right edge.
                showPopup(topBar, topBar.getWidth() - 126, 0, 0);
            }
        });

        favBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The favorite flag decides between removing and adding, and the image and stored
                // state are updated to match.
                if (favorite) {
                    Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
                    favBtn.setImageResource(R.drawable.fav_false);
                    removeFavorite();
                    favorite = false;

                } else {
                    favorite = true;
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    favBtn.setImageResource(R.drawable.fav_true);
                    FileModel item = currentModel();
                    DownloadUtils.addFavorite(context, item);

                }


            }
        });
        playListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAutoHide();
                scheduleAutoHide();
                // rightPanelShown is also read by showControls, so the playlist panel comes back
                // with the bars only if it was left open.
                if (rightPanelShown == false) {
                    rightPanelShown = true;
                    rightPanel.setVisibility(View.VISIBLE);
                } else {
                    rightPanelShown = false;
                    rightPanel.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Starts as true so the first call to resumePlayback plays a clip. It stays true while a clip
     * plays and false while a playlist item plays.
     */
    boolean adShowing = true;
    /**
     * Runs show and hide requests on the main thread, so delayed hides can be cancelled by message
     * code.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgShowControls:
                    showControls();
                    break;
                case msgHideControls:
                    hideControls();
                    break;

            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }

    });
    /**
     * Retry step posted by onError. It is removed in onPause so no retry runs while the activity
     * is paused.
     */
    Runnable adRetryTask = new Runnable() {
        @Override
        public void run() {
            adShowing = false;
            playItem(0);
        }
    };
    /**
     * Removes only a pending hide message; show messages and other callbacks stay queued.
     */
    private void cancelAutoHide() {
        handler.removeMessages(msgHideControls);
    }

    /**
     * Each call adds another hide message, so callers remove the pending one first with
     * cancelAutoHide.
     */
    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(msgHideControls, hideDelayMs);
    }

    /**
     * Starts or stops banner ad refreshing when the app broadcasts its ad resume or ad pause
     * action. Nothing happens when no banners were created.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(MyApplication.ACTION_AD_RESUME)) {
                if (bannerAdManager != null)
                    bannerAdManager.startRefresh();
            } else if (action.equals(MyApplication.ACTION_AD_PAUSE)) {
                if (bannerAdManager != null)
                    bannerAdManager.stopRefresh();
            }
        }
    }

    private void showControls() {

        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        if (rightPanelShown) {
            rightPanel.setVisibility(View.VISIBLE);
        }
        // The lock icon is hidden during a clip, so locking is possible only while a playlist item
        // plays.
        if (adShowing) {
            lockImg.setVisibility(View.GONE);
        } else {
            lockImg.setVisibility(View.VISIBLE);
        }

        controlsHidden = false;
        controlsShown = true;
    }

    private void hideControls() {
        // Dismisses the mode popup as well, so it never stays on screen without the bar it hangs
        // from.
        popupWindow.dismiss();
        bottomBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        controlsHidden = true;
        controlsShown = false;
        // The lock icon stays visible only while locked and outside an ad, so a locked screen
        // still offers the way to unlock.
        if (unlocked || adShowing) {
            lockImg.setVisibility(View.GONE);
        } else {
            lockImg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chooses what plays after a completion or after ten failures. When a song clip is available
     * adShowing is flipped, so clips and items alternate; with no clip adShowing becomes false and
     * the index advances. For example, after an item ends with a clip available, adShowing becomes
     * true, the index advances and resumePlayback plays a clip. When that clip ends, adShowing
     * becomes false and the new item plays.
     */
    void onPlaybackFinished() {
        videoView.stopPlayback();
        String videoUrl = resolveSongUrl();
        if (videoUrl.length() > 0) {
            adShowing=!adShowing;

        }else {
            adShowing = false;
            advanceIndex();
        }
        // resumePlayback calls resolveSongUrl again, so the clip that plays is a fresh random pick
        // and not the one just checked.
        if (adShowing){
            advanceIndex();
            resumePlayback();
        }else {

            progressHistory.clear();
            errorFiles.clear();
            // playMode 1 only resets the saved position; advanceIndex kept the index in that mode,
            // so the same item replays. Modes 2, 3 and 4 count finished items and close the player
            // after 3, 5 or 10.
            if (playMode == 1) {
                savedPosition = 0;
            } else if (playMode == 2) {
                // The count rises only for finished playlist items, never for clips. With mode 2,
                // the third finished item shows a toast and closes the player.
                playCount++;
                if (playCount == 3) {
                    Toast.makeText(context, "3部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                }

            } else if (playMode == 3) {
                playCount++;
                if (playCount == 5) {
                    Toast.makeText(context, "5部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                }

            } else if (playMode == 4) {
                playCount++;
                if (playCount == 10) {
                    Toast.makeText(context, "10部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                }

            } else {
                // In list loop mode the count is reset, so switching to a counting mode later
                // starts again from 0.
                playCount = 0;
            }
            // Once finish() has been called, the next item is not started.
            if (!isFinishing()) playItem(1);
        }

    }

    /**
     * Plays a random song clip in front of the current item, with the banner visible and the lock
     * icon hidden. If no clip is available, adShowing is cleared and the item plays at once.
     */
    private void resumePlayback() {
        String videoUrl = resolveSongUrl();
        if (videoUrl.length()>0){
            bannerView.setVisibility(View.VISIBLE);
            lockImg.setVisibility(View.GONE);
            // Hides the bars after 1 ms so only the banner shows over the clip.
            handler.removeMessages(msgHideControls);
            handler.sendEmptyMessageDelayed(msgHideControls, 1);
            if (fileList.size() > 0) {
                listAdapter.setSelectedPosition(currentIndex);
                listAdapter.notifyDataSetChanged();
                if (currentIndex == 0) {
                    listView.setSelection(currentIndex);
                } else {
                    listView.setSelection(currentIndex - 1);
                }

            }
            // Clips bypass the proxy cache and canPlayUrl and are played straight from their path.
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }else {
            adShowing = false;
            playItem(1);
        }

    }


    /**
     * Activity touch handling is reached only for touches that no view consumed, and those are fed
     * to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = gestureDetector.onTouchEvent(ev);
        if (consumed) {
            ev.getAction();
            return true;

        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called by the proxy cache with the stored percent of the streamed URL. The percent becomes
     * the seek bar's secondary progress and the loading label, which together limit how far the
     * user can drag.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percents) {
        seekBar.setSecondaryProgress(percents);
        Log.d("VideoViewPlayer", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percents, cacheFile, url));
        if (percents <= 100) {
            loadRateText.setText(percents + "%");
        }
        // The first report of 100 percent for an item finishes it once: the file is recorded as
        // complete, the checking mark is removed and the error retry state is cleared.
        if (percents == 100 && cacheDone == false) {
            DownloadUtils.putInt(context, 0, "ischecknum");
            cacheDone = true;
            // 文件缓存完成
            FileModel fileModel = currentModel();
            // The item read here is the one at currentIndex, so the record belongs to the item
            // currently selected.
            if (FileDao.exists(context, fileModel.getUrl()) == false) {// 数据库中没有记录时写入完成状态
                fileModel.setStates(0);
                fileModel.setProgress(100);
                fileModel.setUpdateTime("" + new Date().getTime());
                FileDao.insert(context, fileModel);

            } else {
                FileDao.updateProgress(context, fileModel.getUrl(), percents);// 已有记录时更新进度
            }
            DownloadUtils.unmarkChecking(fileModel, context);
            progressHistory.clear();
            errorFiles.clear();
            errorCount = 0;
        }
    }

    /**
     * Builds the mode popup once and gives each of the five rows its own ModeClickListener; the
     * row that was clicked decides the mode.
     */
    private void setupPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.listview_pop, null);
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modeCircleLayout = (RelativeLayout) popupView.findViewById(R.id.rel1);
        modeSingleLayout = (RelativeLayout) popupView.findViewById(R.id.rel2);
        mode3Layout = (RelativeLayout) popupView.findViewById(R.id.rel3);
        mode5Layout = (RelativeLayout) popupView.findViewById(R.id.rel4);
        mode10Layout = (RelativeLayout) popupView.findViewById(R.id.rel5);
        // 设置监听按钮
        modeCircleLayout.setOnClickListener(new ModeClickListener());
        modeSingleLayout.setOnClickListener(new ModeClickListener());
        mode3Layout.setOnClickListener(new ModeClickListener());
        mode5Layout.setOnClickListener(new ModeClickListener());
        mode10Layout.setOnClickListener(new ModeClickListener());

    }

    /**
     * Maps the clicked popup row to a playMode from 0 to 4, closes the popup and restarts the
     * finished-item count.
     */
    public class ModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            popupWindow.dismiss();
            // Changing the mode always restarts the count, so modes 2 to 4 count from the moment
            // they are picked.
            playCount = 0;
            if (v.equals(modeCircleLayout)) {
                // 列表循环
                playMode = 0;
                songTypeImg.setImageResource(R.drawable.circle_mode);
            } else if (v.equals(modeSingleLayout)) {
                // 单曲循环
                playMode = 1;
                songTypeImg.setImageResource(R.drawable.single_mode);

            } else if (v.equals(mode3Layout)) {
                // 播放3部停止-
                playMode = 2;
                songTypeImg.setImageResource(R.drawable.play3songs);

            } else if (v.equals(mode5Layout)) {
                // 播放5部停止
                playMode = 3;
                songTypeImg.setImageResource(R.drawable.play5songs);

            } else if (v.equals(mode10Layout)) {
                // 播放10部停止
                playMode = 4;
                songTypeImg.setImageResource(R.drawable.play10songs);
            }
        }

    }

    /**
     * Shows the popup below v at the given offsets, then makes it focusable and closable by
     * touching outside. The yOffset and k arguments are passed but not used beyond the call.
     */
    public void showPopup(View v, int xOffset, int yOffset, int k) {
        // 在指定视图下方显示弹窗
        LogUtil.debug("=======");
        popupWindow.showAsDropDown(v, xOffset, yOffset);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();// 刷新状态
        popupWindow.isShowing();


    }


    /**
     * Logs whether the loading bar's progress changed since the last run, then posts itself again
     * every progressCheckInterval ms until onPause removes it.
     */
    Runnable progressLogTask = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtil.debug(lastProgress == loadProgressBar.getProgress() ? "===============pb==进度条没有更新" : "===============pb.getProgress=" + loadProgressBar.getProgress());
                // The next run is posted before lastProgress is updated, so the comparison always
                // uses the previous run's value.
                handler.postDelayed(progressLogTask, progressCheckInterval);
                lastProgress = loadProgressBar.getProgress();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Number of consecutive failures of the item last added to errorFiles; it triggers the give-up
     * path at 10.
     */
    int errorCount = 0;
    /**
     * Items that failed since the last reset; it decides whether an error starts a new count.
     */
    List<FileModel> errorFiles = new ArrayList<>();
    /**
     * Every position sampled by updateProgress every 500 ms. playItem(0) resumes from its last
     * positive entry, and it is cleared whenever a new item or clip is chosen.
     */
    List<Integer> progressHistory = new ArrayList<>();
    private final VideoViewPlayer.ProgressHandler progressHandler = new VideoViewPlayer.ProgressHandler();
    boolean flagS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        // context is set before initData, whose toasts, adapter and DownloadUtils calls all use
        // it.
        context = this;

        // Asks for phone state and storage permissions. A refusal only shows a toast asking the
        // user to enable them in settings; playback setup continues either way.
        new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) {
                        if (!granted) {
                            showToast("在设置中打开应用权限");
                        }
                    }
                });
        // Registers the ad pause and resume receiver here; onDestroy unregisters it.
        actionReceiver = new ActionReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(MyApplication.ACTION_AD_RESUME);
        intentfilter.addAction(MyApplication.ACTION_AD_PAUSE);
        this.registerReceiver(actionReceiver, intentfilter);
        // The order matters: views are found first, then data uses them, then listeners are
        // attached to the views.
        initViews();
        initData();
        initListeners();

    }

    /**
     * Hides banners and dismisses the popup, stops playback, and detaches this activity from the
     * proxy cache and the broadcast receiver.
     */
    @Override
    public void onDestroy() {
        if (bannerAdManager != null) {
            bannerAdManager.hideBanners();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        videoView.stopPlayback();
        //清除监听器
        HttpProxyCacheServer proxy = MyApplication.getProxy(this);
        // Unregistering keeps the long-lived proxy from calling back into a destroyed activity.
        proxy.unregisterCacheListener(this);
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Saves the position, stops the progress loop and removes the log task and any pending error
     * retry, so nothing drives playback while paused.
     */
    @Override
    public void onPause() {
        System.out.println("==========onPause==");
        savedPosition = videoView.getCurrentPosition();
        handler.removeCallbacks(progressLogTask);
        // Removing adRetryTask stops an error retry from starting playback in the background.
        handler.removeCallbacks(adRetryTask);
        super.onPause();
        // stop progress handler
        progressHandler.stopProgress();
    }

    /**
     * Seeks to the position saved in onPause and restarts playback only when the user had not
     * paused it, then restarts the progress loop.
     */
    @Override
    public void onResume() {
        if (playing) {
            videoView.seekTo(savedPosition);
            videoView.start();
            cancelAutoHide();
            scheduleAutoHide();
        }

        super.onResume();
        // start progress handler
        progressHandler.startProgress();

    }

    /**
     * Runs updateProgress every 500 ms on the main thread. startProgress sends message 0 at once;
     * stopProgress removes the pending message, which ends the loop.
     */
    private final class ProgressHandler extends Handler {
        public void startProgress() {
            sendEmptyMessage(0);
        }

        public void stopProgress() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            // Each run posts the next one, so the loop continues until stopProgress removes it.
            // The seek bar listener stops it during a drag so the bar is not reset under the
            // user's finger.
            sendEmptyMessageDelayed(0, 500);
        }

    }

    /**
     * Refreshes the seek bar percent and the time labels, records the current position for error
     * recovery, and counts down the clip banner while a clip plays.
     */
    private void updateProgress() {
        final int currentPosition = videoView.getCurrentPosition(); // 当前进度

        final int duration = videoView.getDuration(); // 总时间

        // For example, a position of 45000 ms in a 180000 ms video gives 25 percent.
        final int progress = currentPosition * 100 / videoView.getDuration();

        seekBar.setProgress(progress);
        totalTimeText.setText(ParseUtils.formatTime(duration));
        currentTimeText.setText(ParseUtils.formatTime(currentPosition));
        progressHistory.add(currentPosition);

        if (adShowing) {

            // The countdown is total seconds minus elapsed seconds, both from
            // ParseUtils.toSeconds. For example, 30 and 12 show 18.
            int total = ParseUtils.toSeconds(duration);

            int current = ParseUtils.toSeconds(currentPosition);
            int timeLeft = total - current;
            bannerTimeText.setText("广告还有 " + timeLeft + " S");
        }

    }


}
