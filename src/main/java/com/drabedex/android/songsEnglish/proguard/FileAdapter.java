/*
 * Binds FileModel entries to rows of the item_choice layout and turns each entry's progress value
 * into a download state. There are four cases: a waiting label, a download icon, a progress ring,
 * or a downloaded label. The download icon forwards taps, with the position and the entry, to a
 * FileItemListener installed through setListener. Tapping the rest of the row passes the whole
 * list and the position to DownloadUtils.playPlaylist. View lookups happen once per inflated row
 * inside FileViewHolder, which is kept in the row's tag.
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
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class FileAdapter extends BaseAdapter {
	public List<FileModel> files;
	/**
	 * May stay null. Icon taps are then ignored, but row taps still start playback.
	 */
	private FileItemListener listener;
	Context context;

	public FileAdapter(Context context,List<FileModel> files) {
		this.files = files;
		this.context = context;
	}

	/**
	 * Typed access to an entry; getItem delegates here.
	 */
	public FileModel getFile(int position){
		return files.get(position);
	}
	
	public void setListener(FileItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileViewHolder wrapper;
		if (convertView == null) {
			// Inflating against the parent with attach set to false lets the row take its layout
			// params from the list without adding it as a child; the list adds it itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice,
					parent, false);
			wrapper = new FileViewHolder(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (FileViewHolder) convertView.getTag();
		}
		
		final FileModel fileBean = files.get(position);
		// A null entry skips all binding, so the row keeps the text, visibility and listeners it
		// was last given.
		if (fileBean!=null) 
		{
			wrapper.title.setText(fileBean.getName());
			wrapper.time.setText(fileBean.getCatName());
			// The ring value is set for every progress, but the switch below decides whether the
			// ring is visible at all.
			wrapper.progressBar.setProgress(fileBean.getProgress());
			// The progress value selects the state. -1 shows the waiting label, 0 shows only the
			// download icon, and 100 shows the downloaded label. Any other value, such as 45,
			// shows the ring filled to 45. Every case sets all three views, so no state carries
			// over between recycled rows.
			switch (fileBean.getProgress()) {
			case -1:
				wrapper.downIcon.setVisibility(View.GONE);
				wrapper.progressBar.setVisibility(View.GONE);
				wrapper.downStatus.setVisibility(View.VISIBLE);
				wrapper.downStatus.setText("等待");
				break;
			case 0:
				wrapper.downIcon.setVisibility(View.VISIBLE);
				wrapper.progressBar.setVisibility(View.GONE);
				wrapper.downStatus.setVisibility(View.GONE);
				break;
			case 100:
				wrapper.downIcon.setVisibility(View.GONE);
				wrapper.progressBar.setVisibility(View.GONE);
				wrapper.downStatus.setVisibility(View.VISIBLE);
				wrapper.downStatus.setText("已下载");
				break;
			default:
				wrapper.downIcon.setVisibility(View.GONE);
				wrapper.progressBar.setVisibility(View.VISIBLE);
				wrapper.downStatus.setVisibility(View.GONE);
				break;
			}
			ImageLoader.loadImage(context,
					wrapper.picture, fileBean.getImg(), R.drawable.item_loading, R.drawable.item_loading);
			// The listener captures this bind's position and entry, and it is replaced on each
			// bind along with the row listener below.
			wrapper.downIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener!=null) 
					{
						listener.onItemClick(v,position,fileBean);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DownloadUtils.playPlaylist(files, context, position);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Looks up the row's views once, from the view passed to the constructor, and resets the ring
	 * to 0 before any entry is bound.
	 */
	public static final class FileViewHolder {
		ImageView picture;
		TextView title;
		public DonutProgress progressBar;
		public ImageView downIcon;
		public TextView downStatus;
		public TextView time;
		public FileViewHolder(View view) {
			picture = (ImageView) view.findViewById(R.id.news_pic);
			title = (TextView) view.findViewById(R.id.news_title);
			progressBar = (DonutProgress) view.findViewById(R.id.numbercircleprogress_bar);
			progressBar.setProgress(0);
			downStatus = (TextView) view.findViewById(R.id.down_ok);
			time = (TextView) view.findViewById(R.id.news_time);
			downIcon = (ImageView) view.findViewById(R.id.down_img);
		}
	}
}
