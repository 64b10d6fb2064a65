package com.drabedex.android.songsEnglish.proguard;

import java.util.Locale;

public class SizeFormatter {

    /**
     * Bytes done of total, in megabytes: "1.25M/4.00M".
     */
    public static String formatProgress(long total, long done) {
        // Divides by 1048576 (1024 × 1024); Locale.US keeps the dot as the decimal separator.
        return String.format(Locale.US, "%.2fM/%.2fM", done / 1048576.0, total / 1048576.0);
    }
}
