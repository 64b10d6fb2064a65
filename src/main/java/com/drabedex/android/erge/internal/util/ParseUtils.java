package com.drabedex.android.erge.internal.util;

import java.util.Locale;

public class ParseUtils {

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * The number in s, or 0 when s holds none.
     */
    public static int toInt(String s) {
        // Null, blank, non-numeric or out-of-range text all give 0.
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int toSeconds(int millis) {
        // Truncates, e.g. 1999 ms gives 1 s.
        return millis / 1000;
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from an hour up.
     */
    public static String formatTime(int millis) {
        int s = toSeconds(millis);
        if (s >= 3600) {
            // For example, 3725000 ms gives 1:02:05 and 65000 gives 01:05.
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
