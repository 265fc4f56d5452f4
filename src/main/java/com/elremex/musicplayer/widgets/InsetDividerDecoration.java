/*
 * A RecyclerView decoration that paints the theme's list divider along each visible row's bottom
 * edge. It draws in onDraw, which runs before the rows, and adds no item offsets. So the divider
 * covers the bottom height pixels of the row's own area and sits under the row's content.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under each row, height pixels high, starting inset pixels from
 * the left. The first skipRows rows (header rows such as the shuffle row) get no divider.
 */
public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int height;
    private final int inset;
    private final int skipRows;

    public InsetDividerDecoration(Context context, int height, int inset) {
        this(context, height, inset, 0);
    }

    public InsetDividerDecoration(Context context, int height, int inset, int skipRows) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // The divider drawable comes from the theme's listDivider attribute of the given context.
        divider = a.getDrawable(0);
        a.recycle();
        this.height = height;
        this.inset = inset;
        this.skipRows = skipRows;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // Rows with no adapter position, NO_POSITION (-1), as during removal, also fall below
            // any skipRows of 0 or more and get no divider.
            if (parent.getChildAdapterPosition(child) < skipRows) {
                continue;
            }
            // Follows translationY and alpha so dividers move and fade with animated rows.
            // Example: bottom 300 with height 2 gives bounds from 298 to 300.
            int top = child.getBottom() + (int) child.getTranslationY();
            divider.setBounds(left, top - height, right, top);
            divider.setAlpha((int) (child.getAlpha() * 255));
            divider.draw(canvas);
        }
    }
}
