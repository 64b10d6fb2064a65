/*
 * Binds a list of DownSave records to rows of the item_down_save layout. Each row shows a title
 * line with remaining and total counts, the record's path in the second text field, and an image
 * that is visible only when the record's state is 0. Rows are recycled through a holder kept in
 * the view tag. The adapter has no click handling of its own.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.domain.DownSave;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class DownSaveAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, held by reference and read directly by every adapter method.
	 */
	public List<DownSave> saves;

	public DownSaveAdapter(Context context,List<DownSave> saves) {
		this.saves = saves;
		this.context = context;
	}

	@Override
	public int getCount() {
		return saves.size();
	}

	@Override
	public Object getItem(int position) {
		return saves.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownSaveViewHolder wrapper = null;
		if (convertView == null) {
			wrapper = new DownSaveViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_down_save,
					null);
			wrapper.picture = (ImageView) convertView
					.findViewById(R.id.down_img);
			wrapper.title = (TextView) convertView
					.findViewById(R.id.news_title);
			wrapper.time = (TextView) convertView
					.findViewById(R.id.news_time);
			convertView.setTag(wrapper);
		} else {
			wrapper = (DownSaveViewHolder) convertView.getTag();
		}
		
		final DownSave fileBean = saves.get(position);
		// The counts are built into the title. For example, title "A" with surplus 3 and total 10
		// gives "A(剩余3/总共10)".
		wrapper.title.setText(fileBean.getTitle()+"(剩余"+fileBean.getSurplus()+"/"+"总共"+fileBean.getTotal()+")");
		wrapper.time.setText(fileBean.getPath());
		// State 0 shows the image, and any other value hides it. Both branches set visibility, so
		// a recycled row drops the previous record's setting.
		if(fileBean.getState()==0){
			wrapper.picture.setVisibility(View.VISIBLE);
		}else{
			wrapper.picture.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class DownSaveViewHolder {
		ImageView picture;
		TextView title;
		TextView time;
	}
}
