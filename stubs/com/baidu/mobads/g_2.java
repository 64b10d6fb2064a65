// Stand-in for the Baidu ad SDK's splash ad: no network; shows its placement id in the container,
// reports it shown, and closes itself after a short countdown.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class g_2 {

    private static String appId = "";
    static final long SHOW_MS = 3000;

    public static void a(Context context, String id) {
        appId = id == null ? "" : id;
    }

    public g_2(Context context, final ViewGroup container, final h_2 listener, final String placeId, final boolean clickable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (appId.length() == 0 || placeId == null || placeId.length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a("no app id or placement id");
                }
            });
            return;
        }
        final TextView view = new TextView(context);
        view.setText(placeId);
        if (clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.c();
                }
            });
        }
        // Nothing is fetched here. The placement id is shown as plain text and removed after
        // SHOW_MS, whereas the Baidu SDK loads a real splash ad from its servers.
        handler.post(new Runnable() {
            @Override
            public void run() {
                container.addView(view);
                listener.a();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                        listener.b();
                    }
                }, SHOW_MS);
            }
        });
    }
}
