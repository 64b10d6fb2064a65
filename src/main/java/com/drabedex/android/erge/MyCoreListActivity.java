/*
 * Lists the files rows whose states is 1, newest updateTime first, in the layout's ListView
 * through CoreListAdapter. initViews must run before initData, which sets the adapter on the view
 * it found.
 */
package com.drabedex.android.erge;

import android.os.Bundle;
import android.widget.ListView;

import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.CoreListAdapter;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

/**
 * The favourites (files rows with states 1), newest first.
 */
public class MyCoreListActivity extends BaseActivity {

    ListView listView;
    List<FileModel> files;

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        // The rows are read once in onCreate, so favourites added or removed later show only when
        // the screen is created again.
        files = FileDao.queryFiles(this, " states = 1 ", " updateTime desc ");
        listView.setAdapter(new CoreListAdapter(this, files));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_core_list);
        initViews();
        initData();
    }
}
