// Stand-in for the app's shrunk Glide entry (g.b(ctx).a(url).h().a(listener)): hands the bitmap
// load on to the real Glide 3.7.0 and tells the app's ImageLoadListener how it ended.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.drabedex.android.songsEnglish.proguard.ImageLoadListener;
import com.drabedex.android.songsEnglish.proguard.ImageTarget;

public class g {

    private final Context context;
    private String url;

    private g(Context context) {
        this.context = context;
    }

    public static g b(Context context) {
        return new g(context);
    }

    /** The image to load. */
    public g a(String url) {
        this.url = url;
        return this;
    }

    /** Load it as a bitmap. */
    public g h() {
        return this;
    }

    public void a(final ImageLoadListener<String, Bitmap> listener) {
        final BitmapTarget target = new BitmapTarget();
        Glide.with(context).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> t, boolean isFirstResource) {
                return listener.onLoadFailed(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> t, boolean isFromMemoryCache, boolean isFirstResource) {
                return listener.onLoadReady(resource, model, target, isFromMemoryCache, isFirstResource);
            }
        }).into(target);
    }

    static class BitmapTarget extends SimpleTarget<Bitmap> implements ImageTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
            // the listener has already been handed the bitmap; this target shows nothing itself
        }
    }
}
