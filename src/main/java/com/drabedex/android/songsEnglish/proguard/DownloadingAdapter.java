/*
 * Each row shows the file's name, catName and image. One of the status icon, ring or done/waiting
 * text is shown according to the model's progress. finishItem only edits the models, so a redraw
 * through refreshItem is needed before the change appears.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsgroup2.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the unfinished downloads (item_choice): progress -1 waits, 0 shows the icon, 1..99 the
 * ring, 100 the done text. The icon's background shows the row's entry in selectedMap.
 */
public class DownloadingAdapter extends BaseAdapter {
    public List<FileModel> files;
    /**
     * Keyed by file url. A missing entry counts as unselected.
     */
    public HashMap<String, Boolean> selectedMap = new HashMap<>();
    private Context context;

    public DownloadingAdapter(Context context, List<FileModel> files) {
        this.context = context;
        this.files = files;
    }

    /** Marks the downloads of url as finished. */
    public void finishItem(String url) {
        // Every row with this url is marked, so duplicate downloads of one url all finish
        // together.
        for (FileModel file : files) {
            if (url.equals(file.getUrl())) {
                file.setProgress(100);
            }
        }
    }

    /** Redraws the rows, so the rows of url show their model's state. */
    public void refreshItem(String url) {
        // The url is not used: the whole list is redrawn.
        notifyDataSetChanged();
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
        // Ids are positions, so they shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: the child lookups run only when a row is first inflated, and later
        // calls reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choice, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.news_pic);
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.down_img);
            holder.progressBar = (DonutProgress) convertView.findViewById(R.id.numbercircleprogress_bar);
            holder.statusText = (TextView) convertView.findViewById(R.id.down_ok);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileModel file = files.get(position);
        holder.title.setText(file.getName());
        holder.time.setText(file.getCatName());
        // The same drawable serves as placeholder and error image.
        ImageLoader.loadImage(context, holder.image, file.getImg(), R.drawable.item_loading, R.drawable.item_loading);
        int progress = file.getProgress();
        holder.progressBar.setProgress(progress);
        // Progress 0 shows only the icon; 1..99 only the ring; -1 the waiting text; 100 the done
        // text. Values outside these, such as 101, hide all three.
        holder.statusIcon.setVisibility(progress == 0 ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
        holder.statusText.setVisibility(progress == -1 || progress == 100 ? View.VISIBLE : View.GONE);
        holder.statusText.setText(progress == 100 ? "已下载" : "等待");
        // The Boolean is checked for null before unboxing, so an unselected row never throws.
        Boolean selected = selectedMap.get(file.getUrl());
        holder.statusIcon.setBackgroundResource(selected != null && selected
                ? R.drawable.song_select_true : R.drawable.song_select_false);
        return convertView;
    }

    public static class ViewHolder {
        ImageView image;
        TextView title, time;
        public ImageView statusIcon;
        public DonutProgress progressBar;
        public TextView statusText;
    }
}
