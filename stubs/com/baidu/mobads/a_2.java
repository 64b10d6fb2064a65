// Stand-in for the Baidu ad SDK's feed set-up (app id): remembers the app id the feed loaders need.
package com.baidu.mobads;

import android.content.Context;

public class a_2 {

    private static String appId = "";

    public static void a(Context context, String id) {
        appId = id == null ? "" : id;
    }

    public static String appId() {
        return appId;
    }
}
