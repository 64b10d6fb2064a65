package com.drabedex.android.erge.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image url into an ImageView through Glide, with an optional placeholder and error image.
 * Loads go through the application context, as callers may run after their activity is destroyed.
 */
public class ImageLoader {

    /**
     * Glide.with on the application context ties the load to the app rather than an activity, so
     * leaving the screen does not cancel it.
     */
    public static void loadImage(Context context, ImageView view, String url) {
        Glide.with(context.getApplicationContext()).load(url).into(view);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        Glide.with(context.getApplicationContext()).load(url).placeholder(placeholder).into(view);
    }

    /**
     * placeholder shows while loading and error replaces it when the load fails; both are drawable
     * resource ids.
     */
    public static void loadImage(Context context, ImageView view, String url, int placeholder, int error) {
        Glide.with(context.getApplicationContext()).load(url).placeholder(placeholder).error(error).into(view);
    }
}
