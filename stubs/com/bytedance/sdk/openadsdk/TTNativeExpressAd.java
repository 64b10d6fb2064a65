// Stand-in for the ByteDance ad SDK's express (template) ad: render() builds a plain view showing
// the code id at the accepted size and hands it over on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    /** A plain ad is text only, it has no image layout. */
    private static final int IMAGE_MODE_NONE = 0;
    /** A plain ad opens nothing and downloads nothing. */
    private static final int INTERACTION_TYPE_NONE = 0;

    private final Context context;
    private final AdSlot slot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /**
     * Always 0 in this stub, whereas the ByteDance SDK reports the layout of the ad it loaded.
     */
    public int getImageMode() {
        return IMAGE_MODE_NONE;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a plain text view instead of rendering the SDK's template, and reports clicks and
     * shows with type 0 rather than the ad's interaction type.
     */
    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final TextView view = new TextView(context);
                view.setText(slot.codeId);
                float density = context.getResources().getDisplayMetrics().density;
                int widthPx = (int) (slot.expressWidth * density);
                view.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                float height = slot.expressHeight > 0 ? slot.expressHeight : view.getMeasuredHeight() / density;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(view, INTERACTION_TYPE_NONE);
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        listener.onAdShow(view, INTERACTION_TYPE_NONE);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        listener.onAdDismiss();
                    }
                });
                listener.onRenderSuccess(view, slot.expressWidth, height);
            }
        });
    }
}
