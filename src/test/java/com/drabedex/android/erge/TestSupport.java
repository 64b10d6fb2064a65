package com.drabedex.android.erge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.songsEnglish.proguard.FileDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Shared by the tests: the replacement server on the port of client_url, the main looper and the services. */
public class TestSupport {
    /**
     * This must match the port in server() and the one in R.string.client_url.
     */
    public static final String BASE = "http://127.0.0.1:18080/";
    private static ContentServer server;

    /** Starts the replacement server on 127.0.0.1:18080 (R.string.client_url) once per run. */
    public static synchronized ContentServer server() throws Exception {
        // One server serves the whole run and is never stopped, because its fixed port can be
        // bound only once.
        if (server == null) {
            server = ContentServer.start(new File("stubs/server/data"), 18080);
        }
        return server;
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the app as a device would: the clock moves and started services run, until the condition holds. */
    public static boolean pump(BooleanSupplier condition, long millis) throws Exception {
        // The limit is wall-clock time. Each round moves the clock 200 ms, runs services, then
        // checks, and the 20 ms sleep lets background threads progress.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(200);
            runStartedServices();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** A download row of the server's song n, stored a moment after the previous one. */
    public static FileModel saveDownload(int n, int progress) throws Exception {
        FileModel m = new FileModel();
        m.setName("Song " + n);
        m.setUrl(BASE + "files/song" + n + ".mp4");
        m.setProgress(progress);
        FileDao.save(RuntimeEnvironment.getApplication(), m, 0);
        // The sleep gives the next saved row a later time, which order checks rely on.
        Thread.sleep(5);
        return m;
    }

    /** Runs the main looper until the condition holds, the clock standing; false when it timed out. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // idle() runs only tasks already due and leaves the clock where it is.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The condition is checked at least once, and the timeout only after a check.
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Where the syncs started from now on go instead of client_url, when not null; a test that sets it clears it after. */
    public static String syncUrl;
    private static Application servicesApp;
    private static final Map<String, Service> services = new HashMap<>();

    /**
     * Hands the intents the app has started since the last call to their services, as Android
     * would: one instance a service class, created on its first intent and dropped once stopped.
     */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test has a new Application, so services cached for an earlier one are dropped
        // without onDestroy.
        if (app != servicesApp) {
            services.clear();
            servicesApp = app;
        }
        Intent intent;
        // Stops are handled first, so a stop followed by a start in one round gets a fresh
        // instance.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Service stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.onDestroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(type, intent).create().get();
                services.put(name, service);
            }
            // This is set on every start, so it also reaches an instance created before syncUrl
            // was set.
            if (syncUrl != null && service instanceof ServiceSongData) {
                Field url = ServiceSongData.class.getDeclaredField("clientUrl");
                url.setAccessible(true);
                url.set(service, syncUrl);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }
}
