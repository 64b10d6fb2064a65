// Stand-in for the Baidu ad SDK's feed ad loader: no network; answers on the main thread with plain
// ads built from the placement id, or fails when the app id or placement id is missing.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class a {

    public interface a_2 {
        void a(NativeErrorCode reason);

        void a(List<NativeResponse> ads);
    }

    private final String placeId;
    private final a_2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public a(Context context, String placeId, a_2 listener) {
        this.placeId = placeId == null ? "" : placeId;
        this.listener = listener;
    }

    /** Destroys the loader: answers not yet delivered are dropped. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
    }

    public void a(final d request) {
        final boolean configured = com.baidu.mobads.a_2.appId().length() > 0 && placeId.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!configured) {
                    listener.a(NativeErrorCode.CONFIG_ERROR);
                    return;
                }
                List<NativeResponse> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, request.count); i++) {
                    ads.add(new NativeResponse(placeId));
                }
                listener.a(ads);
            }
        });
    }
}
