/*
 * Renders a shape that morphs between two pause bars and a play triangle, built as two closed
 * four-point paths whose corners are linear interpolations over progress. showPlay and showPause
 * both go through animateTo. It either sets progress at once or runs a 200 ms ValueAnimator from
 * the current progress, and each step invalidates so draw rebuilds the shared Path. A new request
 * cancels any running animator first, so a reversal mid-way continues from the current shape.
 */
package com.elremex.musicplayer.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle or two pause bars. Each bar's outline morphs into one half of the triangle, so
 * the change can be animated; progress 0 is pause, 1 is play.
 */
public class PlayPauseDrawable extends Drawable {

    private static final long DURATION_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Starts at 1, so a newly created drawable shows play.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void showPlay(boolean animate) {
        animateTo(1f, animate);
    }

    public void showPause(boolean animate) {
        animateTo(0f, animate);
    }

    private void animateTo(float target, boolean animate) {
        // Cancelling first keeps two animators from writing progress at the same time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // Starting from the current progress rather than from 0 or 1 lets an interrupted change
        // reverse smoothly.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The icon fills a centred square half the size of the smaller side of the bounds: for
        // 96x64 bounds, size is 32 and the square spans 16 either side of the centre.
        float size = Math.min(b.width(), b.height()) * 0.5f;
        float left = b.exactCenterX() - size / 2;
        float top = b.exactCenterY() - size / 2;
        // Pause: bars of a third of the size with a third between them. Play: the two halves of a
        // triangle pointing right, meeting at the middle.
        float barWidth = lerp(size / 3, size / 2, progress);
        float gap = lerp(size / 3, 0, progress);
        float tip = lerp(0, size / 4, progress);

        // The path is rebuilt on every draw. Worked for size 12: at progress 0 each bar is 4 wide
        // with a gap of 4 and no tip inset. At 1 each half is 6 wide with no gap, and the left
        // half's inner edge runs from top+3 to top+9, so it meets the right half's inner edge and
        // the slopes line up.
        path.reset();
        // left bar -> left half of the triangle
        path.moveTo(left, top);
        path.lineTo(left + barWidth, top + tip);
        path.lineTo(left + barWidth, top + size - tip);
        path.lineTo(left, top + size);
        path.close();
        // right bar -> right half, ending in the tip
        float right = left + barWidth + gap;
        path.moveTo(right, top + tip);
        // At progress 1 both outer corners meet at top + size/2, which collapses this quad into
        // the triangle's point.
        path.lineTo(right + barWidth, top + size / 2 * progress);
        path.lineTo(right + barWidth, top + size - size / 2 * progress);
        path.lineTo(right, top + size - tip);
        path.close();
        canvas.drawPath(path, paint);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports translucent because the anti-aliased edges and any alpha set through setAlpha
        // leave pixels only partly covered.
        return PixelFormat.TRANSLUCENT;
    }
}
