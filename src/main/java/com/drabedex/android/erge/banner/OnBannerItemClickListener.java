package com.drabedex.android.erge.banner;

/**
 * Told the index (in the banner's url list) of a tapped banner page.
 */
public interface OnBannerItemClickListener {
    /**
     * The position is the page index, which equals the index into the url list.
     */
    void onItemClick(int position);
}
