// Stand-in for the ByteDance ad SDK's splash ad: a plain view showing its code id and a seconds
// counter; clicking the counter skips, and at 0 the ad's time is over.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    static final int SECONDS = 3;
    /** A plain ad opens nothing and downloads nothing. */
    private static final int INTERACTION_TYPE_NONE = 0;

    private final LinearLayout view;
    private final TextView counter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private int left = SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left == 0) {
                listener.onAdTimeOver();
                return;
            }
            counter.setText(String.valueOf(left--));
            handler.postDelayed(this, 1000);
        }
    };

    TTSplashAd(Context context, String codeId) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(codeId);
        counter = new TextView(context);
        view.addView(title);
        view.addView(counter);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(view, INTERACTION_TYPE_NONE);
            }
        });
        counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(tick);
                if (listener != null) listener.onAdSkip();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(tick);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_NONE;
    }

    /** The ad is shown and its countdown starts once the app listens to it. */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, INTERACTION_TYPE_NONE);
                tick.run();
            }
        });
    }

    /** Nothing is downloading, so the listener hears that the download is idle. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }
}
