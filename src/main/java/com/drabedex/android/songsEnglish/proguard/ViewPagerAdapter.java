/*
 * Serves a fixed list of ready-made views as pages: the page count is the list size, and each
 * page's key object is the view itself. Pages are added to and removed from the ViewPager held by
 * the adapter, not the container argument.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager made of ready views, one view per page.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final ViewPager viewPager;

    public ViewPagerAdapter(List<View> pages, ViewPager viewPager) {
        this.pages = pages;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        viewPager.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        viewPager.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
