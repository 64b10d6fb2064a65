// Stand-in for the ByteDance ad SDK's ad manager: makes ad loaders; asks for no permission itself.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** Shows no dialog: only logs whether the phone-state permission the ads would use is granted. */
    public void requestPermissionIfNecessary(Context context) {
        boolean granted = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        Log.d("TTAdManager", "READ_PHONE_STATE granted: " + granted);
    }
}
