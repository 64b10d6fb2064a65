/*
 * Fetches a slot's ads from the XW ad service and fires their tracking URLs. loadAd builds an
 * ApiClient on R.string.xw_ad_url and runs the blocking GET in an AsyncTask. onPostExecute then
 * hands the parsed AdList's data, or a failure, to the XWAdCallback. reportImpression and
 * reportClick share the private report, which sends a bare GET per URL on the same pool and only
 * logs failures.
 */
package com.drabedex.android.childDanceClassic.adszm.adxwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drabedex.android.erge.client.ApiClient;
import com.drabedex.android.erge.client.ApiException;
import com.drabedex.android.songsgroup2.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Client of the XW ad service (R.string.xw_ad_url): loads a slot's ads and reports their
 * impression and click URLs. Callbacks come on the main thread; reports go in the background.
 */
public class XWAdLoader {

    public interface XWAdCallback {
        void onAdLoaded(List<XWAdEntity> adList);

        void onAdFailed();
    }

    /**
     * The service's answer: {"code":0,"data":[ad, ...]}.
     */
    static class AdList {
        List<XWAdEntity> data;
    }

    public void loadAd(final String slot, final String adId, Context ctx, final XWAdCallback callback) {
        // The debug flag is false, so requests and answers are not logged; the package name fills
        // both the appId and the appName arguments.
        final ApiClient client = new ApiClient(ctx.getString(R.string.xw_ad_url), ctx.getPackageName(),
                ctx.getPackageName(), ctx, false);
        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so the load does
        // not queue behind other AsyncTasks.
        new AsyncTask<Void, Void, AdList>() {
            @Override
            protected AdList doInBackground(Void... params) {
                try {
                    // Both values are URL-encoded before going into the query, so slot "a b" and
                    // adId "7" give "?slot=a+b&adid=7", which the client appends to the service
                    // URL.
                    final String path = "?slot=" + URLEncoder.encode(slot, "UTF-8")
                            + "&adid=" + URLEncoder.encode(adId, "UTF-8");
                    return client.execute(new ApiClient.Request<AdList>() {
                        @Override
                        public String getPath() {
                            return path;
                        }

                        @Override
                        public Class<AdList> getResponseClass() {
                            return AdList.class;
                        }
                    });
                } catch (ApiException | IOException e) {
                    // The IOException here can only come from URLEncoder's encoding lookup; either
                    // failure returns null, which onPostExecute turns into onAdFailed.
                    Log.w("XWAdLoader", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AdList ads) {
                if (ads == null) {
                    callback.onAdFailed();
                } else {
                    callback.onAdLoaded(ads.data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void reportImpression(String url) {
        report(url);
    }

    public void reportClick(Context ctx, String url) {
        report(url);
    }

    private static void report(final String url) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the response code is what sends the request; the body is never read,
                    // since only the hit matters.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (IOException e) {
                    Log.w("XWAdLoader", "report failed: " + url, e);
                }
            }
        });
    }
}
