// Stand-in for the Bugly crash-report service: no service here, it only logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context) {
        Log.i("CrashReport", "initCrashReport " + context.getPackageName());
    }
}
