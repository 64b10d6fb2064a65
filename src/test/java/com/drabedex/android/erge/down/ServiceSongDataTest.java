/*
 * Tests ServiceSongData, the catalog sync started at app launch. sync() resets main_data to 0,
 * runs the service and waits for the code it writes. In these tests that code is 3 after a full
 * list load, 2 when the list version is unchanged, and 1 when the list could not be fetched.
 * catalog() condenses categories and songs into one comparable string. Comparing it before and
 * after a sync shows whether the stored catalog changed.
 */
package com.drabedex.android.erge.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drabedex.android.erge.TestSupport;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.songsEnglish.proguard.FileDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceSongDataTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // syncUrl is static, so it is cleared to keep later tests on client_url.
        TestSupport.syncUrl = null;
    }

    /** A sync as the app starts it, to url (null: client_url); the service stops itself at its end. */
    int sync(String url) throws Exception {
        // Resetting to 0 makes the wait below see only this sync's result.
        DownloadUtils.putInt(app, 0, "main_data");
        app.startService(new Intent(app, ServiceSongData.class));
        // Set after startService but before the run, which is when the service reads it.
        TestSupport.syncUrl = url;
        TestSupport.runStartedServices();
        assertTrue(TestSupport.idleUntil(() -> DownloadUtils.getInt(app, "main_data") != 0, 15000));
        return DownloadUtils.getInt(app, "main_data");
    }

    String catalog() {
        // The insertion-ordered set merges songs that share a category, name and state into one
        // row. The total song count is appended at the end.
        Set<String> rows = new LinkedHashSet<>();
        for (AgeEntity a : FileDao.queryAgeEntities(app, null)) rows.add(a.getCatid() + ":" + a.getStates());
        for (SongEntity s : FileDao.querySongs(app, null)) rows.add(s.getCatid() + ":" + s.getCatName() + ":" + s.getStates());
        return String.join(" ", rows) + " " + FileDao.querySongs(app, null).size();
    }

    @Test
    public void syncLoadsCatalogWithStatesByCategory() throws Exception {
        TestSupport.server();
        assertEquals(3, sync(null));
        // Five categories with states 2, 2, 3, 0 and 0, their five song groups, and 13 songs in
        // all.
        assertEquals("808:2 809:2 810:3 811:0 812:0 808:Banner:2 809:News:2 810:Popular:3"
                + " 811:Nursery Rhymes:0 812:Animal Songs:0 13", catalog());
        assertEquals("1", DownloadUtils.getStringByKey(app, "list_ver"));
        // The list version is stored both as a setting and in the client version table.
        assertEquals("1", FileDao.queryClientVersions(app).get(0).getList_ver());
    }

    @Test
    public void unchangedListIsNotReloaded() throws Exception {
        TestSupport.server();
        assertEquals(3, sync(null));
        FileDao.clearSongs(app);
        // Clearing songs and syncing again returns 2 and leaves the table empty, so the list is
        // reloaded only when list_ver changes.
        assertEquals(2, sync(null));
        assertEquals(0, FileDao.querySongs(app, null).size());
    }

    @Test
    public void versionSettingsAndFailures() throws Exception {
        TestSupport.server();
        assertEquals(3, sync(null));
        String before = catalog();
        // a new list version whose list the server cannot give
        File dir = Files.createTempDirectory("sync").toFile();
        // The server directory holds only version.json, so the new list_ver 2 points at a list the
        // server cannot give.
        Files.write(new File(dir, "version.json").toPath(), ("{\"list_ver\":\"2\",\"introduction\":\"q@x#one@y#two\","
                + "\"notes\":\"n@1#three@z#four\",\"ads_kaiping\":\"k\",\"android_version\":\"99\"}").getBytes());
        ContentServer own = ContentServer.start(dir, 0);
        assertEquals(1, sync(own.baseUrl()));
        // Settings apply even though the list fails: q, one and two from introduction and three
        // from notes land in ads_qq, ads_1, ads_2 and ads_3.
        assertEquals("q one two three k", DownloadUtils.getStringByKey(app, "ads_qq") + " " + DownloadUtils.getStringByKey(app, "ads_1")
                + " " + DownloadUtils.getStringByKey(app, "ads_2") + " " + DownloadUtils.getStringByKey(app, "ads_3")
                + " " + DownloadUtils.getStringByKey(app, "ads_kaiping"));
        assertEquals(before, catalog());
        // The catalog and list_ver stay at version 1 because the new list was never loaded.
        assertEquals("1", DownloadUtils.getStringByKey(app, "list_ver"));
        // the stored version names a newer app
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        own.stop();
        // With the server stopped, version.json cannot be fetched either; the result is still 1
        // and the catalog is kept.
        assertEquals(1, sync(own.baseUrl()));
        assertEquals(before, catalog());
    }
}
