/*
 * Shows a list of FileModel items as rows with three text fields: the name, the category name and
 * the update time. Each row view is inflated only when no view is offered for reuse, and its three
 * TextViews are cached in a CoreHolder kept as the view's tag, so a recycled row only gets its
 * text rebound.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class CoreListAdapter extends BaseAdapter {
    private Context context;
    private List<FileModel> files;


    public CoreListAdapter(Context context, List<FileModel> files) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the list's size on every call, so changes made to the same list appear after
        // notifyDataSetChanged.
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow places in the list, not items.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CoreHolder holder;
        View v = view;
        // A null view means there is nothing to recycle; a non-null one was inflated here earlier,
        // so its tag holds a CoreHolder.
        if (view == null) {
            holder = new CoreHolder();
            // With a null parent the layout's root layout params are not applied to the row.
            v = LayoutInflater.from(context).inflate(R.layout.item_core, null);
            holder.title = (TextView) v.findViewById(R.id.title_tv);
            holder.core = (TextView) v.findViewById(R.id.core_tv);
            holder.time = (TextView) v.findViewById(R.id.time_tv);
            v.setTag(holder);
        } else {
            holder = (CoreHolder) view.getTag();
        }
        FileModel file = files.get(position);
        holder.title.setText(file.getName());
        holder.core.setText(file.getCatName());
        holder.time.setText(file.getUpdateTime());
        return v;
    }

    public class CoreHolder {
        TextView title, core, time;
    }

}
