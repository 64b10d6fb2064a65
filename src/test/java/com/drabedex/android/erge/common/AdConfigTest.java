/*
 * Tests how AdConfig decides whether ads are on. ads_qq must differ from the installed version
 * code, and a network must be connected. The per-slot (ads_2) and per-group (ads_1) switches can
 * only narrow that answer. One AdConfig instance is shared, and each call stores the delay and ids
 * of the section it read in public fields. Those fields keep their values when a call reads no
 * section.
 */
package com.drabedex.android.erge.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single shared instance, so its fields carry over between calls within this test.
     */
    private final AdConfig config = AdConfig.getInstance();

    private void set(String key, String value) {
        DownloadUtils.saveStringByKey(app, value, key);
    }

    @Test
    public void adsQqAgainstTheInstalledVersion() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected mobile network, so the network check does not decide the first results.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        int version = DeviceUtil.getVersionCode(app);
        // With ads_qq unset or equal to the version code, ads are off; one above it, they are on.
        assertFalse(config.isAdEnabled(app));
        set("ads_qq", "" + version);
        assertFalse(config.isAdEnabled(app));
        set("ads_qq", "" + (version + 1));
        assertTrue(config.isAdEnabled(app));

        // ads_2: switch,delay,id,id per section; ads_1: switch,id,id
        set("ads_2", "1,5,p2,s2;0,7,q2,t2;1,9,r2");
        assertTrue(config.isAdEnabledForSlot(app, 0));
        // Slot 0 reads "1,5,p2,s2": switch on, delay 5, primary p2, secondary s2.
        assertEquals(5, config.adDelay);
        assertEquals("s2", config.adSecondaryId);
        assertFalse(config.isAdEnabledForSlot(app, 1));
        assertEquals(7, config.adDelay);
        // a section not of four fields, or past the end, keeps the answer of ads_qq
        assertTrue(config.isAdEnabledForSlot(app, 2));
        assertTrue(config.isAdEnabledForSlot(app, 3));
        // Fields still hold slot 1's values, since slots 2 and 3 read nothing.
        assertEquals("q2", config.adPrimaryId);
        // so do fewer than three sections
        set("ads_2", "0,5,p2,s2;0,7,q2,t2");
        // Slot 0 is switched off here, yet the result is true, because with two sections ads_2 is
        // ignored.
        assertTrue(config.isAdEnabledForSlot(app, 0));

        set("ads_1", "0,p1,s1;1,q1,t1;x");
        assertFalse(config.isAdEnabledForGroup(app, 0));
        assertEquals("p1", config.adPrimaryId);
        assertTrue(config.isAdEnabledForGroup(app, 1));
        assertEquals("t1", config.adSecondaryId);
        // ads_1 has no delay field, so the 7 from ads_2's slot 1 remains.
        assertEquals(7, config.adDelay);
        // Section "x" has the wrong shape, so it falls back to ads_qq.
        assertTrue(config.isAdEnabledForGroup(app, 2));

        // With no active network, every check is false whatever the keys say.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(config.isAdEnabled(app));
        assertFalse(config.isAdEnabledForGroup(app, 1));
        assertFalse(config.isAdEnabledForSlot(app, 0));
    }
}
