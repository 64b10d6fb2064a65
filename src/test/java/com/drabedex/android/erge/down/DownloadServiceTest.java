/*
 * Tests DownloadService against a local HTTP server that sends a fixed body in 1000-byte parts.
 * Each part is released by a semaphore permit, so the test controls when bytes arrive. A local
 * broadcast receiver records the status of each progress broadcast and the URL of each alert.
 * Checks then compare those records with the files in app storage: ".mp4.download" while the
 * download runs, and ".mp4" once it is done. The cases cover normal completion with throttled
 * progress, cancel, Wi-Fi-only alerts, resume, and failures.
 */
package com.drabedex.android.erge.down;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.erge.TestSupport;
import com.drabedex.android.erge.common.AppStorage;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 3000 bytes, filled with 7 in setUp so they differ from the zero-filled partial files written
     * in other cases.
     */
    private static final byte[] BODY = new byte[3000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();
    private final List<String> alerts = new ArrayList<>();
    /**
     * Starts with no permits. The first permit sends the headers and part one, and each later
     * permit sends one more part.
     */
    private final Semaphore gate = new Semaphore(0);
    private HttpServer server;
    /**
     * How many parts the handler writes; the headers still announce all 3000 bytes, so setting it
     * to 1 makes the answer end early.
     */
    private int parts = 3;
    private BroadcastReceiver receiver;

    @Before
    public void setUp() {
        Arrays.fill(BODY, (byte) 7);
        network(ConnectivityManager.TYPE_WIFI);
        IntentFilter filter = new IntentFilter(DownloadService.ACTION_ALERT);
        filter.addAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getAction().equals(DownloadService.ACTION_ALERT)) {
                    alerts.add(i.getStringExtra(DownloadService.EXTRA_M_TAG));
                } else {
                    // launch always passes list position 4, so every progress broadcast must echo
                    // it.
                    assertEquals(4, i.getIntExtra(DownloadService.EXTRA_POSITION, -1));
                    statuses.add(((FileModel) i.getSerializableExtra(DownloadService.EXTRA_APP_INFO)).getStatus());
                }
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // the manager outlives the test: a receiver left behind would hear the next tests
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Spare permits let a handler still blocked in acquire finish, so stopping the server does
        // not hang.
        gate.release(10);
        if (server != null) server.stop(0);
    }

    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A url of BODY whose headers and each of its 1000-byte parts wait for a gate permit. */
    private String gatedUrl() throws IOException {
        // Port 0 makes the system pick a free port, which getAddress reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    gate.acquire();
                    ex.sendResponseHeaders(200, BODY.length);
                    for (int i = 0; i < parts; i++) {
                        // Part one shares the permit that released the headers; each later part
                        // needs its own.
                        if (i > 0) gate.acquire();
                        ex.getResponseBody().write(BODY, i * 1000, 1000);
                        ex.getResponseBody().flush();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag swallowed by the catch before the exchange is
                    // closed.
                    Thread.currentThread().interrupt();
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
    }

    /** Starts the download as the screens do: the model queued (-1), at list position 4. */
    private void launch(String url) throws Exception {
        FileModel m = new FileModel();
        m.setName("v");
        m.setUrl(url);
        m.setProgress(-1);
        DownloadService.launchDownload(app, 4, url, m);
        TestSupport.runStartedServices();
    }

    private File file(String url, String suffix) {
        // Storage name is the MD5 hex of the URL; the test adds ".mp4.download" for the partial
        // file or ".mp4" for the finished one.
        return new File(AppStorage.getStorageDir(app), DownloadUtils.md5Hex(url) + suffix);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return TestSupport.idleUntil(condition, 5000);
    }

    @Test
    public void downloadsIntoTheFolderAndRenamesWhenDone() throws Exception {
        TestSupport.idle(1000);
        String url = gatedUrl();
        launch(url);
        // Status 1 arrives while the gate still holds the headers, and the stored row keeps
        // progress -1 until data flows.
        assertTrue(waitFor(() -> statuses.contains(1)));
        assertEquals(-1, FileDao.queryFiles(app, "states = 0").get(0).getProgress());
        gate.release();
        final File partial = file(url, ".mp4.download");
        assertTrue(waitFor(() -> partial.length() == 1000));
        // progress is told at most every 500 ms: the first part only starts the timer
        Thread.sleep(50);
        TestSupport.idle(0);
        assertFalse(statuses.contains(3));
        // 600 ms later the window has passed, so the next part written is reported as status 3.
        Thread.sleep(600);
        TestSupport.idle(300);
        gate.release();
        assertTrue(waitFor(() -> statuses.contains(3)));
        gate.release();
        // The last part gives status 6. The partial file is then gone, and the finished file holds
        // exactly BODY with progress stored as 100.
        assertTrue(waitFor(() -> statuses.contains(6)));
        assertFalse(partial.exists());
        assertArrayEquals(BODY, Files.readAllBytes(file(url, ".mp4").toPath()));
        assertEquals(100, FileDao.queryFiles(app, "states = 0").get(0).getProgress());
    }

    @Test
    public void cancelStopsAndRemovesThePartialFile() throws Exception {
        String url = gatedUrl();
        launch(url);
        gate.release();
        final File partial = file(url, ".mp4.download");
        assertTrue(waitFor(() -> partial.length() == 1000));
        // Cancel runs through the service, so its start has to be run before the partial file is
        // gone.
        DownloadService.cancelDownload(app, url);
        TestSupport.runStartedServices();
        assertFalse(partial.exists());
        // the rest of the answer is no longer written
        gate.release(2);
        Thread.sleep(200);
        TestSupport.idle(0);
        assertFalse(statuses.contains(6) || partial.exists() || file(url, ".mp4").exists());
    }

    @Test
    public void wifiOnlyAsksForMobileDataInstead() throws Exception {
        // On mobile data, launching sends one alert carrying the URL and writes nothing.
        network(ConnectivityManager.TYPE_MOBILE);
        String url = TestSupport.server().baseUrl() + "files/song1.mp4";
        launch(url);
        TestSupport.runStartedServices();
        TestSupport.idle(0);
        assertEquals(Arrays.asList(url), alerts);
        assertFalse(file(url, ".mp4.download").exists());
        // the alert's answer allows mobile data and launches again
        DownloadUtils.clearListDownloading(app);
        launch(url);
        assertTrue(waitFor(() -> statuses.contains(6)));
        assertTrue(file(url, ".mp4").isFile());
    }

    @Test
    public void resumesFromThePartialFileAndReportsFailures() throws Exception {
        String base = TestSupport.server().baseUrl();
        // resume: the bytes already there are kept, only the rest is fetched
        String url = base + "files/song2.mp4";
        file(url, "").getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(url, ".mp4.download"))) {
            out.write(new byte[1000]);
        }
        launch(url);
        assertTrue(waitFor(() -> statuses.contains(6)));
        byte[] expected = Files.readAllBytes(new File("stubs/server/data/files/song2.mp4").toPath());
        // The result equals the server file with its first 1000 bytes zeroed, so only bytes from
        // 1000 on were fetched.
        Arrays.fill(expected, 0, 1000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(file(url, ".mp4").toPath()));

        // missing on the server
        statuses.clear();
        launch(base + "files/none.mp4");
        // A URL the server lacks ends in status 5.
        assertTrue(waitFor(() -> statuses.contains(5)));
        // a partial file longer than the server's copy is dropped, so the next try starts afresh
        statuses.clear();
        url = base + "files/song1.mp4";
        try (FileOutputStream out = new FileOutputStream(file(url, ".mp4.download"))) {
            // 9000 bytes is more than the server holds for song1, so the download fails and the
            // partial file is deleted.
            out.write(new byte[9000]);
        }
        launch(url);
        assertTrue(waitFor(() -> statuses.contains(5)));
        assertFalse(file(url, ".mp4.download").exists());
        // the connection closes early: failed, and the part received is kept for a resume
        statuses.clear();
        // The server announces 3000 bytes but sends 1000 and closes. The download fails with
        // status 5 and the 1000 bytes stay.
        parts = 1;
        url = gatedUrl();
        launch(url);
        gate.release(2);
        assertTrue(waitFor(() -> statuses.contains(5)));
        assertEquals(1000, file(url, ".mp4.download").length());
    }
}
