// Stand-in for the AndPermission library's settings request: opens the app's system settings
// page and tells the listener when the user comes back.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class g {

    public interface a {
        /** The user came back from the settings page. */
        void a();
    }

    private final Activity activity;
    private a listener;

    g(Activity activity) {
        this.activity = activity;
    }

    public g a(a listener) {
        this.listener = listener;
        return this;
    }

    public void b() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_setting").commit();
    }

    /** Starts the settings page for a result, so that it hears when the user returns. */
    public static class SettingsFragment extends Fragment {
        a listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (listener != null) listener.a();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
