/*
 * Overrides both intrinsic dimensions with one fixed pixel value, so anything that sizes this
 * drawable by its intrinsic size gets a size-by-size square whatever the bitmap's own dimensions.
 */
package com.elremex.musicplayer.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that reports the given size, in pixels, for both sides whatever the display
 * density.
 */
public class ScaledBitmapDrawable extends BitmapDrawable {

    private final int size;

    public ScaledBitmapDrawable(Bitmap bitmap, int size) {
        super(bitmap);
        this.size = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
