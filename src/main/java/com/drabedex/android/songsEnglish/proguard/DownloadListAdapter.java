/*
 * Shows downloadable FileModel rows with a thumbnail, name, category name and a marker that is
 * either a done label or a selection image. Two public maps keyed by each file's URL steer each
 * row: a false downloadingMap flag shows the done label and a true one shows the image, while
 * selectedMap picks the checked or unchecked background for that image. getView also keeps
 * selectedModels in step with selectedMap, so a model joins or leaves selectedModels only when its
 * row is bound after its flag changes. Files that share a URL share one flag.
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
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
    public List<FileModel> files;
    private Context context;
    public List<FileModel> selectedModels;
    public HashMap<String, Boolean> selectedMap, downloadingMap;

    public DownloadListAdapter(Context context, List<FileModel> files) {
        this.files = files;
        this.context = context;
        selectedModels = new ArrayList<>();
        selectedMap = new HashMap<>();
        downloadingMap = new HashMap<>();
        // Every URL starts with both flags false, so each row first shows the done label. A
        // repeated URL collapses into one map entry. Files added to the list later get no entry
        // here.
        for (int i = 0; i < getCount(); i++) {
            downloadingMap.put(files.get(i).getUrl(), false);
            selectedMap.put(files.get(i).getUrl(), false);
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new DownloadHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_my_down, null);
            holder.image = (ImageView) v.findViewById(R.id.news_pic);
            holder.title = (TextView) v.findViewById(R.id.news_title);
            holder.downImg = (ImageView) v.findViewById(R.id.down_img);
            holder.downOk = (TextView) v.findViewById(R.id.down_ok);
            holder.time = (TextView) v.findViewById(R.id.news_time);
            v.setTag(holder);
        } else {
            holder = (DownloadHolder) convertView.getTag();
        }
        FileModel entity = files.get(position);
        holder.title.setText(entity.getName());
        ImageLoader.loadImage(context, holder.image, entity.getImg(), R.drawable.item_loading, R.drawable.item_loading);
        holder.time.setText(entity.getCatName());
        // A URL with no entry runs neither branch, so a recycled view keeps the marker visibility
        // it had for its previous row.
        if (downloadingMap.containsKey(entity.getUrl())) {
            // The stored Boolean is unboxed here, so a null value put under the key would throw
            // NullPointerException.
            if (!downloadingMap.get(entity.getUrl())) {
                holder.downOk.setVisibility(View.VISIBLE);
                holder.downImg.setVisibility(View.GONE);
            } else {
                holder.downOk.setVisibility(View.GONE);
                holder.downImg.setVisibility(View.VISIBLE);
            }
        }
        if (selectedMap.containsKey(entity.getUrl())) {
            if (!selectedMap.get(entity.getUrl())) {
                holder.downImg.setBackgroundResource(R.drawable.song_select_false);
                // List.remove matches through FileModel.equals, and removing a model that is
                // absent does nothing.
                selectedModels.remove(entity);
            } else {
                holder.downImg.setBackgroundResource(R.drawable.song_select_true);
                // The contains check keeps each model in selectedModels once, even though getView
                // runs again on every scroll or refresh.
                if (!selectedModels.contains(entity))
                    selectedModels.add(entity);
            }
        }
        return v;
    }

    public class DownloadHolder {
        ImageView image, downImg;
        TextView title, time, downOk;
    }

}
