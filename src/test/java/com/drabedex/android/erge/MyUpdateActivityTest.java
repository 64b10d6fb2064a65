/*
 * Exercises MyUpdateActivity against the server started by TestSupport. The tests cover a first
 * run that loads the catalog and opens MainActivity, and a failed load and reload that show the
 * reset button. They also cover an upgrade from a version-1 database through WelcomeActivity. run
 * pumps the app until a condition holds, and keeps the last started intent in started so that
 * opened can check it.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorage;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.SongDbOpener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyUpdateActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    Intent started; // the last activity started

    @After
    public void tearDown() {
        // Resetting syncUrl makes later tests sync with the default server again.
        TestSupport.syncUrl = null;
    }

    /** Runs the app, its syncs and its clock until the condition holds. */
    void run(BooleanSupplier until) throws Exception {
        assertTrue(TestSupport.pump(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // A null from getNextStartedActivity keeps the earlier intent, so started always holds
            // the most recent start.
            started = i != null ? i : started;
            return until.getAsBoolean();
        }, 20000));
    }

    boolean opened(Class<?> type) {
        return started != null && started.getComponent().getClassName().equals(type.getName());
    }

    @Test
    public void firstRunLoadsCatalogThenOpensMain() throws Exception {
        TestSupport.server();
        MyUpdateActivity a = Robolectric.buildActivity(MyUpdateActivity.class).setup().get();
        run(() -> opened(MainActivity.class));
        assertTrue(a.isFinishing());
        // my_update1 becomes 1 only after a successful load; the failure test expects 0.
        assertEquals(1, DownloadUtils.getInt(app, "my_update1"));
        assertEquals(3, FileDao.querySongs(app, "states = 3").size());
    }

    @Test
    public void failureShowsReload() throws Exception {
        TestSupport.server();
        DownloadUtils.saveStringByKey(app, "1", "list_ver"); // unchanged, yet no songs
        MyUpdateActivity a = Robolectric.buildActivity(MyUpdateActivity.class).setup().get();
        run(() -> a.resetButton.getVisibility() == View.VISIBLE);
        // main_data records the load outcome: 2 after the first failure, then 1 after the failed
        // reload.
        assertEquals(2, DownloadUtils.getInt(app, "main_data"));
        assertEquals("数据加载失败...", a.statusText.getText().toString());
        a.resetButton.performClick();
        assertEquals(View.GONE, a.resetButton.getVisibility());
        assertEquals("数据加载中...", a.statusText.getText().toString());
        TestSupport.syncUrl = "http://127.0.0.1:9/"; // nothing answers
        run(() -> a.resetButton.getVisibility() == View.VISIBLE);
        assertEquals(1, DownloadUtils.getInt(app, "main_data"));
        assertEquals("数据加载失败...", a.statusText.getText().toString());
        // Neither attempt started an activity.
        assertEquals(null, started);
        assertEquals(0, DownloadUtils.getInt(app, "my_update1"));
    }

    @Test
    public void upgradeFromWelcomeMovesOldRecords() throws Exception {
        TestSupport.server();
        File dir = AppStorage.getStorageDir(app);
        dir.mkdirs();
        // Downloaded files exist only for humpty and x4, the two songs with playtype 2.
        new File(dir, "humpty.mp4").createNewFile();
        new File(dir, "x4.mp4").createNewFile();
        File f = app.getDatabasePath("songs.db");
        f.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        // The old tables carry this package-style prefix; after migration none of them may remain.
        String p = "com_drabedex_android_songsbedtimestory_domain_";
        old.execSQL("CREATE TABLE " + p + "SongEntity (conid INTEGER, catid INTEGER, title TEXT, playurl TEXT, playurl_h TEXT, pic_b TEXT, pic_s TEXT, star TEXT)");
        old.execSQL("CREATE TABLE " + p + "AgeEntity (catid INTEGER, catname TEXT, introduction TEXT, catpic TEXT)");
        old.execSQL("CREATE TABLE " + p + "PlayEntity (id INTEGER, conid INTEGER, catid INTEGER, playtype INTEGER, states INTEGER)");
        old.execSQL("CREATE TABLE " + p + "ClientVersion (list_ver TEXT)");
        old.execSQL("INSERT INTO " + p + "AgeEntity VALUES (11, 'Nursery Rhymes', '', ''), (12, 'Animal Songs', '', '')");
        // conid, catid, title, playtype (2 downloaded, 6 favourite, 3 played), file
        Object[][] songs = {{1, 11, "Humpty Dumpty", 2, "humpty"}, {2, 12, "Old MacDonald Had a Farm", 6, "x2"},
                {3, 12, "Five Little Ducks", 3, "x3"}, {4, 12, "Twinkle Twinkle Little Star", 2, "x4"}};
        for (Object[] s : songs) {
            old.execSQL("INSERT INTO " + p + "SongEntity VALUES (?, ?, ?, ?, '', '', '', '0')",
                    new Object[]{s[0], s[1], s[2], "http://127.0.0.1:9/old/" + s[4] + ".mp4"});
            old.execSQL("INSERT INTO " + p + "PlayEntity VALUES (?, ?, ?, ?, 0)", new Object[]{s[0], s[0], s[1], s[3]});
        }
        // Version 1 is below SongDbOpener's version 2, so the app's upgrade callback moves the
        // data.
        old.setVersion(1);
        old.close();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.runStartedServices();
        // The migration runs in a started service; main_data turning non-zero marks its end.
        assertTrue(TestSupport.idleUntil(() -> DownloadUtils.getInt(app, "main_data") != 0, 15000));
        run(() -> opened(MyUpdateActivity.class));
        // MyUpdateActivity is built from the intent WelcomeActivity started, with whatever extras
        // it carries.
        Robolectric.buildActivity(MyUpdateActivity.class, started).setup();
        run(() -> opened(MainActivity.class));

        Cursor c = SongDbOpener.open(app, null).rawQuery("SELECT name FROM sqlite_master WHERE name LIKE ?", new String[]{p + "%"});
        assertEquals(0, c.getCount());
        c.close();
        String base = TestSupport.server().baseUrl() + "files/";
        // Index k is the states kind: 0 downloads, 1 favourites, 2 recent plays. Old playtype 2
        // maps to 0, 6 to 1 and 3 to 2, and urls are replaced by the server's current ones.
        String[] kinds = {"", "", ""};
        for (int k = 0; k < 3; k++) {
            for (FileModel m : FileDao.queryFiles(app, "states = " + k)) kinds[k] += m.getName() + " " + m.getUrl() + " " + m.getProgress();
        }
        // Twinkle has no matching song on the server, so no download row is kept for it. Humpty
        // keeps progress 100 because its file existed.
        assertEquals("[Humpty Dumpty " + base + "song5.mp4 100, Old MacDonald Had a Farm " + base + "song7.mp4 0, Five Little Ducks "
                + base + "song8.mp4 0]", Arrays.toString(kinds));
        // the unmatched download keeps the name of its old url
        String[] files = dir.list();
        Arrays.sort(files);
        // humpty.mp4 is renamed after the MD5 of its new url, while x4.mp4 takes the MD5 of its
        // old url.
        String[] expected = {DownloadUtils.md5Hex(base + "song5.mp4") + ".mp4", DownloadUtils.md5Hex("http://127.0.0.1:9/old/x4.mp4") + ".mp4"};
        Arrays.sort(expected);
        assertEquals(Arrays.toString(expected), Arrays.toString(files));
        assertEquals(1, DownloadUtils.getInt(app, "my_update1"));
    }
}
