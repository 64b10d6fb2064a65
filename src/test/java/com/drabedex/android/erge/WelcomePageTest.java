/*
 * Checks that WelcomePage shows its four-page guide on first launch. Its OK button appears only on
 * the last page, and clicking it forwards to WelcomeActivity. Any later launch skips the guide,
 * finishes at once and forwards again. That later launch reads the value 1 saved by DownloadUtils,
 * which WelcomeActivityTest writes up front to skip the guide.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.drabedex.android.erge.common.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

    @Test
    public void guidePagesToOkThenLaterStartsGoStraightOn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class, launch).setup().get();
        assertEquals(4, page.viewPager.getAdapter().getCount());
        assertFalse(page.isFinishing());
        // Before each of the first three pages turns, the button is still hidden; it shows only
        // after reaching page index 3.
        for (int i = 1; i < 4; i++) {
            assertEquals(View.GONE, page.okButton.getVisibility());
            page.viewPager.setCurrentItem(i);
        }
        assertEquals(View.VISIBLE, page.okButton.getVisibility());
        // Paging back hides it again, so visibility follows the current page and not whether the
        // last page was ever seen.
        page.viewPager.setCurrentItem(2);
        assertEquals(View.GONE, page.okButton.getVisibility());
        page.viewPager.setCurrentItem(3);
        page.okButton.performClick();
        assertTrue(page.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        WelcomePage later = Robolectric.buildActivity(WelcomePage.class, launch).setup().get();
        // The second launch finishes during setup without showing pages, because the OK click
        // saved the value checked below.
        assertTrue(later.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DownloadUtils.getSo1Value(app));
    }
}
