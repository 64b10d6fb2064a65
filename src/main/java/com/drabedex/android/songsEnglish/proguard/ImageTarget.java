package com.drabedex.android.songsEnglish.proguard;

import com.bumptech.glide.request.target.Target;

/**
 * Where a loaded image goes.
 */
public interface ImageTarget<R> extends Target<R> {
}
