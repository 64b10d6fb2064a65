/*
 * Binds a list of FileModel entries to rows of the item_down_finish layout, one row per entry, in
 * list order. Each row shows the entry's name, its category name, and an image loaded with a
 * placeholder. A status label is shown only when the entry's progress is exactly 100. Tapping a
 * row passes the whole list and that row's position to DownloadUtils.playPlaylist. Row views are
 * recycled, and the view lookups are cached in a holder stored as the row's tag.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class DownFinishAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept as the caller's own list reference and read on every getCount, getItem and getView
	 * call, so whoever owns the list shares it with the adapter.
	 */
	public List<FileModel> files;

	public DownFinishAdapter(Context context,List<FileModel> files) {
		this.files = files;
		this.context = context;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a slot in the list rather than a particular
		// file.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownFinishViewHolder wrapper = null;
		// Only a fresh row is inflated and has its child views looked up; a recycled row brings
		// back the holder saved in its tag.
		if (convertView == null) {
			wrapper = new DownFinishViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_down_finish,
					null);
			wrapper.picture = (ImageView) convertView
					.findViewById(R.id.news_pic);
			wrapper.title = (TextView) convertView
					.findViewById(R.id.news_title);
			wrapper.time = (TextView) convertView
					.findViewById(R.id.news_time);
			wrapper.status = (TextView) convertView
					.findViewById(R.id.down_ok);
			convertView.setTag(wrapper);
		} else {
			wrapper = (DownFinishViewHolder) convertView.getTag();
		}
		
		final FileModel fileBean = files.get(position);
		wrapper.title.setText(fileBean.getName());
		wrapper.time.setText(fileBean.getCatName());
		// Only an exact 100 shows the label. For example, 99 hides it, and so does -1. Both
		// outcomes are set explicitly, so a recycled row never keeps the label from the file it
		// showed before.
		wrapper.status.setVisibility(fileBean.getProgress() == 100 ? View.VISIBLE : View.GONE);
		ImageLoader.loadImage(context,
				wrapper.picture, fileBean.getImg(), R.drawable.item_loading, R.drawable.item_loading);
		// The listener is replaced on every bind, so a recycled row plays the position it
		// currently shows rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadUtils.playPlaylist(files, context, position);
			}
		});
		return convertView;
	}

	public class DownFinishViewHolder {
		ImageView picture;
		TextView title;
		TextView time;
		TextView status;
	}
}
