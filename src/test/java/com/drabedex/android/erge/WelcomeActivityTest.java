/*
 * Robolectric tests follow the app's launch path from WelcomePage into WelcomeActivity and check
 * where it sends the user. A first run goes to MyUpdateActivity once the catalog sync ends. Later
 * runs reach MainActivity after a splash ad, a time-limited image, queued downloads being resumed,
 * or an update offer. Each test writes its settings through DownloadUtils keys, then calls
 * start(). Each call to next() removes one recorded activity start, so the assertions read starts
 * in the order they happened. URLs point at the shared content server from TestSupport.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorage;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.ClientVersion;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    Application app;
    String base;

    @Before
    public void setUp() throws Exception {
        // The shared application whose preferences, database and shadow start queues all tests in
        // this class read and write.
        app = RuntimeEnvironment.getApplication();
        base = TestSupport.server().baseUrl();
        // WelcomePageTest shows this value is 1 once the guide has been passed, so WelcomePage
        // skips its guide pages and forwards at once.
        DownloadUtils.saveSo1Value(app, "1");
    }

    /**
     * Builds WelcomePage from the launcher intent, then builds WelcomeActivity from the intent it
     * started, which also removes that start from the queue. Afterwards next() sees only the
     * starts made by WelcomeActivity.
     */
    WelcomeActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WelcomePage.class, launch).setup();
        return Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    String next() {
        // Pops the oldest recorded start; calling it twice in a row checks that exactly one start
        // happened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The first text of a view or its first children: a stand-in ad shows its placement id. */
    static String text(View v) {
        // Walks down first children until it reaches a TextView, so an ad container nested several
        // levels deep still yields its label.
        return v instanceof TextView ? ((TextView) v).getText().toString() : text(((ViewGroup) v).getChildAt(0));
    }

    @Test
    public void firstRunStartsTheSyncAndGoesThroughMyUpdateActivity() throws Exception {
        // my_update1 is not set here, unlike the tests that expect MainActivity, so this run takes
        // the first-run branch.
        WelcomeActivity welcome = start();
        assertEquals(ServiceSongData.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        TestSupport.runStartedServices();
        // ServiceSongDataTest shows main_data becomes 3 after a full catalog load; the extra idle
        // gives WelcomeActivity time to react to it.
        assertTrue(TestSupport.idleUntil(() -> DownloadUtils.getInt(app, "main_data") == 3, 20000));
        TestSupport.idle(1000);
        assertEquals(MyUpdateActivity.class.getName(), next());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void splashIsChosenByAds1AndEndsInMainActivity() throws Exception {
        // Without this flag WelcomeActivity goes to MyUpdateActivity, as the first test shows,
        // instead of MainActivity.
        DownloadUtils.putInt(app, 1, "my_update1");
        DownloadUtils.saveStringByKey(app, "2", "ads_qq"); // not the installed version: ads on
        // Each ads_1 value has three sections of switch,id,id. With "1,app,baidu;1,app,tt;0,0,0",
        // sections one and two are both on and the second's id, tt, is shown. With only the first
        // section on, baidu is shown. With all sections off, the banner is hidden and the
        // container stays empty.
        String[][] cases = {{"1,app,baidu;1,app,tt;0,0,0", "tt"}, {"1,app,baidu;0,0,0;0,0,0", "baidu"},
                {"0,0,0;0,0,0;0,0,0", null}};
        for (String[] c : cases) {
            DownloadUtils.saveStringByKey(app, c[0], "ads_1");
            WelcomeActivity welcome = start();
            TestSupport.idle(100);
            ViewGroup ads = (ViewGroup) welcome.findViewById(R.id.adsRl);
            // The case string is the assertion message, so a failure names its ads_1 value.
            assertEquals(c[0], c[1] == null ? View.GONE : View.VISIBLE, welcome.bannerLayout.getVisibility());
            assertEquals(c[0], c[1], ads.getChildCount() == 0 ? null : text(ads.getChildAt(0)));
            // The splash waits its delay before moving on; 4 s covers it in every case.
            TestSupport.idle(4000);
            assertEquals(c[0], MainActivity.class.getName(), next());
        }
        // the XW splash: the server's ad with its skip countdown
        DownloadUtils.saveStringByKey(app, "0,0,0;0,0,0;1,0,slot9", "ads_1");
        WelcomeActivity welcome = start();
        TextView skip = (TextView) welcome.findViewById(R.id.tv_btn_tg);
        View ad = (View) skip.getParent();
        // The ad view gets a click listener only once the ad has loaded, so waiting for it avoids
        // racing the network.
        assertTrue(TestSupport.idleUntil(ad::hasOnClickListeners, 10000));
        TestSupport.idle(1000);
        // One second into the countdown, the skip label reads a digit from 1 to 5 followed by ")",
        // and nothing has started yet.
        assertTrue(skip.getText().toString().matches("[1-5]\\)"));
        assertNull(next());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), next());
        // Left alone, the countdown ends in MainActivity within 6 s.
        start();
        TestSupport.idle(6000);
        assertEquals(MainActivity.class.getName(), next());
        DownloadUtils.saveStringByKey(app, "1", "ads_qq"); // the installed version: no ads
        DownloadUtils.saveStringByKey(app, "0,0,0;1,app,tt;0,0,0", "ads_1");
        // AdConfigTest shows ads are off when ads_qq equals the installed version, so the banner
        // stays hidden even though section two is on.
        assertEquals(View.GONE, start().bannerLayout.getVisibility());
    }

    @Test
    public void kaipingImageShowsOnlyInsideItsTimeWindow() throws Exception {
        DownloadUtils.putInt(app, 1, "my_update1");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        DownloadUtils.saveStringByKey(app, base + "files/pic1.png", "ads_kaiping");
        DownloadUtils.saveStringByKey(app, base + "files/about.html", "ads_kaiping_link");
        // The window runs from one hour ago to one minute ago, so it has already closed. The image
        // is skipped and MainActivity starts within a second.
        DownloadUtils.saveStringByKey(app, df.format(new Date(now - 3600000)), "ads_kaiping_start_time");
        DownloadUtils.saveStringByKey(app, df.format(new Date(now - 60000)), "ads_kaiping_end_time");
        WelcomeActivity welcome = start();
        TestSupport.idle(1000);
        assertEquals(MainActivity.class.getName(), next());
        assertEquals(View.GONE, welcome.nextButton.getVisibility());

        // Moving the end one hour ahead puts now inside the window, so the image is loaded from
        // the server and the skip button appears.
        DownloadUtils.saveStringByKey(app, df.format(new Date(now + 3600000)), "ads_kaiping_end_time");
        welcome = start();
        // An effectively final copy for the lambda, since welcome is reassigned below.
        WelcomeActivity shown = welcome;
        assertTrue(TestSupport.idleUntil(() -> shown.nextButton.getVisibility() == View.VISIBLE, 10000));
        assertNotNull(((ImageView) welcome.findViewById(R.id.banner_iv)).getDrawable());
        welcome.findViewById(R.id.banner_iv).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The link key, not the image key, becomes the url extra of the web page.
        assertEquals(base + "files/about.html", web.getStringExtra("url"));
        WelcomeActivity counted = start(); // untouched, it counts down to MainActivity
        assertTrue(TestSupport.idleUntil(() -> counted.nextButton.getVisibility() == View.VISIBLE, 10000));
        TestSupport.idle(4000);
        assertEquals(MainActivity.class.getName(), next());
        TestSupport.idle(2000);
        // Two more seconds after the start of MainActivity, the label still reads 0, so the
        // countdown does not run below zero.
        assertEquals("0", counted.nextButton.getText().toString()); // the countdown stopped at 0
        WelcomeActivity skipped = start(); // skipped, it goes to MainActivity once
        assertTrue(TestSupport.idleUntil(() -> skipped.nextButton.getVisibility() == View.VISIBLE, 10000));
        skipped.nextButton.performClick();
        TestSupport.idle(5000);
        assertEquals(MainActivity.class.getName(), next());
        // The skip click started MainActivity, and the countdown that ran on for 5 s did not start
        // it again.
        assertNull(next());
    }

    @Test
    public void queuedDownloadsAreResumedAtStart() throws Exception {
        DownloadUtils.putInt(app, 1, "my_update1");
        // Empties the in-memory download list, so the row inserted below is the only one to
        // resume.
        DownloadUtils.clearListDownloading(app);
        FileModel queued = new FileModel();
        queued.setUrl(base + "files/song2.mp4");
        // Progress -1 marks a model that is queued but not started, as DownloadServiceTest's
        // launch also sets it.
        queued.setProgress(-1);
        FileDao.insert(app, queued);
        start();
        Intent download;
        // Other services, such as the sync, may be queued ahead of it, so starts are popped until
        // the DownloadService one.
        do download = shadowOf(app).getNextStartedService();
        while (!download.getComponent().getClassName().equals(DownloadService.class.getName()));
        assertEquals(queued.getUrl(), download.getStringExtra(DownloadService.EXTRA_M_TAG));
        // Dropping the remaining starts keeps them from leaking into later checks.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The finished file is named by the MD5 hex of the URL plus ".mp4", inside the app storage
        // directory.
        File done = new File(AppStorage.getStorageDir(app), DownloadUtils.md5Hex(queued.getUrl()) + ".mp4");
        assertTrue(TestSupport.idleUntil(done::exists, 20000));
    }

    @Test
    public void updateIsOfferedWhenTheStoredVersionIsAboveTheInstalledOne() throws Exception {
        DownloadUtils.putInt(app, 1, "my_update1");
        // The comment on ads_qq above treats "1" as the installed version. A stored "1" or an
        // empty string offers nothing. "3.0" and "2" are above it and open the dialog.
        String[][] cases = {{"1", null}, {"", null}, {"3.0", "offer"}, {"2", "offer"}};
        for (String[] c : cases) {
            // Clearing first leaves exactly one stored version for each case.
            FileDao.clearVersion(app);
            FileDao.saveVersion(app, new Gson().fromJson("{android_version:'" + c[0] + "',url:'" + base + "files/update.apk'}", ClientVersion.class));
            // Resetting makes getLatestAlertDialog return null unless this start opened a dialog.
            ShadowAlertDialog.reset();
            start();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[0], c[1] != null, offer != null && offer.isShowing());
            if (offer == null) {
                TestSupport.idle(1000);
                assertEquals(MainActivity.class.getName(), next());
            }
        }
        // The loop ends on case "2", whose dialog is still showing. Declining it continues to
        // MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(1000);
        assertEquals(MainActivity.class.getName(), next());

        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand the intent it found back to the test.
        Intent[] install = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // Accepting downloads update.apk and opens it with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
