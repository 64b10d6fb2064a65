/*
 * Wraps one RecyclerView row so adapters can fill its children by id. Every setter looks its child
 * up with findViewById on each call and casts it, so a missing id leads to a NullPointerException
 * and a view of the wrong type to a ClassCastException.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.ImageLoader;

/**
 * Holder of one BaseFileAdapter row, with shortcuts to the row's child views by id.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public View getRootView() {
        return itemView;
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
    }

    /**
     * Image loading goes to ImageLoader with the row's own context.
     */
    public void setImage(int id, String url, int placeholder) {
        ImageLoader.loadImage(itemView.getContext(), (ImageView) findView(id), url, placeholder);
    }

    public void setViewVisibility(int id, int visibility) {
        findView(id).setVisibility(visibility);
    }
}
