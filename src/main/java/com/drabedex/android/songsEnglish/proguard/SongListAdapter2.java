/*
 * Shows SongEntity rows with a thumbnail from getPic_s, a title, a category name and a status
 * label. A row view is inflated only when none is offered for reuse, and its views are cached in a
 * SongHolder kept as the view's tag, so later binds only reload the image and reset the text.
 * Every bind writes all three text fields, so a recycled row keeps no text from the row it showed
 * before.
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
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class SongListAdapter2 extends BaseAdapter {
    /**
     * Public and read on every call, so callers that change this list need notifyDataSetChanged
     * before rows reflect it.
     */
    public List<SongEntity> songs;
    private Context context;
    public SongListAdapter2(Context context,List<SongEntity> songs){
        this.songs=songs;
        this.context=context;
    }
    @Override
    public int getCount() {
        // The list must not be null, since its size is read here on each layout pass.
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow places in the list, not songs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongHolder holder;
        View v=convertView;
        // A null convertView means a new row is inflated and its four views cached; otherwise the
        // SongHolder is taken from the view's tag.
        if(convertView==null){
            holder=new SongHolder();
            v= LayoutInflater.from(context).inflate(R.layout.item_my_app,null);
            holder.image=(ImageView)v.findViewById(R.id.news_pic);
            holder.title=(TextView)v.findViewById(R.id.news_title);
            holder.status=(TextView)v.findViewById(R.id.down_ok);
            holder.time=(TextView)v.findViewById(R.id.news_time);
            v.setTag(holder);
        }else{
            holder=(SongHolder)convertView.getTag();
        }
        SongEntity entity=songs.get(position);
        // The image is loaded again on each bind, since a recycled ImageView may still show the
        // previous row's picture.
        ImageLoader.loadImage(context, holder.image,entity.getPic_s(),R.drawable.item_loading,R.drawable.item_loading);
        holder.title.setText(entity.getTitle());
        holder.time.setText(entity.getCatName());
        // The label is written in both catid branches, so a reused row never keeps a status from
        // the row it showed before.
        if(entity.getCatid()==0){
            holder.status.setText("");
        }else{
            holder.status.setText("");
        }
        return v;
    }
    public class SongHolder{
        ImageView image;
        TextView title,status,time;
    }
}
