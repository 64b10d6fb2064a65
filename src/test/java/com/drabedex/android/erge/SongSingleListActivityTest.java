/*
 * Tests SongSingleListActivity on category 900, whose three songs setUp saves through FileDao;
 * their videos come from the local server. Some tests also save download rows with
 * TestSupport.saveDownload before open() builds the activity from a catid, title and image intent.
 * open() then pumps the looper clock and any started services so the list fills. The tests check
 * the header, star ordering, play all, per-row and download-all queuing, the mobile network alert,
 * and the widgets each row shows for its saved progress.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.fragment.FragmentPage4Test;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SongSingleListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SongSingleListActivity activity;
    private ListView list;

    /** Category 900: songs 1, 2, 3 of stars 1, 3, 2 (videos song1..3 on the replacement server). */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        for (int i = 1; i <= 3; i++) {
            // The star digit is taken from "132" by index: song 1 gets 1, song 2 gets 3, song 3
            // gets 2.
            FileDao.saveSongs(app, List.of(FragmentPage4Test.song(900, 90000 + i, "Song " + i, "" + "132".charAt(i - 1), 0)));
        }
        // Both storage permissions are granted so the downloads in these tests can proceed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open() throws Exception {
        Intent intent = new Intent(app, SongSingleListActivity.class).putExtra("catid", 900)
                .putExtra("title", "Cat 900").putExtra("img", TestSupport.BASE + "files/pic1.png");
        activity = Robolectric.buildActivity(SongSingleListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listview);
        // The condition never holds, so this always runs the full 300 ms, moving the looper clock
        // and running started services while the list loads.
        TestSupport.pump(() -> false, 300);
    }

    private TextView status(int row) {
        // Child index equals list position here only because the whole list fits on screen.
        return list.getChildAt(row).findViewById(R.id.down_ok);
    }

    @Test
    public void showsTheCategoryByStarPlaysAndDownloadsARow() throws Exception {
        DownloadUtils.clearListDownloading(app);
        open();
        assertEquals("Cat 900", ((TextView) activity.findViewById(R.id.tv_title)).getText());
        assertEquals("(共3首)", ((TextView) activity.findViewById(R.id.user_play_num_text)).getText());
        // Rows go by star, highest first: Song 2 (3), Song 3 (2), Song 1 (1).
        String[] order = {"Song 2", "Song 3", "Song 1"};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], ((TextView) list.getChildAt(i).findViewById(R.id.news_title)).getText());
        }
        ImageView header = activity.findViewById(R.id.title_iv);
        // The header image is fetched by Glide from the server's pic1.png; pumping runs the looper
        // until it lands, for up to 10 s.
        assertTrue(TestSupport.pump(() -> header.getDrawable() instanceof GlideBitmapDrawable, 10000));
        // Play all starts the player at position 0 with the rows in shown order, so its first item
        // is Song 2.
        activity.findViewById(R.id.play_lin).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(0, play.getIntExtra("pos", -1));
        assertEquals("Song 2", ((PlayListEntity) play.getSerializableExtra("playlist")).getFilelist().get(0).getName());
        // the row's icon downloads its song
        list.getChildAt(1).findViewById(R.id.down_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is Song 3. After the click it shows the waiting text, and pumping then runs the
        // download service until it shows the downloaded text and has a local path.
        assertEquals("等待", status(1).getText());
        assertTrue(TestSupport.pump(() -> "已下载".equals(status(1).getText()), 10000));
        assertTrue(DownloadUtils.getLocalPath(activity.fileModels.get(1), app).length() > 0);
    }

    @Test
    public void downloadAllQueuesTheUnfinishedOnceAndTheAlertRestartsIt() throws Exception {
        // Song 2 is already at progress 100, so download all has only Song 3 and Song 1 left to
        // queue.
        TestSupport.saveDownload(2, 100);
        open();
        activity.findViewById(R.id.down_lin).performClick();
        // The second click must add nothing: draining every started service intent yields exactly
        // two tags, in row order.
        activity.findViewById(R.id.down_lin).performClick();
        List<String> queued = new ArrayList<>();
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; started.add(i)) {
            queued.add(i.getStringExtra("extra_tag"));
        }
        assertEquals(List.of(TestSupport.BASE + "files/song3.mp4", TestSupport.BASE + "files/song1.mp4"), queued);
        // The drained intents are started again so that pump's runStartedServices delivers them to
        // the download service.
        started.forEach(app::startService);
        // wifi-only is on and the network is mobile: the download service asks through the alert
        assertTrue(TestSupport.pump(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("是否开启2G/3G/4G网络下载", ((TextView) alert.findViewById(R.id.txt_2)).getText());
        // Confirming the alert turns wifi-only downloading off, and both queued rows (1 and 2)
        // then finish.
        alert.findViewById(R.id.btn_ok_iv).performClick();
        assertFalse(DownloadUtils.isWifiOnlyDownload(app));
        assertTrue(TestSupport.pump(() -> "已下载".equals(status(1).getText()) && "已下载".equals(status(2).getText()), 10000));
    }

    @Test
    public void rowStatesFollowProgress() throws Exception {
        TestSupport.saveDownload(2, -1);
        TestSupport.saveDownload(3, 50);
        TestSupport.saveDownload(1, 100);
        // Song 4 has star 0 and no download row, so it sorts last and shows the plain download
        // icon.
        FileDao.saveSongs(app, List.of(FragmentPage4Test.song(900, 90004, "Song 4", "0", 0)));
        open();
        // per row: icon, ring, status text; -1, 50, 100, none (0)
        int g = View.GONE, v = View.VISIBLE;
        // The rows follow star order (Song 2, 3, 1, 4), with progress -1 showing the waiting text,
        // 50 the ring, 100 the downloaded text and no row the icon.
        int[][] shown = {{g, g, v}, {g, v, g}, {g, g, v}, {v, g, g}};
        String[] text = {"等待", null, "已下载", null};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(shown[i][0], row.findViewById(R.id.down_img).getVisibility());
            assertEquals(shown[i][1], row.findViewById(R.id.numbercircleprogress_bar).getVisibility());
            assertEquals(shown[i][2], status(i).getVisibility());
            // For a null entry only the visibilities are checked.
            if (text[i] != null) assertEquals(text[i], status(i).getText());
        }
    }
}
