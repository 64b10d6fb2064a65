package com.drabedex.android.erge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Shared by the tests: the replacement server on the port of client_url, and the main looper. */
public class TestSupport {
    private static ContentServer server;

    /** Starts the replacement server on 127.0.0.1:18080 (R.string.client_url) once per run. */
    public static synchronized ContentServer server() throws Exception {
        if (server == null) {
            server = ContentServer.start(new File("stubs/server/data"), 18080);
        }
        return server;
    }

    /** Runs the main looper until the condition holds; false when it timed out. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    private static Application servicesApp;
    private static final Map<String, Service> services = new HashMap<>();

    /**
     * Hands the intents the app has started since the last call to their services, as Android
     * would: one instance a service class, created on its first intent and dropped once stopped.
     */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            services.clear();
            servicesApp = app;
        }
        Intent intent;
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
            service.onStartCommand(intent, 0, 1);
        }
    }
}
