/*
 * Holds the single ImageView of a banner page: createView builds it and must come before updateUI,
 * which hands the url to ImageLoader together with R.drawable.banner_bg.
 */
package com.drabedex.android.erge.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.songsgroup2.R;

/**
 * One banner page: an image loaded from its url.
 */
public class BannerViewHolder {
    private ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public void updateUI(Context context, String url) {
        ImageLoader.loadImage(context, imageView, url, R.drawable.banner_bg);
    }
}
