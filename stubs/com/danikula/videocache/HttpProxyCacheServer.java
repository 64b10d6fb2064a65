// Stand-in for the AndroidVideoCache library's proxy: no proxy server; getProxyUrl caches the url
// into the cache folder that the builder names, in the background
// (once per url), as md5(url) plus the url's extension, and answers the cached file's path once it
// is complete, else the url itself. Listeners hear the progress on the main thread.
package com.danikula.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpProxyCacheServer {

    private final File dir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> caching = Collections.synchronizedSet(new HashSet<String>());

    public static class Builder {
        private File dir;

        /**
         * The context is unused, so without cacheDirectory the folder stays null, whereas the
         * library's builder falls back to a folder in the app's cache.
         */
        public Builder(Context context) {
        }

        public Builder cacheDirectory(File dir) {
            this.dir = dir;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(dir);
        }
    }

    private HttpProxyCacheServer(File dir) {
        this.dir = dir;
    }

    public String getProxyUrl(final String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        final File file = new File(dir, md5(url) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
        if (file.exists()) {
            report(url, file, 100);
            return file.getAbsolutePath();
        }
        if (caching.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(url, file);
                }
            }, "video-cache").start();
        }
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private void fetch(String url, File file) {
        File part = new File(file.getPath() + ".download");
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                long total = conn.getContentLengthLong();
                long done = 0;
                int last = -1;
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent > last && percent < 100) {
                        last = percent;
                        report(url, part, percent);
                    }
                }
            } finally {
                conn.disconnect();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
            report(url, file, 100);
        } catch (IOException e) {
            Log.w("HttpProxyCacheServer", "caching " + url + " failed", e);
            part.delete();
        } finally {
            caching.remove(url);
        }
    }

    private void report(final String url, final File file, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> list = listeners.get(url);
                if (list == null) return;
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
