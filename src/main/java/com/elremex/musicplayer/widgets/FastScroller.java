/*
 * A custom view that shows and drives the scroll position of an attached RecyclerView. Two paths
 * move the thumb. List scrolls call updateThumbFromList, which maps the list's scroll offset to a
 * thumb top. Drags call scrollToTouch, which maps the finger to a thumb top and an adapter
 * position, then scrolls the list there. The dragging flag keeps scroll callbacks caused by a drag
 * from moving the thumb a second time. The bubble drawable sits in the parent's overlay only while
 * a drag lasts, and it reads dragging, section and thumbTop when it draws.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip beside a RecyclerView with a thumb that follows the list's scroll position. Dragging
 * the thumb scrolls the list to the matching row; while dragging, a bubble left of the thumb
 * shows the row's section name when the adapter is a SectionedAdapter. The bubble is drawn in the
 * parent's overlay, since the strip itself is narrow.
 */
public class FastScroller extends View {

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by onDraw and the bubble, and each fills it before use.
     */
    private final RectF rect = new RectF();
    private final float density;
    private final int thumbWidth;
    private final int thumbHeight;

    private RecyclerView recyclerView;
    private boolean dragging;
    /**
     * Top of the thumb in this view's coordinates, from 0 to the view height minus thumbHeight.
     */
    private float thumbTop;
    /**
     * Section of the last dragged-to row. It is null when the adapter is not a SectionedAdapter.
     */
    private String section;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // While dragging, scrollToTouch has already placed the thumb under the finger.
            // Recomputing from the list offset here would make the thumb jump between the two.
            if (!dragging) {
                updateThumbFromList();
            }
        }
    };

    private final Drawable bubble = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            // Draws nothing outside a drag or when the row has no section text.
            if (!dragging || section == null || section.length() == 0) {
                return;
            }
            float size = 56 * density;
            // The overlay belongs to the parent, so coordinates are the parent's. This view's left
            // and top place the bubble 8dp to the left of the strip.
            float right = getLeft() - 8 * density;
            // The bubble's bottom lines up with the middle of the thumb, clamped so it stays
            // inside the parent's top. Example at density 2: size 112, and getTop 0 with thumbTop
            // 20 and thumbHeight 96 gives 0 + 20 + 48 - 112 = -44, clamped to 0.
            float top = Math.max(0, getTop() + thumbTop + thumbHeight / 2f - size);
            rect.set(right - size, top, right, top + size);
            canvas.drawRoundRect(rect, size / 2, size / 2, bubblePaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline to centre the text vertically in the circle.
            canvas.drawText(section, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbWidth = (int) (6 * density);
        thumbHeight = (int) (48 * density);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, 0xFF9E9E9E);
        a.recycle();
        thumbPaint.setColor(accent);
        bubblePaint.setColor(accent);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Removes the listener from the previous list so it stops moving this thumb.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        // Places the thumb for the new list at once instead of waiting for its first scroll.
        updateThumbFromList();
    }

    private boolean isScrollable() {
        // Scrollable only when the content is taller than the visible part of the list.
        return recyclerView != null
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private void updateThumbFromList() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // Example: range 1000, extent 400 and offset 300 give 300 / 600 = 0.5. With a 500px view
        // and a 96px thumb, thumbTop is 0.5 × 404 = 202. A list that fits gives fraction 0.
        float fraction = range > 0 ? recyclerView.computeVerticalScrollOffset() / (float) range : 0;
        thumbTop = fraction * (getHeight() - thumbHeight);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb position depends on this view's height, so it is recomputed when the size
        // changes, including the first layout.
        updateThumbFromList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole strip draws nothing while the list fits on screen.
        if (!isScrollable()) {
            return;
        }
        // The thumb sits against the right edge, inside the right padding.
        float right = getWidth() - getPaddingRight();
        rect.set(right - thumbWidth, thumbTop, right, thumbTop + thumbHeight);
        canvas.drawRoundRect(rect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a drag; other touches go to the views below.
                if (!isScrollable() || event.getY() < thumbTop || event.getY() > thumbTop + thumbHeight) {
                    return false;
                }
                // Set before scrollToTouch so the onScrolled calls it causes are ignored.
                dragging = true;
                // Keeps the parent from intercepting the rest of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                ((ViewGroup) getParent()).getOverlay().add(bubble);
                // Bounds cover the whole parent, set again at each drag start so a resized parent
                // is still covered.
                bubble.setBounds(0, 0, ((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
                scrollToTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToTouch(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Cleared before updateThumbFromList, so the thumb snaps to the list's real
                    // offset, which can differ from where the finger left it.
                    dragging = false;
                    ((ViewGroup) getParent()).getOverlay().remove(bubble);
                    updateThumbFromList();
                    return true;
                }
                return false;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToTouch(float y) {
        // With no adapter or no rows there is nothing to scroll to, so the touch changes nothing.
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        // Places the thumb's centre under the finger. Example: height 500 and thumbHeight 96 with
        // y = 250 give (250 - 48) / 404 = 0.5.
        float fraction = (y - thumbHeight / 2f) / (getHeight() - thumbHeight);
        fraction = Math.max(0, Math.min(1, fraction));
        thumbTop = fraction * (getHeight() - thumbHeight);
        // Scaling by count - 1 lets a fraction of 1 reach the last row. Continuing the example,
        // 101 rows and a fraction of 0.5 give position 50.
        int position = Math.round(fraction * (count - 1));
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // With LinearLayoutManager, offset 0 puts the row's top at the list's top. Other layout
        // managers only bring the row into view.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (recyclerView.getAdapter() instanceof SectionedAdapter) {
            section = ((SectionedAdapter) recyclerView.getAdapter()).getSectionName(position);
        } else {
            section = null;
        }
        invalidate();
        // The thumb, the overlay bubble and the parent are all redrawn, because the bubble paints
        // in the parent's overlay.
        bubble.invalidateSelf();
        ((ViewGroup) getParent()).invalidate();
    }
}
