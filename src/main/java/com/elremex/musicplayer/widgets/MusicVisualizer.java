/*
 * Draws three filled bars whose heights are re-randomised every 150 ms by a Runnable that posts
 * itself again after each frame. Each frame calls invalidate, and onDraw paints whatever the
 * shared levels array holds. updateAnimation starts the loop only when the view is both attached
 * and shown; attach and visibility changes restart it, and detach removes it. setColor changes the
 * paint and repaints without touching the loop.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three bars of changing height shown on the playing row. The bars move only while the view is
 * attached and visible; the rows hide it when playback pauses.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private static final long FRAME_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Bar heights as fractions of the content height. They are all 0 until the first frame runs,
     * so the bars draw with no height before then.
     */
    private final float[] levels = new float[BARS];

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                // Each level falls in [0.2, 1.0), so a bar never drops below a fifth of the
                // height; for example, nextFloat 0.5 gives 0.6.
                levels[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            invalidate();
            // The Runnable reposts itself, so only removeCallbacks in updateAnimation or
            // onDetachedFromWindow ends the chain.
            postDelayed(this, FRAME_MS);
        }
    };

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Bars and gaps share the width: three bars, two gaps of half a bar.
        float bar = w / (BARS + (BARS - 1) * 0.5f);
        float bottom = getPaddingTop() + h;
        for (int i = 0; i < BARS; i++) {
            // Each step is one bar plus a half-bar gap. With w = 40, bar = 40 / 4 = 10, so the
            // bars start 0, 15 and 30 past the left padding and the last one ends at 40.
            float left = getPaddingLeft() + i * bar * 1.5f;
            // Bars grow upward from the bottom padding edge, with top = bottom - h * level.
            canvas.drawRect(left, bottom - h * levels[i], left + bar, bottom, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending frame on detach keeps the loop from running on a view that is no
        // longer in a window.
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // Removing first leaves at most one pending frame, so repeated attach or visibility events
        // never stack parallel loops.
        removeCallbacks(animator);
        // isShown also needs every ancestor to be visible, so hiding a parent stops the bars too.
        if (isAttachedToWindow() && isShown()) {
            post(animator);
        }
    }
}
