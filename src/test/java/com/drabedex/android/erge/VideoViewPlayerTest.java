/*
 * Drives VideoViewPlayer through its ShadowVideoView, with the local server running and a
 * connected wifi network set as active in setUp. play() opens the player through
 * DownloadUtils.playPlaylist, gives videos a 4 s duration and idles past the delayed start;
 * complete() fires the completion listener to move on. The FileDao rows are checked by states: 0
 * for downloads and their progress, 1 for favourites, 2 for history. The tests also cover the
 * lock, seeking within the cache, play modes, retry on error, an ad played before the item, and
 * the banners set by the ads_3 string.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorage;
import com.drabedex.android.erge.common.DeviceUtil;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    private ActivityController<VideoViewPlayer> controller;
    private VideoViewPlayer player;
    private ShadowVideoView video;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.server().baseUrl();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Song n of the server; local: its video is already in the download folder. */
    FileModel song(int n, boolean local) throws Exception {
        FileModel m = new FileModel();
        m.setName("song" + n);
        m.setUrl(base + "files/song" + n + ".mp4");
        if (local) {
            new File(localPath(m)).getParentFile().mkdirs();
            // An empty file at the md5-named path is enough to make the song count as local.
            new File(localPath(m)).createNewFile();
        }
        return m;
    }

    String localPath(FileModel m) {
        return new File(AppStorage.getStorageDir(app), DownloadUtils.md5Hex(m.getUrl()) + ".mp4").getPath();
    }

    /** Opens the player as the app does, with videos of 4 s, and lets its 500 ms start run. */
    void play(List<FileModel> list, int pos) {
        DownloadUtils.playPlaylist(list, app, pos);
        // The activity is only created here, so the shadow video view can get its duration before
        // start and resume run.
        controller = Robolectric.buildActivity(VideoViewPlayer.class, shadowOf(app).getNextStartedActivity()).create();
        player = controller.get();
        video = shadowOf(player.videoView);
        video.setDuration(4000);
        controller.start().postCreate(null).resume().visible();
        // The 600 ms idle covers the player's 500 ms delayed start.
        TestSupport.idle(600);
    }

    void complete() {
        video.getOnCompletionListener().onCompletion(null);
    }

    List<FileModel> rows(String where) {
        return FileDao.queryFiles(app, where);
    }

    @Test
    public void playsRemoteThroughCacheAndLocalFromDisk() throws Exception {
        final FileModel remote = song(1, false);
        FileModel local = song(2, true);
        FileModel secure = song(3, false);
        // The third song uses https on the same host, to show that it streams by path too.
        secure.setUrl(base.replace("http:", "https:") + "files/song3.mp4");
        play(Arrays.asList(remote, local, secure), 0);

        assertEquals(remote.getUrl(), video.getVideoPath());
        assertEquals("song1", player.titleText.getText().toString());
        // cached by the proxy: recorded as a complete download
        assertTrue(TestSupport.idleUntil(() -> FileDao.exists(app, remote.getUrl()), 5000));
        assertEquals(100, rows("states = 0 and name = 'song1'").get(0).getProgress());
        assertEquals(localPath(remote), DownloadUtils.getLocalPath(remote, app));

        complete();
        assertEquals(localPath(local), video.getVideoURIString());
        // Each played item adds one history row, so two plays give two states 2 rows.
        assertEquals(2, rows("states = 2").size());

        // an item picked in the list panel plays next
        player.playListBtn.performClick();
        assertEquals(View.VISIBLE, player.rightPanel.getVisibility());
        player.listView.performItemClick(null, 2, 2);
        assertEquals(secure.getUrl(), video.getVideoPath()); // https streams too
        assertEquals(3, rows("states = 2").size());

        // favourite toggle, kept in the files table
        player.favBtn.performClick();
        assertEquals("song3", rows("states = 1").get(0).getName());
        player.favBtn.performClick();
        assertEquals(0, rows("states = 1").size());
    }

    @Test
    public void controlsLockSeekAndPlayModes() throws Exception {
        FileModel first = song(1, true);
        play(Arrays.asList(first, song(2, true), song(3, true), song(4, true)), 0);

        // lock: only the lock icon stays; unlock brings the controls back
        player.lockImg.performClick();
        // The short idle lets the posted visibility changes take effect before they are checked.
        TestSupport.idle(10);
        assertEquals(View.GONE, player.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, player.lockImg.getVisibility());
        player.lockImg.performClick();
        TestSupport.idle(10);
        assertEquals(View.VISIBLE, player.bottomBar.getVisibility());

        // seek only within the cached part
        player.onCacheAvailable(null, first.getUrl(), 50);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 40, true);
        // With half the video cached, seeking to 40 out of 100 on a 4000 ms video lands on 1600
        // ms. Seeking to 60 is past the cached part, so the position stays at 1600.
        assertEquals(1600, player.videoView.getCurrentPosition());
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 60, true);
        assertEquals(1600, player.videoView.getCurrentPosition());

        player.songTypeImg.performClick();
        player.modeSingleLayout.performClick();
        complete();
        // In single mode, completion replays the same local song.
        assertEquals(localPath(first), video.getVideoURIString());
        player.mode3Layout.performClick();
        complete();
        complete();
        assertFalse(player.isFinishing());
        complete();
        // After mode3 is chosen, the third completion finishes the activity with a toast.
        assertTrue(player.isFinishing());
        assertEquals("3部播放停止", ShadowToast.getTextOfLatestToast());
        assertEquals(3, DownloadUtils.getRecentFiles(app).size()); // no fourth song set up on the closing screen
    }

    @Test
    public void errorsRetryFromLastPositionThenSkip() throws Exception {
        FileModel second = song(2, true);
        FileModel streamed = song(1, false);
        streamed.setUrl(base + "files/gone.mp4"); // never cached, so every retry streams
        streamed.setProgress(40);
        FileDao.save(app, streamed, 0);
        play(Arrays.asList(streamed, second), 0);
        assertEquals(0, rows("states = 0").get(0).getProgress()); // streamed: no local copy stands
        player.videoView.seekTo(2500);
        TestSupport.idle(600);
        player.videoView.seekTo(0);
        // The position reaches 2500 and is then sought back to 0, yet the retry below resumes at
        // 2500.
        TestSupport.idle(600);

        video.getOnErrorListener().onError(null, 1, 0);
        TestSupport.idle(3000);
        // After 3 s the player reopens the same remote URL.
        assertEquals(streamed.getUrl(), video.getVideoPath());
        assertEquals(2500, player.videoView.getCurrentPosition());

        for (int i = 0; i < 10; i++) {
            video.getOnErrorListener().onError(null, 1, 0);
        }
        // Repeated errors stop the retries and move on to the next item, the local song2.
        assertEquals(localPath(second), video.getVideoURIString());
    }

    @Test
    public void freshSongPlaysAsAdBeforeTheItem() throws Exception {
        SongEntity ad = new SongEntity();
        ad.setStates(2);
        ad.setPlayurl(base + "files/song8.mp4");
        ad.setPic_s(base + "files/about.html");
        // The ad is a SongEntity with states 2. Its video is song8, given a local file below, and
        // its page is the server's about.html.
        FileDao.saveSongs(app, Arrays.asList(ad));
        FileModel item = song(1, true);
        String adPath = localPath(song(8, true));
        // Playing the item at pos 1 plays the ad's local file first, with the banner shown.
        play(Arrays.asList(song(2, true), item), 1);

        assertEquals(adPath, video.getVideoURIString());
        assertEquals(View.VISIBLE, player.bannerView.getVisibility());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals("广告还有 4 S", player.bannerTimeText.getText().toString());
        player.videoView.seekTo(1000);
        TestSupport.idle(500);
        // At prepare, 4 s remain on the 4 s video. After seeking to 1000 ms and a 500 ms refresh,
        // 3 s remain.
        assertEquals("广告还有 3 S", player.bannerTimeText.getText().toString());
        player.bannerWebBtn.performClick();
        // The banner button starts an activity that carries the ad's page as its "url" extra.
        assertEquals(ad.getPic_s(), shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        complete();
        assertEquals(localPath(item), video.getVideoURIString());
        // When the ad completes, the chosen item plays and the banner is hidden.
        assertEquals(View.GONE, player.bannerView.getVisibility());
    }

    /** The texts the view shows, in order. */
    static String texts(View v) {
        // A TextView counts only when it is itself visible, adding its text and "|". The
        // visibility of a group is not checked, so a hidden layout still yields its children's
        // texts.
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Appended after the four comma-separated numbers, these make ads_3 four sections separated by
     * ";".
     */
    static final String IDS = ";bdapp,bdads,bdimg;txapp,txads,txsmall;xwapp,xwads,xwcover";

    /** What the banner shows a refresh (10 s) after ads_3 is set. */
    String banner(String ads3) {
        DownloadUtils.saveStringByKey(app, ads3, "ads_3");
        // Ten seconds of looper time allows one banner refresh.
        TestSupport.idle(10000);
        return texts(player.advLayout1);
    }

    @Test
    public void bannersFollowAds3() throws Exception {
        DownloadUtils.saveStringByKey(app, "" + (DeviceUtil.getVersionCode(app) + 1), "ads_qq");
        DownloadUtils.saveStringByKey(app, "1,10,1,1" + IDS, "ads_3");
        play(Arrays.asList(song(1, true)), 0);
        TestSupport.idle(400);
        // kind 1 Baidu feeds in both banners, 2 TT express ads, 3 TT and a Baidu image, 4 the XW service
        assertEquals("bdads|广告|", texts(player.advLayout));
        assertTrue(player.advLayout.findViewById(R.id.rel_right).hasOnClickListeners());
        assertEquals("bdads|广告|", texts(player.advLayout1));
        // Each refresh with a new fourth number rebuilds the second banner, and here two texts
        // show.
        assertEquals("txads|txsmall|", banner("1,10,1,2" + IDS));
        View close = player.advLayout1.findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing makes the layout INVISIBLE, but texts still reads it because it ignores group
        // visibility.
        assertEquals(View.INVISIBLE, player.advLayout1.getVisibility());
        assertEquals("txads|", banner("1,10,1,3" + IDS));
        List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("NativeResponse");
        // The image ad's display is read from the last NativeResponse log entry.
        assertEquals("shown: bdimg", shown.get(shown.size() - 1).msg);
        banner("1,10,1,4" + IDS);
        // The fourth kind is fetched from the server, so the test waits for it in real time.
        assertTrue(TestSupport.idleUntil(() -> texts(player.advLayout1).startsWith("Sample"), 5000));
        assertEquals("Sample ad|A plain ad for slot 3|", texts(player.advLayout1));
        // switch 0 keeps the banners, fewer than four sections clear them
        assertEquals("Sample ad|A plain ad for slot 3|", banner("0,10,1,1" + IDS));
        // Two sections are too few, so this refresh clears the banner.
        assertEquals("", banner("1,10,1,1;a,b,c"));
        // no refresh while the app is in the background
        controller.pause().stop();
        // While the activity is stopped, a refresh leaves the banner empty. After restart and 1 s,
        // the first kind shows again.
        assertEquals("", banner("1,10,1,1" + IDS));
        controller.restart().start().resume();
        TestSupport.idle(1000);
        assertEquals("bdads|广告|", texts(player.advLayout1));
    }
}
