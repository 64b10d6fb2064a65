/*
 * Shows FileModel thumbnails in a list and highlights one row. selectedPosition starts at 0 and
 * changes only through setSelectedPosition; getView compares each position with it to pick the
 * pressed or normal background color. Changing the position redraws nothing by itself, so visible
 * rows change only on their next bind, for example after notifyDataSetChanged.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    /**
     * The default of 0 highlights the first row; a value outside the list's range highlights no
     * row.
     */
    int selectedPosition = 0;
    public List<FileModel> items;
    private Context context;

    public ImageListAdapter(Context context,List<FileModel> items){
        this.items=items;
        this.context=context;
    }
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        View v=convertView;
        // A null convertView means a new row is inflated and its ImageView cached in an
        // ImageHolder tag; otherwise that holder is reused.
        if(convertView==null){
            holder=new ImageHolder();
            v= LayoutInflater.from(context).inflate(R.layout.item_image,null);
            holder.image=(ImageView)v.findViewById(R.id.news_pic);
            v.setTag(holder);
        }else{
            holder=(ImageHolder)convertView.getTag();
        }
        FileModel entity=items.get(position);
        ImageLoader.loadImage(context, holder.image,entity.getImg(),R.drawable.item_loading,R.drawable.item_loading);
        // Both branches set the background, because a recycled view may still carry the highlight
        // from the row it showed before.
        if(position==selectedPosition){
            v.setBackgroundResource(R.color.play_list_color_pressed1);
        }else{
            v.setBackgroundResource(R.color.play_list_color_normal);
        }
        return v;
    }
    public class ImageHolder{
        ImageView image;
    }
}
