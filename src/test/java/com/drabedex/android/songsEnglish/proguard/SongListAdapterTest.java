/*
 * A Robolectric test checks that SongListAdapter's getView resets a reused row. The test starts a
 * download on song 1's row, passes that row back as convertView for song 2, and expects song 2's
 * icon without song 1's progress ring.
 */
package com.drabedex.android.songsEnglish.proguard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.fragment.FragmentPage4Test;
import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRecycledRowShowsItsOwnSongsIcon() {
        // Storage is mounted and the downloading list is cleared, so the click on song 1's icon is
        // expected to show its ring.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadUtils.clearListDownloading(app);
        SongListAdapter adapter = new SongListAdapter(app, List.of(FragmentPage4Test.song(900, 90001, "Song 1", "0", 0),
                FragmentPage4Test.song(900, 90002, "Song 2", "0", 0)));
        ListView parent = new ListView(app);
        View row = adapter.getView(0, null, parent);
        row.findViewById(R.id.down_img).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.numbercircleprogress_bar).getVisibility());
        // The adapter returns the convertView itself, so the same views now show song 2.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals(View.VISIBLE, row.findViewById(R.id.down_img).getVisibility());
        // Song 2 has not started, so the ring left from song 1 must be hidden.
        assertEquals(View.GONE, row.findViewById(R.id.numbercircleprogress_bar).getVisibility());
    }
}
