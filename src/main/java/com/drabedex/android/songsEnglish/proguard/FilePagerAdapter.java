package com.drabedex.android.songsEnglish.proguard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Hosts fragment views directly in the pager and forwards page events to an optional listener.
 */
public class FilePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private int currentPosition = 0;
	private ViewPager viewPager;
	private PageListener pageListener;

	public static class PageListener {
		public void onPageSelected2(int position) {
		}

		public void onPageScrolled2(int position, float positionOffset,
									int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged2(int state) {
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
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// The transaction is executed at once so the fragment's view exists before it is added to
		// the container.
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			fragmentManager.executePendingTransactions();
		}
		// A view already attached elsewhere is not added again, which would throw.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		// The fragment's view is the page key, matching the identity check in isViewFromObject.
		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged2(arg0);
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (pageListener != null) {
			pageListener.onPageScrolled2(arg0, arg1, arg2);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// Pauses the page being left and resumes the new one only if it is already added;
		// currentPosition starts at 0.
		fragments.get(currentPosition).onPause();
		if (fragments.get(arg0).isAdded()) {
			fragments.get(arg0).onResume();
		}
		currentPosition = arg0;
		if (pageListener != null) {
			pageListener.onPageSelected2(arg0);
		}
	}
}
