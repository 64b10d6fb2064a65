/*
 * A fragment that shows the locally stored song list, with a header that holds a looping image
 * banner and two category tiles. It also tracks per-row download progress and polls a stored
 * status to learn when the song data service has finished. onActivityCreated calls setupList
 * before setupBanner, because setupList creates the header view that setupBanner fills. While
 * resumed, refreshTask reads the "main_data" value every refreshInterval milliseconds and posts it
 * to handler, which reloads the list or shows the failure and retry row. DownloadReceiver is
 * registered only between onResume and onPause; it applies download broadcasts to fileModels and
 * to whichever row views are on screen.
 */
package com.drabedex.android.erge.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.erge.CommonWebActivity;
import com.drabedex.android.erge.SongSingleListActivity;
import com.drabedex.android.erge.banner.BannerViewHolder;
import com.drabedex.android.erge.banner.BannerViewHolderCreator;
import com.drabedex.android.erge.banner.ConvenientBanner;
import com.drabedex.android.erge.banner.OnBannerItemClickListener;
import com.drabedex.android.erge.common.CategoryConfig;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.common.PermissionRationaleDialog;
import com.drabedex.android.erge.common.AdConfig;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsEnglish.proguard.NativeAdListAdapter;
import com.drabedex.android.songsEnglish.proguard.FileItemListener;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.DividerDecoration;
import com.drabedex.android.songsEnglish.proguard.BaseFileAdapter;
import com.drabedex.android.songsEnglish.proguard.ItemHolder;
import com.drabedex.android.songsgroup2.R;
import com.yanzhenjie.permission.b;
import com.yanzhenjie.permission.g;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Most fields are set in onActivityCreated, and banner and bannerView are set when setupList and
 * setupBanner run; songs holds the local songs, and fileModels holds the adapter's rows with ad
 * placeholders mixed in.
 */
public class FragmentPage4 extends Fragment {
    View rootView;

    LinearLayout noTextLayout;
    TextView downloadNameText, resetDownloadText;
    RecyclerView recyclerView;
    List<SongEntity> songs;
    List<FileModel> fileModels;
    List<String> picUrls;
    View bannerView;
    ConvenientBanner banner;
    /**
     * Set to true once handler sees status 3. After that refreshTask keeps rescheduling itself but
     * stops posting statuses.
     */
    boolean dataLoaded;
    NativeAdListAdapter adapter;
    Context context;
    LinearLayoutManager layoutManager;
    private DownloadReceiver receiver;
    private FrameLayout touchLayout;
    /**
     * Polling period in milliseconds, used both for the first post in onResume and for each
     * repeat.
     */
    int refreshInterval = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the hosting activity is kept in context for
        // the later calls that need one.
        rootView = inflater.inflate(R.layout.fragment_1, null);
        context = getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        touchLayout = (FrameLayout) rootView.findViewById(R.id.fl_touch);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        noTextLayout = (LinearLayout) rootView.findViewById(R.id.no_txt_lin);
        downloadNameText = (TextView) rootView.findViewById(R.id.user_download_name_text);
        resetDownloadText = (TextView) rootView.findViewById(R.id.reset_download);
        noTextLayout.setVisibility(View.VISIBLE);

        //init data
        songs = new ArrayList<>();
        fileModels = new ArrayList<>();
        picUrls = new ArrayList<>();

        // The empty-state layout starts hidden here; setupList shows it again if no local songs
        // are found.
        noTextLayout.setVisibility(View.GONE);
        // setupList must come first: it assigns bannerView through addHeaderView, and setupBanner
        // reads views from bannerView.
        setupList();
        setupBanner();

        // The device report is posted 300 ms after view setup, on a Handler bound to the calling
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.reportDeviceInfo(context);
            }
        }, 300);

        // The retry text is shown only by the failure branch of handler. Tapping it restarts
        // ServiceSongData and swaps in the loading text, and refreshTask, which still runs because
        // dataLoaded is false, then picks up the new status.
        resetDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDownloadText.setVisibility(View.GONE);
                downloadNameText.setText("儿歌加载中...");
                getActivity().startService(new Intent(getActivity(), ServiceSongData.class));
            }
        });
    }

    /**
     * Self-rescheduling poll. It posts itself again before doing its work, so the loop continues
     * until onPause removes it.
     */
    Runnable refreshTask = new Runnable() {
        public void run() {
            handler.postDelayed(this, refreshInterval);
            //循环检查是否启动
            if (!dataLoaded) {
                // The stored status goes straight into handler as the message code: 3 means the
                // data is ready, 1 or 2 means it failed, and any other value is treated as still
                // loading.
                int status = DownloadUtils.getInt(context, "main_data");
                handler.sendEmptyMessage(status);
            }
        }
    };

    /**
     * Reloads the songs and then asks handler, through code 4, to refresh the adapter. It does
     * nothing until setupList has created the adapter.
     */
    Runnable loadTask = new Runnable() {
        public void run() {
            if (adapter != null) {
                loadSongs();
                handler.sendEmptyMessage(4);
            }
        }
    };

    /**
     * Codes come from refreshTask (stored status) and loadTask (4). Each branch only toggles the
     * empty-state views and refreshes the list; it does not reschedule anything.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == 4) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (code == 3) {
                Log.e("===tag===","========data==3=====");
                try {
                    // dataLoaded is set first so that later polls stop posting. If any step
                    // throws, the exception is swallowed and the remaining steps in this branch
                    // are skipped.
                    dataLoaded = true;
                    noTextLayout.setVisibility(View.GONE);
                    loadSongs();
                    adapter.notifyDataSetChanged();
                    setupBanner();
                } catch (Exception e) {
                }
            } else if (code == 2 || code == 1) { //数据下载失败状态
                // On failure the error row appears only when there are no songs with states = 3.
                // If earlier data is already stored, the current list stays on screen.
                noTextLayout.setVisibility(View.GONE);
                List<SongEntity> downloadingList = FileDao.querySongs(getActivity(), "states = 3");
                if (downloadingList.size() == 0) {
                    noTextLayout.setVisibility(View.VISIBLE);
                    downloadNameText.setText("儿歌加载失败...");
                    resetDownloadText.setVisibility(View.VISIBLE);
                }
            } else {
                noTextLayout.setVisibility(View.VISIBLE);
                System.out.println("========加载中=======");
            }
        }
    };

    /**
     * Builds one waiting row per song. Fileid and conid both take the song's conid, and progress
     * is copied from a matching download record.
     */
    List<FileModel> toFileModels(List<SongEntity> items) {
        List<FileModel> fileModels = new ArrayList<>();
        for (SongEntity song : items) {
            FileModel model = new FileModel();
            model.setFileid(song.getConid());
            model.setCatid(song.getCatid());
            model.setCatName(song.getCatName());
            model.setConid(song.getConid());
            model.setImg(song.getPic_s());
            model.setIsPaused(0);
            model.setName(song.getTitle());

            // Progress stays 0 unless a download row with states = 0 has exactly this song's play
            // url; if several rows match, only the first is used.
            int progress = 0;
            // quotes are doubled so the url stays a single SQL string literal
            List<FileModel> downloads = FileDao.queryFiles(getActivity(),
                    " states = 0 and url = '" + String.valueOf(song.getPlayurl()).replace("'", "''") + "' ");
            if (downloads != null && downloads.size() > 0) {
                progress = downloads.get(0).getProgress();
            }

            model.setProgress(progress);
            // Update time is the current epoch milliseconds written as a decimal string.
            model.setUpdateTime(new Date().getTime() + "");
            model.setUrl(song.getPlayurl());

            model.setDownloadPerSize("");
            model.setStatus(FileModel.STATUS_WAITING);
            fileModels.add(model);
        }
        return fileModels;
    }

    /**
     * Fills the header in two parts: banner pages from the songs in the banner category, then two
     * news tiles whose targets are category ids stored in the news songs' play urls. Each call
     * rebinds every view from a new query.
     */
    void setupBanner() {
        banner = (ConvenientBanner) bannerView.findViewById(R.id.convenientBanner);
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Height keeps a 268:720 ratio to the screen width plus one pixel. For example, a 1080 px
        // wide screen gives 1080 * 268 / 720 = 402, so the height is 403.
        banner.setMinimumHeight((int) (screenWidth * 268 / 720 + 1));
        banner.setCanLoop(true);

        // Only songs with states = 2 in the configured banner category become pages, one picture
        // each, in query order. catSongs stays final so the click listener can map a page index
        // back to its song.
        final List<SongEntity> catSongs = FileDao.querySongs(getActivity(),
                " states = 2 and catid = " + CategoryConfig.config.bannerCatId + " ");

        int count = catSongs.size();
        picUrls.clear();
        for (int i = 0; i < count; i++) {
            picUrls.add(catSongs.get(i).getPic_s());
        }
        //设置Banner
        banner.setPages(new BannerViewHolderCreator() {
            @Override
            public Object createViewHolder() {
                return newViewHolder();
            }

            public BannerViewHolder newViewHolder() {
                return new BannerViewHolder();
            }
        }, picUrls).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The song's playurl field holds a type code, not a link: "4" plays a song, "3"
                // opens a category list, and "2" opens playurl_h in the web activity. Any other
                // value does nothing.
                SongEntity item = catSongs.get(index);
                LogUtil.debug("===FragmentPage1===getPlayurl_h===" + item.getPlayurl_h());
                String playType = item.getPlayurl();
                if ("4".equals(playType)) { //播放音乐
                    String playurl = item.getPlayurl_h();
                    // For type 4, playurl_h must hold a numeric content id. A null or non-numeric
                    // value makes parseId return null, and the tap is ignored.
                    Long conid = parseId(playurl);
                    if (conid == null) {
                        return;
                    }
                    List<SongEntity> groupSongs = FileDao.querySongs(getActivity(),
                            " states = 0 and conid = " + conid);
                    if (groupSongs.size() > 0) {
                        SongEntity song = groupSongs.get(0);
                        // Plays the whole category of the found song, starting at that song's
                        // place in the list. For example, if the song is third among the
                        // category's songs with states = 0, playback starts at index 2.
                        List<SongEntity> playItems = FileDao.querySongs(getActivity(),
                                " catid = " + song.getCatid() + " and states = 0 ");
                        if (playItems != null && playItems.size() > 0) {
                            int position = findPosition(playItems, song);
                            DownloadUtils.playPlaylist(toFileModels(playItems), getActivity(), position);
                        }
                    }
                }else if ("3".equals(playType)){
                    String playurl = item.getPlayurl_h();
                    // For type 3, playurl_h holds a category id. The title and image for the list
                    // screen come from the first matching age entity with states = 0.
                    Long groupCatId = parseId(playurl);
                    if (groupCatId == null) {
                        return;
                    }
                    List<AgeEntity> groups = FileDao.queryAgeEntities(getActivity(),
                            " states = 0 and catid = " + groupCatId);
                    if (groups.size() > 0) {
                        String title = groups.get(0).getCatname();
                        String img = groups.get(0).getCatpic();
                        // The id parseId read; a category's id is an int.
                        int catid = groupCatId.intValue();
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("img", img);
                        intent.putExtra("catid", catid);
                        startActivity(intent);
                    }
                }else if ("2".equals(playType)) {
                    String url = item.getPlayurl_h();
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        });


        // The news tiles need at least two songs in the news category. Each song's playurl is
        // parsed as a category id, and both categories must exist with states = 0, or the tiles
        // are left as they are.
        final List<SongEntity> catSongs1 = FileDao.querySongs(getActivity(),
                " states = 2 and catid = " + CategoryConfig.config.newsCatId + " ");

        Long newsCatId = catSongs1.size() > 1 ? parseId(catSongs1.get(0).getPlayurl()) : null;
        Long newsCatId1 = catSongs1.size() > 1 ? parseId(catSongs1.get(1).getPlayurl()) : null;
        if (newsCatId != null && newsCatId1 != null) {
            List<AgeEntity> groups = FileDao.queryAgeEntities(getActivity(),
                    " states = 0 and catid = " + newsCatId);
            List<AgeEntity> groups1 = FileDao.queryAgeEntities(getActivity(),
                    " states = 0 and catid = " + newsCatId1);
            if (groups.size() > 0 && groups1.size() > 0) {
                AgeEntity group = groups.get(0);
                AgeEntity group1 = groups1.get(0);

                final String catpic = group.getCatpic();
                final String catpic1 = group1.getCatpic();

                ImageView newView = (ImageView) bannerView.findViewById(R.id.news_pic);

                // An empty picture string shows the local placeholder drawable instead of going to
                // the loader.
                if (catpic.length() == 0) {
                    newView.setImageResource(R.drawable.item_loading1);
                } else {
                    ImageLoader.loadImage(context, newView, catpic, R.drawable.item_loading, R.drawable.item_loading);
                }
                // Each tile is half the height of a 480:270 frame at full screen width. At 1080 px
                // that is 1080 * 270 / 480 / 2 = 303.75, which becomes 303 px.
                int newspicHeight = (int) (screenWidth * 270 / 480 / 2);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newspicHeight);
                newView.setLayoutParams(params);

                ImageView newView1 = (ImageView) bannerView.findViewById(R.id.news_pic1);
                // Both tiles share one LayoutParams instance, so they always get the same size.
                newView1.setLayoutParams(params);

                if (catpic1.length() == 0) {
                    newView1.setImageResource(R.drawable.item_loading1);
                } else {
                    ImageLoader.loadImage(context, newView1, catpic1, R.drawable.item_loading, R.drawable.item_loading);
                }

                final String catname = group.getCatname();
                final String catname1 = group1.getCatname();

                final int catid = group.getCatid();
                final int catid1 = group1.getCatid();

                TextView title = (TextView) bannerView.findViewById(R.id.news_title);
                title.setText(catname);

                TextView title1 = (TextView) bannerView.findViewById(R.id.news_title1);
                title1.setText(catname1);

                TextView info = (TextView) bannerView.findViewById(R.id.down_ok);
                info.setText(group.getIntroduction());

                TextView info1 = (TextView) bannerView.findViewById(R.id.down_ok1);
                info1.setText(group1.getIntroduction());

                // Each tile opens the single-list screen with its own category's title, picture
                // and id, which are captured as finals above.
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", catname);
                        intent.putExtra("img", catpic);
                        intent.putExtra("catid", catid);
                        startActivity(intent);
                    }
                });

                newView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", catname1);
                        intent.putExtra("img", catpic1);
                        intent.putExtra("catid", catid1);
                        startActivity(intent);
                    }
                });
            }
        }
    }


    /**
     * Handles two local broadcasts. A progress broadcast updates the matching row model and, if
     * that row is on screen, its views. An alert broadcast asks the user before relaunching a
     * download.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.drabedex.android.songsbedtimestory:action_download_broad_cast")) {
                // Both the position and the model must be present. A missing position extra reads
                // as -1, and the broadcast is then ignored.
                int position = intent.getIntExtra("extra_position", -1);
                FileModel model = (FileModel) intent.getSerializableExtra("extra_app_info");
                if (model != null && position != -1) {
                    // Rows are matched by url, not by the broadcast position, so every row with
                    // the same url gets the update. Rows whose views are off screen get a null
                    // holder and only their model changes.
                    int size = fileModels.size();
                    for (int i = 0; i < size; i++) {
                        try {
                            FileModel app = fileModels.get(i);
                            ItemHolder holder = getViewHolderAt(i);
                            // Ad placeholder rows have no url. Any exception in one row, including
                            // from a missing url, is caught, and the loop goes on to the next row.
                            if (model.getUrl().equals(app.getUrl())) {
                                switch (model.getStatus()) {
                                    case FileModel.STATUS_CONNECTING:
                                        app.setStatus(FileModel.STATUS_CONNECTING);

                                        if (holder != null) {
                                            holder.setViewVisibility(R.id.down_img, View.GONE);
                                            holder.setViewVisibility(R.id.numbercircleprogress_bar, View.GONE);
                                            TextView down = (TextView) holder.findView(R.id.down_ok);

                                            down.setVisibility(View.VISIBLE);
                                            down.setText("等待");
                                        }
                                        break;
                                    case FileModel.STATUS_DOWNLOADING:
                                        app.setStatus(FileModel.STATUS_DOWNLOADING);
                                        app.setProgress(model.getProgress());
                                        app.setDownloadPerSize(model.getDownloadPerSize());

                                        if (holder != null) {
                                            holder.setViewVisibility(R.id.down_img, View.GONE);
                                            holder.setViewVisibility(R.id.down_ok, View.GONE);
                                            DonutProgress down = (DonutProgress) holder.findView(R.id.numbercircleprogress_bar);
                                            down.setVisibility(View.VISIBLE);

                                            down.setProgress(app.getProgress());
                                        }

                                        break;
                                    // A pause only records the status; the row's views keep
                                    // whatever they last showed.
                                    case FileModel.STATUS_PAUSED:
                                        app.setStatus(FileModel.STATUS_PAUSED);
                                        break;
                                    case FileModel.STATUS_COMPLETE:
                                        app.setStatus(FileModel.STATUS_COMPLETE);
                                        app.setProgress(model.getProgress());
                                        app.setDownloadPerSize(model.getDownloadPerSize());

                                        if (holder != null) {
                                            holder.setViewVisibility(R.id.down_img, View.GONE);
                                            holder.setViewVisibility(R.id.numbercircleprogress_bar, View.GONE);
                                            TextView down = (TextView) holder.findView(R.id.down_ok);

                                            down.setVisibility(View.VISIBLE);
                                            down.setText("已下载");
                                        }

                                        break;
                                    case FileModel.STATUS_DOWNLOAD_ERROR:
                                        app.setStatus(FileModel.STATUS_DOWNLOAD_ERROR);
                                        app.setDownloadPerSize("");

                                        if (holder != null) {
                                            holder.setViewVisibility(R.id.down_img, View.GONE);
                                            holder.setViewVisibility(R.id.numbercircleprogress_bar, View.GONE);
                                            TextView down = (TextView) holder.findView(R.id.down_ok);
                                            down.setVisibility(View.VISIBLE);

                                            down.setText("错误");
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (action.equals("com.drabedex.android.songsbedtimestory:action_alert_show")) {
                // The tag is the url of the download waiting for approval. The dialog asks whether
                // to allow downloading over 2G/3G/4G networks.
                final String alertTag = intent.getStringExtra("extra_tag");
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.box_pop);
                TextView letDownloadText = (TextView) dialog.getWindow().findViewById(R.id.txt_2);
                letDownloadText.setText("是否开启2G/3G/4G网络下载");
                dialog.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After DownloadUtils.clearListDownloading runs, each row whose url equals
                        // the tag is relaunched, with its list index passed as the download
                        // position.
                        DownloadUtils.clearListDownloading(getActivity());
                        try {
                            int size = fileModels.size();
                            for (int i = 0; i < size; i++) {
                                // Ad placeholders have no url and match no tag.
                                FileModel m = fileModels.get(i);
                                if (alertTag.equals(m.getUrl())) {
                                    DownloadService.launchDownload(getActivity(), i, m.getUrl(), m);
                                }
                            }
                        } catch (Exception e1) {
                        }
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Turns a stored string into an id. Whitespace is trimmed first, so " 42 " gives 42. Null or
     * non-numeric text gives null, and callers then skip their action.
     */
    private static Long parseId(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the index of the last entry whose conid matches song's, compared with ==. If nothing
     * matches it returns 0, so playback starts at the first item.
     */
    private int findPosition(List<SongEntity> playItems, SongEntity song) {
        int position = 0;
        int size = playItems.size();
        for (int i = 0; i < size; i++) {
            if (playItems.get(i).getConid() == song.getConid()) {
                position = i;
            }
        }
        return position;
    }

    private ItemHolder getViewHolderAt(int position) {
        // The list position is converted to an offset from the first visible row, and the child
        // index used below is one more than that offset.
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int index = position - startPosition;
        ItemHolder holder = null;
        // Rows above or below the visible ones have no attached view, so they yield null and
        // callers only update the model, not the UI.
        if (index >= 0) {
            View itemView = recyclerView.getChildAt(index + 1);
            if (itemView != null && recyclerView.getChildViewHolder(itemView) != null) {
                holder = (ItemHolder) recyclerView.getChildViewHolder(itemView);
            }
        }
        return holder;
    }

    /**
     * Marks the row as waiting on screen when it is visible, then sets the adapter item's progress
     * to -1 before handing the download to DownloadService with the given position.
     */
    private void startDownload(final int position, final String downloadUrl, FileModel model) {
        ItemHolder holder = getViewHolderAt(position);
        if (holder != null) {
            holder.setViewVisibility(R.id.down_img, View.GONE);
            holder.setViewVisibility(R.id.numbercircleprogress_bar, View.GONE);
            TextView down = (TextView) holder.findView(R.id.down_ok);

            down.setVisibility(View.VISIBLE);
            down.setText("等待");
        }

        FileModel m = adapter.getItem(position);
        m.setProgress(-1);
        DownloadService.launchDownload(getActivity(), position, downloadUrl, model);
    }


    /**
     * A new receiver is created on each onResume. Registration through LocalBroadcastManager means
     * only broadcasts sent inside this app process reach it.
     */
    private void registerDownloadReceiver() {
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
        intentFilter.addAction("com.drabedex.android.songsbedtimestory:action_alert_show");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Called from onPause, so each registration from onResume is paired with one unregister.
     */
    private void unregisterDownloadReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }


    /**
     * Rebuilds songs and fileModels from the songs with states = 3. If that query is empty, both
     * lists keep their old contents. Callers must refresh the adapter afterwards.
     */
    void loadSongs() {
        List<SongEntity> items = FileDao.querySongs(getActivity(), "states = 3");
        if (items != null && items.size() > 0) {
            songs.clear();
            fileModels.clear();

            // Only the stored songs that DownloadUtils.findLocalSongs returns are kept, so songs
            // can end up shorter than the query result.
            songs.addAll(DownloadUtils.findLocalSongs(getActivity(), items));

            if (songs != null && songs.size() > 0) {
                fileModels.addAll(toFileModels(songs));
            }

            // Ad placeholders are added only if any of ad slots 0, 1 or 2 is enabled; otherwise
            // fileModels stays a plain song list.
            List<FileModel> appListNew = new ArrayList<>();
            if (AdConfig.getInstance().isAdEnabledForSlot(getActivity(), 0)
                    || AdConfig.getInstance().isAdEnabledForSlot(getActivity(), 1)
                    || AdConfig.getInstance().isAdEnabledForSlot(getActivity(), 2)) {
                int count = fileModels.size();
                for (int i = 0; i < (count); i++) {
                    FileModel app = new FileModel();
                    // A placeholder goes before song index 3 and before every sixth song after it.
                    // With 10 songs, ads land before songs 3 and 9, which makes 12 rows.
                    if (i == 3 || (i > 3 && (i - 3) % 6 == 0)) {
                        app.setSongAd(1);
                        appListNew.add(app);
                    }

                    // setBh records the song's index before ads were inserted, and setSongAd(0)
                    // marks the row as a real song.
                    app = fileModels.get(i);
                    app.setBh(i);
                    app.setSongAd(0);
                    appListNew.add(app);
                }
                fileModels.clear();
                fileModels.addAll(appListNew);
            }
        }
    }

    /**
     * Loads the songs, then builds the adapter on fileModels, adds the banner header and wires the
     * row tap and download-tap listeners. It must run after the views are bound in
     * onActivityCreated.
     */
    public void setupList() {
        loadSongs();
        if (songs.size() == 0) {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            // With no local songs, the empty-state layout is shown and FileDao.resetCache is
            // called.
            noTextLayout.setVisibility(View.VISIBLE);
            FileDao.resetCache(getActivity());
        }

        layoutManager = new LinearLayoutManager(context);
        adapter = new NativeAdListAdapter(getActivity(), fileModels, R.layout.item_choice, R.layout.item_choice_ad);
        recyclerView.setAdapter(adapter);
        // The header's root view is kept in bannerView. setupBanner and the handler's reload look
        // up the banner and tile views inside it.
        bannerView = adapter.addHeaderView(R.layout.viewpage_layout_banner);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(new BaseFileAdapter.OnItemClickListener<FileModel>() {
            @Override
            public void onItemClick(View view, int viewType, int currentPosition, FileModel item) {
                // Taps on ad rows are ignored. For a song, the ads are stripped so the playlist
                // index matches the song-only list.
                if (item.getSongAd() == 0) {
                    List<FileModel> appListNew = new ArrayList<>();
                    appListNew.addAll(fileModels);

                    Iterator<FileModel> iterator = appListNew.iterator();
                    while (iterator.hasNext()) {
                        FileModel appNew = iterator.next();
                        if (appNew.getSongAd() != 0) {
                            iterator.remove();
                        }
                    }
                    // The tapped song is found again by fileid in the filtered list. For example,
                    // a song at adapter position 5, after one ad, becomes index 4. If no fileid
                    // matches, the adapter position is used unchanged.
                    int size = appListNew.size();
                    for (int i = 0; i < size; i++) {
                        FileModel appNew = appListNew.get(i);
                        if (appNew.getFileid() == item.getFileid()) {
                            currentPosition = i;
                        }
                    }

                    DownloadUtils.playPlaylist(appListNew, context, currentPosition);//播放所有
                }
            }
        });

        adapter.setClickListener(new FileItemListener<FileModel>() {
            @Override
            public void onItemClick(View v, final int position, final FileModel data) {
                //权限
                b.a(FragmentPage4.this.getActivity())
                        .a()
                        .a(com.yanzhenjie.permission.d.a.i)
                        .a(new PermissionRationaleDialog())
                        .a(new com.yanzhenjie.permission.a<List<String>>() {
                            @Override
                            public void a(List<String> permissions) {
                                // The first callback registered on the chain starts the download
                                // for the tapped row.
                                startDownload(position, data.getUrl(), data);
                            }
                        })
                        .b(new com.yanzhenjie.permission.a<List<String>>() {
                            @Override
                            public void a(@NonNull List<String> permissions) {
                                // The second callback shows the settings dialog only when the
                                // check on the given permissions passes.
                                if (com.yanzhenjie.permission.b.a(getActivity(), permissions)) {
                                    showPermissionDialog(getActivity(), permissions);
                                }
                            }
                        })
                        .f_();
            }
        });

        recyclerView.addItemDecoration(new DividerDecoration(
                getResources().getColor(R.color.common_divider_narrow), 1, 0, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Shows a dialog that cannot be cancelled, naming the listed permissions with one per line.
     * The positive button runs the library chain, which shows a toast in its callback; the
     * negative button only closes the dialog.
     */
    public void showPermissionDialog(final Context context, List<String> permissions) {
        List<String> permissionNames = com.yanzhenjie.permission.d.a(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", permissionNames));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.yanzhenjie.permission.b.a(getActivity())
                                .a()
                                .a()
                                .a(new g.a() {
                                    @Override
                                    public void a() {
                                        Toast.makeText(getActivity(), R.string.message_setting_comeback, Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .b();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (banner != null) {
            banner.stopTurning();
        }

        // Stops polling and broadcast delivery while the fragment is not in front. onResume
        // restarts both.
        handler.removeCallbacks(refreshTask);
        unregisterDownloadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (banner != null) {
            banner.startTurning(5000L);
        }

        // The first poll runs one interval after resuming, not immediately.
        handler.postDelayed(refreshTask, refreshInterval);
        registerDownloadReceiver();
    }

    /**
     * Lets the adapter release whatever it holds once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }
}
