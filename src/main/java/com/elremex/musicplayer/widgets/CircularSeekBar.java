/*
 * Draws a circular progress control and turns touches back into progress. Progress is clamped to
 * 0..max and stored. onDraw maps it to a sweep from the top, and progressFromTouch maps a touch
 * angle back to a value. Both use the same clockwise-from-top convention, so a drawn position and
 * a touched position agree. A listener, when set, hears the start and stop of each gesture and
 * every actual change of value, flagged as coming from the user or from code.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring whose arc, clockwise from the top, shows progress out of max (minutes, 120 for two
 * hours). Touching or dragging on the ring sets the progress to the angle of the touch.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * 8dp in pixels. It also sets the ring's inset and the thumb's radius, both 1.5 times this
     * width.
     */
    private final float strokeWidth;

    /**
     * Nothing shown changes max. It divides in onDraw and scales touches in progressFromTouch, so
     * it has to stay above zero.
     */
    private int max = 120;
    private int progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 8 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, 0xFF9E9E9E);
        a.recycle();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(accent);
        thumbPaint.setColor(accent);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamped first: 130 becomes 120 and -5 becomes 0. An unchanged value returns early, so
        // there is no redraw and no listener call for a no-op.
        progress = Math.max(0, Math.min(max, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius leaves 1.5 stroke widths of margin so the thumb circle fits inside the view.
        // Example: a 200px view at density 2 has stroke 16 and radius 100 - 24 = 76.
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth * 1.5f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(arcRect, trackPaint);
        // Example: progress 30 of 120 gives a 90° sweep, a quarter turn.
        float sweep = 360f * progress / max;
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        // Canvas angles start at three o'clock, so 90° is subtracted to measure from the top. A
        // 90° sweep gives angle 0 and puts the thumb at (cx + radius, cy), on the right.
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                strokeWidth * 1.5f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over the drag once it has started on the
                // ring.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                progressFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                progressFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The angle clockwise from the top gives the progress, so a quarter turn is max / 4.
     */
    private void progressFromTouch(float x, float y) {
        // atan2 of (dx, -dy) is 0 at the top and grows clockwise, because screen y points down. A
        // touch right of centre gives 90°. A touch left of centre gives -90°, which becomes 270°
        // below.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            angle += 360;
        }
        // Example: 270° with max 120 gives 90. A touch just left of the top, near 360°, rounds to
        // max.
        setProgress((int) Math.round(angle / 360 * max), true);
    }
}
