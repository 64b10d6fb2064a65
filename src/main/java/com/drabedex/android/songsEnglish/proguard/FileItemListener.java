package com.drabedex.android.songsEnglish.proguard;

import android.view.View;

/**
 * Told about a tap on a control of a list row (the download icon): the view, the row's position
 * and its item.
 */
public interface FileItemListener<T> {
    /**
     * data is the item shown at position.
     */
    void onItemClick(View v, int position, T data);
}
