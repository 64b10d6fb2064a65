/*
 * Robolectric tests drive MainActivity's home page: the synced song rows, the news header,
 * download icons and their status texts, banner clicks by type, the reload after a failed sync,
 * and ad rows beside download broadcasts and the mobile-data alert. openMain calls
 * TestSupport.server(), builds the activity and caches its RecyclerView in list. openMainAndSync
 * also starts ServiceSongData and waits for song rows. rowTitle and nextStarted read that list and
 * Robolectric's queue of started activities. Song URLs are built on TestSupport.BASE, and song is
 * public so other tests can build the same entities.
 */
package com.drabedex.android.erge.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.drabedex.android.erge.CommonWebActivity;
import com.drabedex.android.erge.MainActivity;
import com.drabedex.android.erge.SongSingleListActivity;
import com.drabedex.android.erge.TestSupport;
import com.drabedex.android.erge.VideoViewPlayer;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentPage4Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that adRowsBroadcastsAndAlert can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Child 0 is not a song row: song titles are read from child 1 on, so the waits use counts
     * above 1.
     */
    private RecyclerView list;

    /** A song as the sync stores it; its video is the server's song(conid % 10).mp4. */
    public static SongEntity song(int catid, int conid, String title, String star, int states) {
        SongEntity s = new SongEntity();
        s.setCatid(catid);
        s.setConid(conid);
        s.setTitle(title);
        s.setStar(star);
        s.setStates(states);
        // Worked example: conid 81101 gives 81101 % 10 = 1, so the URL is BASE +
        // "files/song1.mp4". Conids with the same last digit share a URL, so the ten home songs
        // use 81000 to 81009.
        s.setPlayurl(TestSupport.BASE + "files/song" + (conid % 10) + ".mp4");
        return s;
    }

    private void openMain() throws Exception {
        TestSupport.server();
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycle_view);
    }

    /** The sync as the app starts it, then the home page polling its result. */
    private void openMainAndSync() throws Exception {
        openMain();
        activity.startService(new Intent(activity, ServiceSongData.class));
        // pump returns whether the condition held before the limit, so a sync that never fills the
        // list fails here.
        assertTrue(TestSupport.pump(() -> list.getChildCount() > 1, 10000));
    }

    private String rowTitle(int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.news_title)).getText().toString();
    }

    private Intent nextStarted(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next start. If nothing was started, the intent is null and the call throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeListShowsTheSyncedSongsAndDownloads() throws Exception {
        openMainAndSync();
        // There are four children: the one ahead of the songs and three song rows.
        assertEquals(4, list.getChildCount());
        assertEquals("Row Row Row Your Boat", rowTitle(1));
        // the news header names categories 811 and 812 and opens them
        assertEquals("Nursery Rhymes", ((TextView) activity.findViewById(R.id.news_title)).getText());
        assertEquals("Animal Songs", ((TextView) activity.findViewById(R.id.news_title1)).getText());
        activity.findViewById(R.id.news_pic1).performClick();
        // Reading with a default of 0 makes a missing catid extra fail the check.
        assertEquals(812, nextStarted(SongSingleListActivity.class).getIntExtra("catid", 0));
        // the download icon asks for storage, then queues the download; the row follows it
        View row = list.getChildAt(1);
        TextView status = row.findViewById(R.id.down_ok);
        DownloadUtils.clearListDownloading(app);
        row.findViewById(R.id.down_img).performClick();
        // Without storage permission, the click starts no service and only brings up the dialog.
        assertEquals(null, shadowOf(app).getNextStartedService());
        // The permissions are granted before the dialog's positive button is pressed, so that
        // click can go on to queue the download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper, so the row's status text is updated before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The status is 等待 (waiting) first, then 已下载 (downloaded) once the download finishes.
        assertEquals("等待", status.getText());
        assertTrue(TestSupport.pump(() -> "已下载".equals(status.getText()), 10000));
        // the downloading page, selected once the next download has begun, lists it and follows it
        list.getChildAt(2).findViewById(R.id.down_img).performClick();
        // Robolectric only records service starts, so the download of the second row is run here.
        TestSupport.runStartedServices();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        // The fragment's tag is its class's simple name.
        ListView downloading = activity.getSupportFragmentManager().findFragmentByTag("FragmentPageDownload").getView().findViewById(R.id.listview);
        assertEquals(1, downloading.getAdapter().getCount());
        assertTrue(TestSupport.pump(() -> downloading.getChildCount() == 1
                && "已下载".equals(((TextView) downloading.getChildAt(0).findViewById(R.id.down_ok)).getText()), 10000));
        // The stored record of the finished download reads a progress of 100.
        assertEquals(100, FileDao.queryFiles(app, "states = 0").get(0).getProgress());
    }

    @Test
    public void bannerClicksFollowTheirType() throws Exception {
        openMainAndSync();
        // a fourth entry, whose category id has spaces around it
        SongEntity spaced = song(808, 80899, "Spaced", "0", 2);
        // For a banner entry, playurl holds the type (3, a category list) and playurl_h holds its
        // target. Entry 3 is expected to open catid 812, so the spaces around " 812 " must be
        // trimmed.
        spaced.setPlayurl("3");
        spaced.setPlayurl_h(" 812 ");
        spaced.setPic_s(TestSupport.BASE + "files/pic1.png");
        FileDao.saveSongs(app, List.of(spaced));
        ((FragmentPage4) activity.getSupportFragmentManager().findFragmentByTag("FragmentPage4")).setupBanner();
        // The banner's ViewPager is the first child of the convenientBanner view.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // the pictures of category 808's entries
        assertTrue(TestSupport.pump(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() instanceof GlideBitmapDrawable, 10000));
        Class<?>[] opens = {VideoViewPlayer.class, SongSingleListActivity.class, CommonWebActivity.class, SongSingleListActivity.class};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // Always false, so this only runs the loopers for 100 ms while the page settles.
            TestSupport.pump(() -> false, 100);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The pager may hold several pages at once, so the shown page is picked by
                // position: page i starts at x = i × width. For example, i = 2 with a width of 480
                // gives a left edge of 960.
                if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) pager.getChildAt(c).performClick();
            }
            Intent intent = nextStarted(opens[i]);
            if (i == 0) {   // type 4: song 81101 within its category 811
                PlayListEntity playList = (PlayListEntity) intent.getSerializableExtra("playlist");
                // pos indexes into the playlist, so the tapped song must be at that index.
                assertEquals("Twinkle Twinkle Little Star", playList.getFilelist().get(intent.getIntExtra("pos", -1)).getName());
                assertEquals(3, playList.getFilelist().size());
            } else if (i != 2) {   // type 3: category 812's list
                assertEquals(812, intent.getIntExtra("catid", 0));
            } else {   // type 2: the web page
                assertEquals(TestSupport.BASE + "files/about.html", intent.getStringExtra("url"));
            }
        }
    }

    @Test
    public void failedSyncShowsReloadWhichSyncsAgain() throws Exception {
        // Stored before the activity is built; the assertions that follow expect the first load to
        // fail.
        DownloadUtils.putInt(app, 1, "main_data");
        openMain();
        View reload = activity.findViewById(R.id.reset_download);
        assertTrue(TestSupport.pump(() -> reload.getVisibility() == View.VISIBLE, 3000));
        // The text reads that the songs failed to load.
        assertEquals("儿歌加载失败...", ((TextView) activity.findViewById(R.id.user_download_name_text)).getText());
        reload.performClick();
        // peekNextStartedService leaves the start in the queue.
        assertEquals(ServiceSongData.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertTrue(TestSupport.pump(() -> list.getChildCount() == 4, 10000));
        // After the list is filled, the no-text layout is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.no_txt_lin).getVisibility());
    }

    /**
     * Ten home songs with ad slot 0 on: ad rows before the 4th and the 10th song, left out of a tap's
     * position. The row of a broadcast's url follows its status; a broadcast without position
     * changes nothing; the mobile-data alert restarts the row's download.
     */
    @Test
    public void adRowsBroadcastsAndAlert() throws Exception {
        List<SongEntity> songs = new ArrayList<>();
        // The ten songs are in category 810 with conids 81000 to 81009, so they get the distinct
        // files song0.mp4 to song9.mp4.
        for (int i = 0; i < 10; i++) songs.add(song(810, 81000 + i, "Home " + i, "0", 3));
        FileDao.saveSongs(app, songs);
        // These ad settings are stored before openMain so that the home page sees them when it is
        // built.
        DownloadUtils.saveStringByKey(app, "2", "ads_qq");
        DownloadUtils.saveStringByKey(app, "1,30,app,place;0,0,0,0;0,0,0,0", "ads_2");
        openMain();
        // The return value is ignored; the call only lets the list load for 300 ms.
        TestSupport.pump(() -> false, 300);
        // 13 children = child 0 + 10 songs + 2 ad rows.
        assertEquals(13, list.getChildCount());
        for (int child = 1; child < 13; child++) {
            // Songs 0 to 2 are children 1 to 3, an ad is child 4, songs 3 to 8 are children 5 to
            // 10, an ad is child 11, and song 9 is child 12. Ad rows have no news_title.
            boolean ad = child == 4 || child == 11;
            assertEquals(ad, list.getChildAt(child).findViewById(R.id.news_title) == null);
        }
        View row = list.getChildAt(12);
        assertEquals("Home 9", rowTitle(12));
        row.performClick();
        Intent play = nextStarted(VideoViewPlayer.class);
        // Child 12 gives position 9: 12 minus child 0 minus the two ad rows.
        assertEquals(9, play.getIntExtra("pos", -1));
        assertEquals(10, ((PlayListEntity) play.getSerializableExtra("playlist")).getFilelist().size());

        TextView status = row.findViewById(R.id.down_ok);
        DonutProgress ring = row.findViewById(R.id.numbercircleprogress_bar);
        FileModel model = new FileModel();
        model.setUrl(songs.get(9).getPlayurl());
        model.setStatus(3);
        model.setProgress(40);
        // Without extra_position, the broadcast changes nothing, so the download icon stays shown.
        send(model, false);
        assertEquals(View.VISIBLE, row.findViewById(R.id.down_img).getVisibility());
        // Status 3 at 40 percent shows the ring and hides both the status text and the icon.
        send(model, true);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.down_img).getVisibility());
        // The texts mean waiting, error and downloaded.
        String[] texts = {"等待", "错误", "已下载"};
        for (int i = 0; i < 3; i++) {
            // Statuses 1, 5 and 6 give these texts in turn, each with the ring hidden.
            model.setStatus(new int[]{1, 5, 6}[i]);
            send(model, true);
            assertEquals(View.GONE, ring.getVisibility());
            assertEquals(texts[i], status.getText());
        }
        // send always puts position 0, yet child 12 changed and child 10 (Home 8) did not. The row
        // is matched by the model's url, and the position only has to be present.
        assertEquals(View.VISIBLE, list.getChildAt(10).findViewById(R.id.down_img).getVisibility());

        DownloadService.showAlert(app, model.getUrl());
        assertTrue(TestSupport.pump(() -> ShadowDialog.getLatestDialog() != null, 3000));
        // The OK button is pressed on every dialog shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.findViewById(R.id.btn_ok_iv).performClick();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(model.getUrl(), restart.getStringExtra("extra_tag"));
        // Position 11 is one less than the row's child index, 12.
        assertEquals(11, restart.getIntExtra("extra_position", -1));
        // both ads closed: they come back 12 s later
        list.getChildAt(4).findViewById(R.id.iv_close_ad).performClick();
        // Runs the removal before the next lookup: after the first ad goes, the second ad moves
        // from child 11 to child 10.
        TestSupport.idle(100);
        list.getChildAt(10).findViewById(R.id.iv_close_ad).performClick();
        TestSupport.idle(100);
        assertEquals(11, list.getChildCount());
        TestSupport.idle(14000);
        assertEquals(13, list.getChildCount());
        // once the screen is gone its ad rows no longer refresh
        controller.pause().stop().destroy();
        List<TextView> adTitles = new ArrayList<>();
        for (int child = 1; child < 13; child++) {
            TextView title = list.getChildAt(child).findViewById(R.id.title_tv);
            if (title != null) {
                title.setText("closed");
                adTitles.add(title);
            }
        }
        TestSupport.idle(31000);
        for (TextView title : adTitles) assertEquals("closed", title.getText().toString());
    }

    private void send(FileModel model, boolean withPosition) {
        // The same action the rows listen for; the model travels as extra_app_info.
        Intent intent = new Intent("com.drabedex.android.songsbedtimestory:action_download_broad_cast")
                .putExtra("extra_app_info", model);
        if (withPosition) intent.putExtra("extra_position", 0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers through a main-looper handler, so the receivers run only
        // once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
