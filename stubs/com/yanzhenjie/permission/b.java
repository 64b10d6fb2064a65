// Stand-in for the AndPermission library's entry point: answers from Context.checkSelfPermission,
// shows no dialog of its own (a rationale given by the app is shown before answering "denied").
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b {

    private final Activity activity;

    private b(Activity activity) {
        this.activity = activity;
    }

    public static b a(Activity activity) {
        return new b(activity);
    }

    /** True when one of the permissions is denied and the system would no longer show a rationale. */
    public static boolean a(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Runtime permissions. */
    public Runtime a() {
        return new Runtime();
    }

    public class Runtime {

        public Request a(String... permissions) {
            return new Request(permissions);
        }

        /** The app's settings page. */
        public g a() {
            return new g(activity);
        }
    }

    public class Request {

        private final List<String> permissions;
        private e<List<String>> rationale;
        private com.yanzhenjie.permission.a<List<String>> granted;
        private com.yanzhenjie.permission.a<List<String>> denied;

        Request(String[] permissions) {
            this.permissions = Arrays.asList(permissions);
        }

        public Request a(e<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request a(com.yanzhenjie.permission.a<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Request b(com.yanzhenjie.permission.a<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /** Starts the request. */
        public void f_() {
            // Nothing is requested from the system, so the answer is the current grant state and a
            // denied permission stays denied, whereas AndPermission shows the system permission
            // dialog before answering.
            if (deniedOnes().isEmpty() || rationale == null) {
                answer();
                return;
            }
            rationale.a(activity, deniedOnes(), new f() {
                @Override
                public void b() {
                    answer();
                }

                @Override
                public void c() {
                    if (denied != null) denied.a(deniedOnes());
                }
            });
        }

        private List<String> deniedOnes() {
            List<String> list = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) list.add(permission);
            }
            return list;
        }

        private void answer() {
            List<String> refused = deniedOnes();
            if (refused.isEmpty()) {
                if (granted != null) granted.a(permissions);
            } else if (denied != null) {
                denied.a(refused);
            }
        }
    }
}
