package com.drabedex.android.songsEnglish.proguard;

/**
 * Receives a permission answer (a Boolean: all granted or not).
 */
public interface PermissionConsumer {
    void accept(Object result);
}
