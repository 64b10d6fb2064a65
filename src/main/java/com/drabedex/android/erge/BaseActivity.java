package com.drabedex.android.erge;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens. Subclasses call the three hooks themselves in onCreate, after
 * setContentView, so the views they look up exist.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * These are empty defaults. A subclass overrides only the hooks it needs and calls them from
     * its own onCreate.
     */
    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
