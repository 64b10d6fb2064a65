/*
 * Adapter positions are offset by one when a header is present. getItemViewType maps each position
 * to TYPE_HEADER or to the subclass's type for the item, and onCreateViewHolder uses that type to
 * pick the header view or inflate the matching layout. onBindViewHolder skips the header and hands
 * items to bindView. Subclasses that override bindView should call super to keep click handling.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list of items, with an optional header view above them. Each view
 * type of the items has its own row layout: viewTypeLayouts[getItemViewType(position, item)].
 * Positions given to bindView, getItem and the listeners count the items only, not the header.
 */
public abstract class BaseFileAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
    /**
     * The header type is -1, which is never a valid index into viewTypeLayouts, so item types must
     * be 0 or greater and less than the number of layouts passed in.
     */
    public static final int TYPE_HEADER = -1;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int viewType, int position, T item);
    }

    protected List<T> files;
    private final LayoutInflater inflater;
    private final int[] viewTypeLayouts;
    private View headerView;
    private OnItemClickListener<T> onItemClickListener;

    public BaseFileAdapter(Context context, List<T> files, int... viewTypeLayouts) {
        this.files = files;
        this.inflater = LayoutInflater.from(context);
        this.viewTypeLayouts = viewTypeLayouts;
    }

    public View addHeaderView(int layoutId) {
        // The header is inflated without a parent, so layout params on its XML root are not
        // applied. Calling this again replaces the single header.
        headerView = inflater.inflate(layoutId, null);
        notifyDataSetChanged();
        return headerView;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public T getItem(int position) {
        return files.get(position);
    }

    /**
     * Returning 0 by default means a subclass with one layout needs no override.
     */
    public int getItemViewType(int position, T item) {
        return 0;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return files.size() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and position 3 maps to item index 2.
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        int index = position - headerCount();
        return getItemViewType(index, files.get(index));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The one header view instance backs the holder; it is not inflated per holder.
            return new ItemHolder(headerView);
        }
        return new ItemHolder(inflater.inflate(viewTypeLayouts[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (position >= headerCount()) {
            int index = position - headerCount();
            // Index, not adapter position, is passed, matching getItem and the click listener.
            bindView(holder, index, files.get(index));
        }
    }

    /** Binds an item's row; this base makes a tap on the row reach the OnItemClickListener. */
    protected void bindView(final ItemHolder holder, final int position, final T item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // position and item are captured at bind time, so they describe the row as it
                    // was last bound.
                    onItemClickListener.onItemClick(v, getItemViewType(position, item), position, item);
                }
            }
        });
    }
}
