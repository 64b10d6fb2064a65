package com.drabedex.android.songsEnglish.proguard;

/**
 * Result of an SmsTask, on the main thread: type 1 when the code was sent, 0 when it failed.
 */
public interface SmsResultListener {
    /**
     * tag is the value given to the SmsTask, so requests can be told apart.
     */
    void onResult(int tag, int type);
}
