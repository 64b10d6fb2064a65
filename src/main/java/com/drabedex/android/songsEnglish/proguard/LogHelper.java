/*
 * Writes a message to the Android debug log under the given tag.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.util.Log;

public class LogHelper {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
