// Stand-in for the RxPermissions library: answers from Context.checkSelfPermission, no dialog.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Whether all the permissions are granted, as one answer. */
    public Observable<Boolean> request(String... permissions) {
        // No permissions answers true; RxPermissions throws instead.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return Observable.just(granted);
    }
}
