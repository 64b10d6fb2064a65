package com.drabedex.android.erge;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * One access point to the TTAdSdk ad manager: ad loaders and the SDK's permission request.
 */
public class PermissionManager {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Asks the SDK for an ad loader bound to the given context each time it is called.
     */
    public TTAdNative createAdNative(Context context) {
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }
}
