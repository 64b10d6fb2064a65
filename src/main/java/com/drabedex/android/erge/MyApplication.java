/*
 * Application singleton that keeps a lazily built video cache proxy and a list of live activities.
 * It also turns activity start and stop callbacks into app-wide foreground signals. onCreate
 * stores the instance, initialises AppContextHolder and registers itself for lifecycle callbacks.
 * From then on, startedCount tracks started activities, and its moves from 0 to 1 and from 1 to 0
 * send ACTION_AD_RESUME and ACTION_AD_PAUSE.
 */
package com.drabedex.android.erge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;
import com.drabedex.android.erge.common.AppContextHolder;
import com.drabedex.android.erge.common.AppStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the video cache proxy and the open activities, and broadcasts ACTION_AD_PAUSE when the
 * app leaves the foreground (no started activity left) and ACTION_AD_RESUME when it comes back.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String ACTION_AD_RESUME = "com.drabedex.android.songsgroup2.ACTION_AD_RESUME";
    public static final String ACTION_AD_PAUSE = "com.drabedex.android.songsgroup2.ACTION_AD_PAUSE";

    private static MyApplication instance;
    private HttpProxyCacheServer proxy;
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Activities between onStart and onStop; moving between two activities keeps it above zero,
     * because the new one starts before the old one stops.
     */
    private int startedCount;

    public static MyApplication getInstance() {
        return instance;
    }

    /** One proxy for the app; it caches into the download folder, where the files count as downloaded. */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        // Going through the application context gives one proxy per process; synchronized keeps
        // two first callers from building two proxies.
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer.Builder(app).cacheDirectory(AppStorage.getStorageDir(app)).build();
        }
        return app.proxy;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
        AppContextHolder.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value, so only the first start after a count of 0 sends the
        // resume broadcast.
        if (startedCount++ == 0) {
            sendBroadcast(new Intent(ACTION_AD_RESUME));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement tests the new value, so only the stop that leaves no started activity
        // sends the pause broadcast.
        if (--startedCount == 0) {
            sendBroadcast(new Intent(ACTION_AD_PAUSE));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
