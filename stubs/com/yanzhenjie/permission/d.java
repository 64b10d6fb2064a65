// Stand-in for the AndPermission library's permission names and groups.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class d {

    /** Permission groups. */
    public static final class a {
        /** Storage. */
        public static final String[] i = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** The system's labels of the given permissions, each once. */
    public static List<String> a(Context context, List<String> permissions) {
        // Labels come from the system's permission info, whereas AndPermission maps each
        // permission to its own group name.
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            try {
                name = pm.getPermissionInfo(permission, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (!names.contains(name)) names.add(name);
        }
        return names;
    }
}
