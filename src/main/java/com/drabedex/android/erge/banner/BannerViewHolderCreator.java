package com.drabedex.android.erge.banner;

/**
 * Makes the holder (a BannerViewHolder) of each banner page.
 */
public interface BannerViewHolderCreator {
    /**
     * Must return a BannerViewHolder, because ConvenientBanner casts the result to one.
     */
    Object createViewHolder();
}
