/*
 * First-run guide: swipeable pages of bundled images, with an OK button shown only on the last
 * page. Pressing OK stores "1" through saveSo1Value and opens WelcomeActivity. onCreate builds the
 * pager and then skips straight to WelcomeActivity when getSo1Value is nonzero, so the guide stays
 * up only until OK has been pressed once.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.view.CirclePageIndicator;
import com.drabedex.android.songsEnglish.proguard.ViewPagerAdapter;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomePage extends BaseActivity {

	ViewPager viewPager;
	CirclePageIndicator indicator;
	Context context;
	/**
	 * Page order follows this array, and its length decides which page counts as last.
	 */
	int[] welcomeImages = 
		{R.drawable.welcome1,
		R.drawable.welcome2,
		R.drawable.welcome3,
		R.drawable.welcome4};

	Button okButton;
	
	@Override
	protected void initViews(){
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		okButton = (Button) findViewById(R.id.btn_ok);
	}
	
	@Override
	protected void initData() {
		
		List<View> pages = new ArrayList<View>();
		// -- add landing page
		for (int i = 0; i < welcomeImages.length; i++)
		{
			ImageView imageView = new ImageView(context);
			// Ids 1000 to 1003 give each page view its own id.
			imageView.setId(1000+i);
			imageView.setImageResource(welcomeImages[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			pages.add(imageView);
		}
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(pages, viewPager);
		viewPager.setAdapter(adapter);
		
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager, 0);
		indicator.setCurrentItem(0);
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}

			@Override
			public void onPageSelected(int position)
			{
				// With four images, only index 3 shows the OK button; swiping back hides it.
				if (position == welcomeImages.length - 1)
				{
					okButton.setVisibility(View.VISIBLE);
				}
				else
				{
					okButton.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void initListeners()
	{
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Storing "1" makes getSo1Value nonzero, so later launches skip this guide.
				DownloadUtils.saveSo1Value(context, "1");
				// -- go next
				Intent intent =
						new Intent(context,
								WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.ac_welcome_page);
		
		// initViews must run first, since initData and initListeners use viewPager and okButton.
		initViews();
		initData();
		initListeners();
		// Returning users are forwarded only after the pager is built, so the guide views are
		// still created briefly before finish.
		if(DownloadUtils.getSo1Value(context)!=0){
			Intent in = new Intent(context, WelcomeActivity.class);	    		
    		startActivity(in);
    		finish();
		}
	}
}
