// Stand-in for the Baidu ad SDK's AdSettings: no SDK here, the one setting is only logged.
package com.baidu.mobads;

import android.util.Log;

public class AdSettings {

    public static void a(boolean value) {
        Log.d("AdSettings", "a(" + value + ")");
    }
}
