package com.drabedex.android.erge.client;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking client of the content server: a GET of clientUrl + the request's path, whose JSON
 * answer is read with Gson into the request's response class. Call it off the main thread.
 */
public class ApiClient {

    /**
     * A request knows its path under the client URL and the class its answer is read into.
     */
    public interface Request<T> {
        String getPath();

        Class<T> getResponseClass();
    }

    private static final Gson gson = new Gson();
    private final String clientUrl;
    private final boolean debug;

    /**
     * appId, appName and context are accepted for the callers; the server needs none of them.
     * debug logs each URL and its answer.
     */
    public ApiClient(String clientUrl, String appId, String appName, Context context, boolean debug) {
        this.clientUrl = clientUrl;
        this.debug = debug;
    }

    public <T> T execute(Request<T> request) throws ApiException {
        String url = clientUrl + request.getPath();
        JsonObject json;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 seconds to connect and 15 seconds to read. A timeout is an IOException and
            // is wrapped below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ApiException(url + ": HTTP " + conn.getResponseCode());
                }
                // An answer that is not a JSON object throws a runtime exception, which is wrapped
                // below with the URL.
                json = JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
            } finally {
                conn.disconnect();
            }
            if (debug) {
                Log.d("ApiClient", url + " -> " + json);
            }
            // An answer without "code" counts as success.
            if (json.has("code") && json.get("code").getAsInt() != 0) {
                throw new ApiException(url + ": code " + json.get("code") + " " + json.get("msg"));
            }
            return gson.fromJson(json, request.getResponseClass());
        } catch (IOException | RuntimeException e) {
            throw new ApiException(url + ": " + e, e);
        }
    }
}
