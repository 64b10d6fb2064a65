package com.drabedex.android.songsEnglish.proguard;

/**
 * Hears how an image load for a model ends. Returning true means the listener has handled the
 * result and the target is left alone.
 */
public interface ImageLoadListener<T, R> {
    boolean onLoadFailed(Exception e, T model, ImageTarget<R> target, boolean isFirstResource);

    boolean onLoadReady(R resource, T model, ImageTarget<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
