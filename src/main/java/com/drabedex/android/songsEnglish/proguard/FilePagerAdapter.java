/*
 * Shows a fixed list of fragments as ViewPager pages. Each fragment is added to the
 * FragmentManager without a container, and its view is placed into the pager by hand. The
 * constructor installs this object as both the pager's adapter and its page-change listener, so
 * creating it is enough to wire up the pager. On each page change it calls onPause on the page
 * that was current and onResume on the newly selected page if that fragment is added. It then
 * forwards the event, like the scroll events, to an optional PageListener.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FilePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	/**
	 * The index whose fragment gets onPause on the next page change. It starts at 0, which matches
	 * a pager that opens on its first page.
	 */
	private int currentPosition = 0;
	private ViewPager viewPager;
	private PageListener pageListener;

	/**
	 * Every method is empty, so a subclass overrides only the callbacks it needs.
	 */
	public static class PageListener {
		public void onPageSelected(int position) {
		}

		public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	public FilePagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	public void setPageListener(PageListener mPageListener) {
		this.pageListener = mPageListener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the fragment stays added, so instantiateItem later
		// re-attaches the same view without a new transaction.
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// The fragment is added with only a tag, which is its simple class name.
		// executePendingTransactions runs the add at once, so the add has taken effect before the
		// fragment's view is read below.
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			fragmentManager.executePendingTransactions();
		}
		// Adding a view that already has a parent throws, so the view is added only when it is
		// detached.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		// The fragment's view is the page key, and isViewFromObject matches it by identity.
		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Lifecycle callbacks are invoked directly on the fragments. For example, a move from page
		// 0 to page 2 pauses fragment 0, resumes fragment 2 if it is added, and records 2.
		fragments.get(currentPosition).onPause();
		if (fragments.get(position).isAdded()) {
			fragments.get(position).onResume();
		}
		currentPosition = position;
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}
}
