/*
 * Keeps one application Context in a static field; getContext throws NullPointerException until
 * init has stored it.
 */
package com.drabedex.android.erge.common;

import android.content.Context;

import java.text.DecimalFormat;

public class AppContextHolder {
    private static Context context;
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }

    public static void init(Context context) {
        // Stores the application context, not the argument itself, so a passed Activity is not
        // held by this static field.
        AppContextHolder.context = context.getApplicationContext();
    }

}
