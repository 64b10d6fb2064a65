/*
 * Checks the profile screen. Favourites added with DownloadUtils.addFavorite show newest first in
 * MyCoreListActivity, opened from core_rel. The edit screen opened from right_tv shows the
 * birthday date picker as a bottom-anchored dialog. Two static helpers are shared with other
 * tests: song builds a FileModel whose URL is the named file on the local server, and next checks
 * the activity a click started and builds it from that intent.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    static FileModel song(String name, String cat) {
        FileModel m = new FileModel();
        m.setName(name);
        m.setCatName(cat);
        m.setUrl("http://127.0.0.1:18080/files/" + name + ".mp4");
        return m;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is checked before the activity is built from the very same intent, so its
        // extras reach the new activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void profileOpensEditingWithBottomDatePickerAndFavourites() throws Exception {
        // as the player's favourite button does
        DownloadUtils.addFavorite(RuntimeEnvironment.getApplication(), song("song1", "Home"));
        // The pause keeps the two favourite times distinct, so song2 is strictly the newer one.
        Thread.sleep(5);
        DownloadUtils.addFavorite(RuntimeEnvironment.getApplication(), song("song2", "News"));

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("个人信息", ((TextView) user.findViewById(R.id.tv_title)).getText().toString());

        user.findViewById(R.id.right_tv).performClick();
        UserUpdateActivity update = next(user, UserUpdateActivity.class);
        update.findViewById(R.id.rel_user_birthday).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Window window = dialog.getWindow();
        // Masking keeps only the vertical gravity bits, so horizontal flags set alongside BOTTOM
        // do not break the check.
        assertEquals(Gravity.BOTTOM, window.getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(R.style.date_picker_Animation, window.getAttributes().windowAnimations);
        // The picker is found by walking the dialog's decor view, so no picker id is needed.
        assertNotNull(findDatePicker(window.getDecorView()));

        user.findViewById(R.id.core_rel).performClick();
        MyCoreListActivity core = next(user, MyCoreListActivity.class);
        ListView list = (ListView) core.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is song2, the favourite added last, shown with its own category name.
        assertEquals("song2", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("News", ((TextView) row.findViewById(R.id.core_tv)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.time_tv)).getText().toString();
        // The time field must parse as a positive long, and on failure the assertion message shows
        // the text it held.
        assertTrue(time, Long.parseLong(time) > 0);
    }

    /**
     * Searches the view tree depth first and returns the first DatePicker met, or null when there
     * is none.
     */
    static DatePicker findDatePicker(View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                DatePicker d = findDatePicker(g.getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }
}
