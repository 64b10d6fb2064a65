/*
 * Robolectric tests check the downloading and downloaded pages, which are the second and third
 * pages of MainActivity's ViewPager. Each test seeds records with TestSupport.saveDownload, whose
 * second argument acts as progress: records at 100 appear only on the downloaded page. openPage
 * builds the activity, selects a page, waits 300 ms and returns the ListView of the fragment
 * tagged with the class's simple name. The tests then tap rows, start downloads through
 * DownloadService and check the rows, the selection map and the started player.
 */
package com.drabedex.android.erge.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.MainActivity;
import com.drabedex.android.erge.TestSupport;
import com.drabedex.android.erge.VideoViewPlayer;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The downloading and the downloaded page, as MainActivity's second and third page. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPageDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ViewPager pager;

    private ListView openPage(int page, Class<?> type) throws Exception {
        TestSupport.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.main_pager);
        // The page is selected before the fragment is looked up, after a 300 ms wait.
        pager.setCurrentItem(page);
        TestSupport.pump(() -> false, 300);
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()).getView().findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadingPageListsUnfinishedOldestFirstAndFollowsThem() throws Exception {
        FileModel queued = TestSupport.saveDownload(1, -1);
        TestSupport.saveDownload(2, 0);
        TestSupport.saveDownload(3, 100);
        TestSupport.saveDownload(4, 40);
        ListView list = openPage(1, FragmentPageDownload.class);
        FragmentPageDownload page = (FragmentPageDownload) activity.getSupportFragmentManager().findFragmentByTag("FragmentPageDownload");
        // Song 3, at progress 100, is left out, leaving Songs 1, 2 and 4 in that order.
        assertEquals(3, list.getChildCount());
        assertEquals("Song 1", text(list.getChildAt(0), R.id.news_title));
        assertEquals("Song 4", text(list.getChildAt(2), R.id.news_title));
        // a tap on a row with its icon shown toggles the selection (the first tap stores false)
        for (int i = 0; i < 2; i++) list.performItemClick(list.getChildAt(i), i, i);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(true, page.getAdapter().selectedMap.get(TestSupport.BASE + "files/song2.mp4"));
        assertNull(page.getAdapter().selectedMap.get(queued.getUrl()));
        // the queued download asks for mobile data; allowing it restarts it and its row follows it
        View row = list.getChildAt(0);
        // Starts the queued download at position 0. The test then waits for the mobile-data
        // dialog.
        DownloadService.launchDownload(app, 0, queued.getUrl(), queued);
        assertTrue(TestSupport.pump(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_iv).performClick();
        // Allowing mobile data turns the wifi-only setting off.
        assertFalse(DownloadUtils.isWifiOnlyDownload(app));
        assertTrue(TestSupport.pump(() -> "已下载".equals(text(row, R.id.down_ok)), 10000));
        assertEquals(View.VISIBLE, row.findViewById(R.id.down_ok).getVisibility());
    }

    @Test
    public void downloadedPageListsFinishedNewestFirstPlaysAndReloadsOnResume() throws Exception {
        TestSupport.saveDownload(1, 100);
        TestSupport.saveDownload(2, 100);
        FileModel pending = TestSupport.saveDownload(3, -1);
        ListView list = openPage(2, FragmentPageDownloaded.class);
        assertEquals(2, list.getChildCount());
        // The newest finished download comes first: Song 2 before Song 1.
        assertEquals("Song 2", text(list.getChildAt(0), R.id.news_title));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewPlayer.class.getName(), play.getComponent().getClassName());
        // The playlist follows the page's order, so position 1 is Song 1.
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals("Song 1", ((PlayListEntity) play.getSerializableExtra("playlist")).getFilelist().get(1).getName());
        // a download completes elsewhere: the page shows it after its next resume
        DownloadUtils.clearListDownloading(app);
        DownloadService.launchDownload(app, 0, pending.getUrl(), pending);
        // The wait lasts until three records are stored at progress 100.
        assertTrue(TestSupport.pump(() -> FileDao.queryFiles(app, "progress = 100").size() == 3, 10000));
        // The page does not follow the finish while it stays shown.
        assertEquals(2, list.getChildCount());
        pager.setCurrentItem(1);
        // Leaving page 2 and coming back resumes the page, which reloads its list.
        pager.setCurrentItem(2);
        assertTrue(TestSupport.pump(() -> list.getChildCount() == 3, 3000));
        assertEquals("Song 3", text(list.getChildAt(0), R.id.news_title));
    }
}
