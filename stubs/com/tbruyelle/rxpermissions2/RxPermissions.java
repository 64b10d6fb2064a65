// Stand-in for the RxPermissions library: answers from Context.checkSelfPermission, no dialog.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.drabedex.android.songsEnglish.proguard.PermissionConsumer;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Whether all the permissions are granted, told to the consumer given to a(...). */
    public Request b(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return new Request(granted);
    }

    public static class Request {

        private final boolean granted;

        Request(boolean granted) {
            this.granted = granted;
        }

        public void a(PermissionConsumer consumer) {
            consumer.accept(granted);
        }
    }
}
