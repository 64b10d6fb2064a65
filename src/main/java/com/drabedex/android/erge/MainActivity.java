/*
 * Builds a three-page ViewPager with one tab TextView per page and keeps the two in step both
 * ways. A page change recolours the tabs through the adapter's page listener, and a tab tap sets
 * the pager's current item. onClick also routes the three title-bar views to their activities.
 * onCreate must run initViews before initData and initListeners, since both read the views and the
 * tabs array it fills.
 */
package com.drabedex.android.erge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.erge.fragment.FragmentPage4;
import com.drabedex.android.erge.fragment.FragmentPageDownload;
import com.drabedex.android.erge.fragment.FragmentPageDownloaded;
import com.drabedex.android.songsEnglish.proguard.FilePagerAdapter;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the song list, the running downloads and the finished downloads as pages, one tab
 * each, under a title bar that opens the recent plays, the profile and the registration.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    /**
     * Index i of this array is page i of the pager, the same order as initData's fragment list and
     * the positions selectTab gets.
     */
    TextView[] tabs;

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_songs),
                (TextView) findViewById(R.id.tab_downloading), (TextView) findViewById(R.id.tab_downloaded)};
    }

    @Override
    protected void initData() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new FragmentPage4());
        fragments.add(new FragmentPageDownload());
        fragments.add(new FragmentPageDownloaded());
        FilePagerAdapter adapter = new FilePagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        adapter.setPageListener(new FilePagerAdapter.PageListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Colours the tabs for page 0, the pager's starting item.
        selectTab(0);
    }

    @Override
    protected void initListeners() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.main_recent).setOnClickListener(this);
        findViewById(R.id.main_user).setOnClickListener(this);
        findViewById(R.id.main_register).setOnClickListener(this);
    }

    void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab at position turns red and all others go gray, so an out-of-range
            // position leaves every tab gray.
            tabs[i].setTextColor(i == position ? Color.RED : Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_recent) {
            startActivity(new Intent(this, RecentlyPlayActivity.class));
        } else if (id == R.id.main_user) {
            startActivity(new Intent(this, UserActivity.class));
        } else if (id == R.id.main_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else {
            // Any other clicked view is matched by identity against the tabs, and a match moves
            // the pager to that tab's index.
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == v) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        initViews();
        initData();
        initListeners();
    }
}
