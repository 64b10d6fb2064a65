/*
 * Checks the recently played screen against history written through DownloadUtils.saveHistory, the
 * way the player records each play. One song also gets a file in the storage directory and a
 * favourite. The test then opens RecentlyPlayActivity and checks three things: the row order and
 * the downloaded marker, the player intent that tapping a row starts, and that the delete button
 * empties the history in storage while the favourite row stays.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorage;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayActivityTest {

    @Test
    public void listsPlaysNewestFirstPlaysARowAndClearsOnlyThePlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileModel downloaded = UserActivityTest.song("song1", "Home");
        FileModel streamed = UserActivityTest.song("song2", "Home");
        File dir = AppStorage.getStorageDir(app);
        dir.mkdirs();
        // The file name is the md5 hex of the URL plus ".mp4" inside AppStorage's directory, and
        // its presence is what the second row's visible down_ok reflects below.
        new File(dir, DownloadUtils.md5Hex(downloaded.getUrl()) + ".mp4").createNewFile();
        // as the player does on each play
        DownloadUtils.saveHistory(app, streamed);
        // The 5 ms pauses give successive history rows distinct save times, so newest-first order
        // has no ties.
        Thread.sleep(5);
        DownloadUtils.saveHistory(app, downloaded);
        Thread.sleep(5);
        DownloadUtils.saveHistory(app, streamed); // a play again replaces its row and comes first
        // The favourite is there so the clear can be shown to leave the states = 1 row alone.
        DownloadUtils.addFavorite(app, downloaded);

        RecentlyPlayActivity activity = Robolectric.buildActivity(RecentlyPlayActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // There are three saves but only two rows, because the replay of song2 replaced its
        // earlier row and the favourite adds no history row.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("song2", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.down_ok).getVisibility());
        assertEquals("song1", ((TextView) second.findViewById(R.id.news_title)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.down_ok).getVisibility());

        // Tapping the second row passes the whole history as the playlist with pos 1, so index 1
        // of that list is the downloaded song.
        second.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("pos", -1));
        PlayListEntity playlist = (PlayListEntity) play.getSerializableExtra("playlist");
        assertEquals(downloaded.getUrl(), playlist.getFilelist().get(1).getUrl());

        activity.findViewById(R.id.del_img).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DownloadUtils.getRecentFiles(app).size());
        assertEquals(1, FileDao.queryFiles(app, " states = 1 ").size());
        // A freshly built activity is also empty, so the clear reached storage and not only the
        // adapter on screen.
        assertEquals(0, Robolectric.buildActivity(RecentlyPlayActivity.class).setup().get().adapter.getCount());
    }
}
