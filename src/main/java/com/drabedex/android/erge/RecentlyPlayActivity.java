/*
 * Shows recently played files from DownloadUtils, marking those already downloaded as complete,
 * and lets the user clear the list. onCreate finds the views, fills fileModels and builds the
 * adapter through setupAdapter, then attaches the back and delete buttons.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.DownFinishAdapter;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayActivity extends BaseActivity {

	Context context;
	TextView titleText;
	ImageView backImage;
	ImageView deleteImage;

	ListView listView;
	DownFinishAdapter adapter;

	List<FileModel> fileModels = new ArrayList<FileModel>();

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		backImage = (ImageView) findViewById(R.id.back_img);
		deleteImage = (ImageView) findViewById(R.id.del_img);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
		backImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);

		titleText.setText("最近播放");
		setupAdapter();
	}

	@Override
	protected void initListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes type-2 records through FileDao, then empties the adapter's list and
				// redraws, so the screen clears without a reload.
				FileDao.deleteByType(context, 2);

				adapter.files.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setupAdapter() {
		// The list is filled before the adapter is built, so the first draw already shows the
		// items.
		refreshRecentList();
		adapter = new DownFinishAdapter(context, fileModels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Rebuilds fileModels from scratch on each call; a file that DownloadUtils reports as
	 * downloaded gets progress 100, others keep the progress they came with.
	 */
	void refreshRecentList() {
		fileModels.clear();
		/*********** 获取最近播放列表 *******************/
		List<FileModel> recents = DownloadUtils.getRecentFiles(context);
		for (FileModel model : recents) {
			if (DownloadUtils.isDownloaded(context, model)) {
				model.setProgress(100);
			}
			fileModels.add(model);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ac_recently);
		context = this;

		initViews();
		initData();
		initListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
