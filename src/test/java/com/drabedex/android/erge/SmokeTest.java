package com.drabedex.android.erge;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherStarts() {
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        assertNotNull(page.findViewById(com.drabedex.android.songsgroup2.R.id.viewpager));
    }
}
