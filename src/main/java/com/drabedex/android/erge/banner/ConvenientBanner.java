/*
 * Pages a list of image urls in an inner ViewPager, with a row of dots laid over its bottom edge,
 * and can advance on its own through a Handler. setPages installs an adapter that builds a
 * BannerViewHolder per page and forwards taps with the page's index. setPageIndicator must follow
 * setPages, since it makes one dot per url present at that moment. Page changes swap each dot
 * between indicatorIds[0] and indicatorIds[1]. turnTask reposts itself every interval until
 * stopTurning removes it.
 */
package com.drabedex.android.erge.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A ViewPager of banner images with a row of indicator dots. Set up through a chain of setters:
 * holder creator and urls, indicator drawables (normal, focused), indicator alignment, click
 * listener. startTurning(long) turns the pages every given milliseconds, stopTurning() stops.
 */
public class ConvenientBanner extends FrameLayout implements ViewPager.OnPageChangeListener {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL(Gravity.CENTER_HORIZONTAL);

        final int gravity;

        PageIndicatorAlign(int gravity) {
            this.gravity = gravity;
        }
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the thread that builds the view, so turnTask runs on the thread that may touch the
     * pager.
     */
    private final Handler handler = new Handler();
    private List<String> urls;
    private int[] indicatorIds;
    private OnBannerItemClickListener clickListener;
    private boolean canLoop;
    private long interval;

    /**
     * Moves one page forward and always reposts itself. With 3 urls on page 2, next is 3: the move
     * to 3 % 3 = 0 happens only when canLoop is set, else the banner stays on the last page. With
     * 0 or 1 url it never moves.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = urls == null ? 0 : urls.size();
            int next = viewPager.getCurrentItem() + 1;
            if (count > 1 && (next < count || canLoop)) {
                viewPager.setCurrentItem(next % count);
            }
            handler.postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        // Starts at bottom left; setPageIndicatorAlign keeps the bottom and replaces the
        // horizontal gravity.
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
    }

    /** The pages fill the banner, whose height is its minimum height when it wraps its content. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Remeasures the pager to exactly the banner's own measured size, so the pages fill it
        // whatever height the first pass gave the pager.
        viewPager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public ConvenientBanner setPages(final BannerViewHolderCreator creator, final List<String> urls) {
        this.urls = urls;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each instantiated page gets a new holder, and the cast requires the creator to
                // return a BannerViewHolder.
                BannerViewHolder holder = (BannerViewHolder) creator.createViewHolder();
                View view = holder.createView(getContext());
                holder.updateUI(getContext(), urls.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // position is the adapter position, which is the index in urls.
                            clickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        indicatorLayout.removeAllViews();
        // Counts urls at call time, so before setPages there are none and no dots are made.
        int count = urls == null ? 0 : urls.size();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 5, 5, 5);
            indicatorLayout.addView(dot);
        }
        // Colours the new dots for the current page; indicatorIds needs at least two entries,
        // normal then focused.
        onPageSelected(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | align.gravity;
        indicatorLayout.requestLayout();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /** Stops turning the pages. */
    public void stopTurning() {
        handler.removeCallbacks(turnTask);
    }

    /** Turns to the next page every interval milliseconds. */
    public void startTurning(long interval) {
        this.interval = interval;
        // Removing first keeps a single pending turnTask when startTurning is called again with a
        // new interval.
        handler.removeCallbacks(turnTask);
        handler.postDelayed(turnTask, interval);
    }

    @Override
    public void onPageSelected(int position) {
        // Child i is the dot of page i, and only the dot at position gets the focused drawable.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
