/*
 * Checks MainActivity's tab bar and title bar. Each tab click must select its ViewPager page, turn
 * that tab's text red and lay out the matching fragment at that page's offset. Each title-bar
 * button must start its own screen; only the recorded start intent is checked.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.drabedex.android.erge.fragment.FragmentPage4;
import com.drabedex.android.erge.fragment.FragmentPageDownload;
import com.drabedex.android.erge.fragment.FragmentPageDownloaded;
import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsShowTheThreePagesAndTheTitleBarOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] pages = {FragmentPage4.class, FragmentPageDownload.class, FragmentPageDownloaded.class};
        int[] tabs = {R.id.tab_songs, R.id.tab_downloading, R.id.tab_downloaded};
        // The tabs are walked from last to first, so the loop ends on the first tab.
        for (int i = 2; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // idle runs the posted page change and layout before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, main.viewPager.getCurrentItem());
            assertEquals(Color.RED, ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
            boolean shown = false; // the page at position i is that fragment's view
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A page sits at i times the pager width: with a 320-pixel pager, page 2 starts at
                // 640. A width above zero shows the fragment was laid out.
                shown |= pages[i].isInstance(f) && f.getView().getLeft() == i * main.viewPager.getWidth() && f.getView().getWidth() > 0;
            }
            assertTrue(pages[i].getSimpleName(), shown);
        }
        Class<?>[] screens = {RecentlyPlayActivity.class, UserActivity.class, RegisterActivity.class};
        int[] buttons = {R.id.main_recent, R.id.main_user, R.id.main_register};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            // Robolectric only records the started intent, so main stays in front for the next
            // click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
