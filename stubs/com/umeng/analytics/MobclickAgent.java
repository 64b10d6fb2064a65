// Stand-in for the Umeng analytics service: no service here, events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i("MobclickAgent", eventId + " " + values);
    }
}
