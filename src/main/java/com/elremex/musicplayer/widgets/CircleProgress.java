/*
 * Draws a seek bar whose progress is shown by clipping or rotating stacked drawables, so one class
 * can render a straight bar, a circular sector or a turning dial. Styled attributes read in the
 * constructor pick the drawables, how each progress layer is revealed, the orientation, the range
 * and the arc angles. Each layout runs updateBounds to place every layer, and onDraw paints them
 * in a fixed order, clipping the secondary and primary progress layers by their current fractions.
 * Progress, max and the change listener are held in this class's own fields and never passed to
 * the base class. Touches arrive through onTouch, which turns a point into a value along the bar
 * or around the arc.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.elremex.musicplayer.R;

/**
 * Registers itself as its own touch listener, so onTouch sees each event before the SeekBar's own
 * touch handling and can consume it.
 */
public class CircleProgress extends AppCompatSeekBar implements View.OnTouchListener {

    public static final String TAG =
            CircleProgress.class.getSimpleName();
    /**
     * Copy of the content rectangle computed in updateBounds; onDraw uses it as the bounds of the
     * secondary progress layer.
     */
    protected Rect arcBounds;
    protected Rect progressBounds;
    /**
     * Starts centred in the view, but clipLinear moves its edges on every draw so the thumb sits
     * on the edge of the filled part.
     */
    protected Rect thumbBounds;
    /**
     * Bounds of tertiaryDrawable, not of overlayDrawable, which is drawn over backgroundBounds
     * instead.
     */
    protected Rect overlayBounds;
    /**
     * Resource ids hold -1 when the attribute is absent; readAttributes loads a drawable only for
     * ids other than -1.
     */
    protected int backgroundRes;
    protected int progressRes;
    protected int secondProgressRes;
    protected int thumbRes;
    protected int overlayRes;
    protected int tertiaryRes;
    protected int disabledBackgroundRes;
    protected int disabledProgressRes;
    protected int disabledSecondProgressRes;
    protected int disabledThumbRes;
    protected int disabledOverlayRes;
    protected Drawable backgroundDrawable;
    protected Drawable progressDrawable;
    protected Drawable secondProgressDrawable;
    protected Drawable thumbDrawable;
    protected Drawable overlayDrawable;
    protected Drawable tertiaryDrawable;
    /**
     * Used by onDraw in place of the matching enabled drawable while isEnabled() is false.
     */
    protected Drawable disabledBackgroundDrawable;
    protected Drawable disabledProgressDrawable;
    protected Drawable disabledSecondProgressDrawable;
    protected Drawable disabledThumbDrawable;
    protected Drawable disabledOverlayDrawable;
    /**
     * Pixel shift added to the tertiary layer's top and bottom when clipLinear moves it along with
     * the thumb.
     */
    protected int overlayOffset;
    /**
     * Chooses how the primary progress layer is clipped or transformed before drawing, and how
     * touches map back to values.
     */
    private DrawMode drawMode = DrawMode.RECT;
    /**
     * readAttributes overwrites this, falling back to drawMode when no second draw mode is given.
     */
    private DrawMode secondDrawMode = drawMode;
    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * Kept as a float so progress fractions and touch mapping use floating division; the int
     * setters and getters convert at the edges.
     */
    private float max = 100;
    /**
     * Smallest filled width or height in linear clipping; only updateBounds in NINE_PATCH mode
     * sets them, otherwise they stay 0.
     */
    private int minWidth;
    private int minHeight;
    /**
     * Always clamped to 0..max by setProgress, except the first value, which readAttributes stores
     * directly.
     */
    private float progressValue;
    private float secondaryProgressValue;
    private boolean reverse;
    /**
     * Angles are in degrees, clockwise from the positive x axis because screen y grows downward;
     * 135 to 405 is a 270-degree sweep from lower left round the top to lower right, leaving the
     * gap at the bottom.
     */
    private float startAngle = 135;
    private float endAngle = 405;
    private int band;
    /**
     * When false, touch-down is not consumed and dragging never starts.
     */
    private boolean trackTouch;
    /**
     * When true, every setProgress also sets the secondary progress to the same value.
     */
    private boolean syncSecondaryProgress;
    private SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * TOUCH_MODE from an accepted touch-down until up or cancel; move events change progress only
     * in this mode.
     */
    private TouchMode interactionMode = TouchMode.NORMAL_MODE;
    /**
     * Set only when a background drawable exists; sector and rotate touch mapping take their
     * centre from it.
     */
    protected Rect backgroundBounds;
    /**
     * Created anew in each updateBounds and reset on each sector clip, so clipSectorArc needs a
     * layout to have run first.
     */
    private Path path;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(final Context context,
                          final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read after the base constructor, so the drawables and modes are in place
        // before any layout or draw.
        readAttributes(context, attrs, defStyle);
        setOnTouchListener(this);
        WidgetInitializer.init(this);
    }

    /**
     * Maps a touch point to a progress value and passes it to setProgress, which clamps it to
     * 0..max and notifies the listener. Linear modes use the position along the content area;
     * sector and rotate modes use the angle around the background centre.
     */
    private void setProgressFromPoint(final double x, final double y) {
        float newValue;
        switch (drawMode) {
            case RECT:
            case NINE_PATCH:
                double diff;
                int size;
                switch (orientation) {
                    case HORIZONTAL:
                        // Example: startX 10, width 200, max 100, x 60 gives diff 50 and progress
                        // 25; with reverse, diff becomes 150 and progress 75.
                        diff = x - getStartX();
                        if (reverse) {
                            diff = getActualWidth() - diff;
                            size = getActualWidth();
                        } else {
                            size = getActualWidth();
                        }
                        // Points before the start or past the end give values below 0 or above
                        // max, which setProgress clamps.
                        newValue = (float) (diff / size * max);
                        setProgress((int) newValue);
                        break;
                    case VERTICAL:
                        diff = y - getStartY();
                        // vertical progress grows upwards unless reversed
                        if (!reverse) {
                            diff = getActualHeight() - diff;
                            size = getActualHeight();
                        } else {
                            size = getActualHeight();
                        }
                        newValue = (float) (diff / size * max);
                        setProgress((int) newValue);
                        break;
                    default:
                        setProgress(0);
                        break;
                }
                break;
            case SECTOR:
            case ROTATE:
                final double cX = backgroundBounds.centerX();
                final double cY = backgroundBounds.centerY();
                final float currVal = getProgress();
                // atan2 yields degrees in -180..180, clockwise on screen since y points down.
                double angle = Math.atan2(y - cY, x - cX) / Math.PI * 180.0;
                // touches in the gap between end and start angle keep the current value
                if (angle < startAngle && angle + 360 > endAngle + 20) {
                    newValue = getProgress();
                    setProgress((int) newValue);
                } else {
                    // Brings angles left of startAngle into the startAngle..endAngle range; with
                    // defaults, 0 degrees becomes 360.
                    if (angle < startAngle) {
                        angle += 360;
                    }
                    // Example with defaults and max 100: angle 0 becomes 360, so (360 - 135) / 270
                    // * 100 is about 83; angle 60 becomes 420 and gives about 105, which
                    // setProgress clamps to 100.
                    newValue = (float) (angle - startAngle)
                            / (endAngle - startAngle) * max;
                    // A rise of 30% of max or more is refused and the current value is kept, while
                    // a fall of any size is accepted; e.g. at 10, a touch mapping to 80 leaves
                    // progress at 10.
                    if (newValue - currVal < max * 0.3) {
                        setProgress((int) newValue);
                    } else {
                        setProgress((int) currVal);
                    }
                }
                break;
            default:
                setProgress(0);
                break;
        }
    }

    /**
     * Sets thumb and overlay drawables to focused and pressed while a drag is active or the finger
     * is inside their bounds, and clears the states otherwise. On ACTION_UP onTouch resets
     * interactionMode before calling this, so both states clear.
     */
    private void updateThumbState(final double x, final double y,
                                  final boolean actionUp) {
        if (thumbBounds != null && thumbDrawable != null) {
            if ((thumbBounds.contains((int) x, (int) y) && !actionUp)
                    || interactionMode == TouchMode.TOUCH_MODE) {
                thumbDrawable.setState(new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_pressed,
                });
            } else {
                thumbDrawable.setState(new int[]{});
            }
        }
        // The overlay tests the touch against backgroundBounds, the area it is drawn in.
        if (backgroundBounds != null && overlayDrawable != null) {
            if ((backgroundBounds.contains((int) x, (int) y) && !actionUp)
                    || interactionMode == TouchMode.TOUCH_MODE) {
                overlayDrawable.setState(new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_pressed,
                });
            } else {
                overlayDrawable.setState(new int[]{});
            }
        }
    }

    /**
     * Clips the canvas to the filled part of the bar and moves the thumb onto its edge. Example:
     * horizontal, content width 200, percent 0.25, minWidth 0 gives a fill 50 wide from the left;
     * reversed, the unfilled width is 150, so the fill is the right 50.
     */
    private void clipLinear(final Canvas canvas, final float currPercent) {
        Rect progressRect = null;
        switch (orientation) {
            case HORIZONTAL:
                final int newWidth;
                if (reverse) {
                    // Reversed horizontal fills from the right: newWidth is the unfilled width,
                    // capped so at least minWidth stays filled.
                    newWidth = Math.min(
                            (int) (getActualWidth() * (1 - currPercent)),
                            getActualWidth() - minWidth);
                    progressRect = new Rect(getStartX() + newWidth,
                            getStartY(), getEndX(), getEndY());
                    if (thumbBounds != null) {
                        // Left and right are set from half the width, keeping the thumb centred on
                        // the fill edge.
                        final int hW = thumbBounds.width() / 2;
                        thumbBounds.left = getStartX() + newWidth - hW;
                        thumbBounds.right = getStartX() + newWidth + hW;
                    }
                } else {
                    newWidth = Math.max((int) (getActualWidth() * currPercent),
                            minWidth);
                    progressRect = new Rect(getStartX(), getStartY(),
                            getStartX() + newWidth, getEndY());
                    if (thumbBounds != null) {
                        final int hW = thumbBounds.width() / 2;
                        thumbBounds.left = getStartX() + newWidth - hW;
                        thumbBounds.right = getStartX() + newWidth + hW;
                    }
                }
                break;
            case VERTICAL:
                final int newHeight;
                // Reversed vertical fills from the top down; otherwise the fill grows from the
                // bottom up.
                if (reverse) {
                    newHeight = Math.max(
                            (int) (getActualHeight() * currPercent),
                            minHeight
                    );
                    progressRect = new Rect(getStartX(), getStartY(), getEndX(),
                            getStartY() + newHeight);
                    if (thumbBounds != null) {
                        final int hH = thumbBounds.height() / 2;
                        thumbBounds.top = getStartY() + newHeight - hH;
                        thumbBounds.bottom = getStartY() + newHeight + hH;
                    }
                } else {
                    // newHeight is the unfilled height above the fill, capped so at least
                    // minHeight stays filled.
                    newHeight = Math.min(
                            (int) (getActualHeight() * (1 - currPercent)),
                            getActualHeight() - minHeight
                    );
                    progressRect = new Rect(getStartX(),
                            getStartY() + newHeight, getEndX(), getEndY());
                    if (thumbBounds != null) {
                        final int hH = thumbBounds.height() / 2;
                        thumbBounds.top = getStartY() + newHeight - hH;
                        thumbBounds.bottom = getStartY() + newHeight + hH;
                        // Only in this branch does the tertiary layer follow the thumb, shifted by
                        // overlayOffset.
                        if (overlayBounds != null) {
                            overlayBounds.top = thumbBounds.top + overlayOffset;
                            overlayBounds.bottom =
                                    thumbBounds.bottom + overlayOffset;
                        }
                    }
                }
                break;
        }
        // clipRect intersects with the current clip; onDraw wraps each progress layer in save and
        // restore so the clip ends with that layer.
        canvas.clipRect(progressRect);
    }

    /**
     * Clips the canvas to a wedge around the given centre from degreesStart to degreesEnd. The
     * path joins the triangle formed by the centre and the two edge points with the arc between
     * those edge points, and the canvas is clipped to the filled path.
     */
    private void clipSectorArc(final Canvas canvas,
                               final float centerX,
                               final float centerY,
                               final float length,
                               final float degreesStart,
                               final float degreesEnd,
                               final Rect targetBounds) {

        // Reuses the path created in updateBounds, so earlier contours must be dropped first.
        path.reset();
        path.moveTo(centerX, centerY);
        path.lineTo(
                (float) (centerX + length * Math.cos(
                        degreesStart * Math.PI / 180)),
                (float) (centerY + length * Math.sin(
                        degreesStart * Math.PI / 180))
        );
        path.lineTo(
                (float) (centerX + length * Math.cos(
                        degreesEnd * Math.PI / 180)),
                (float) (centerY + length * Math.sin(
                        degreesEnd * Math.PI / 180))
        );
        path.close();

        final RectF rectF = new RectF(
                centerX - length,
                centerY - length,
                centerX + length,
                centerY + length
        );
        // addArc takes a start angle and a sweep, so the sweep is the difference of the two
        // angles.
        path.addArc(rectF, degreesStart, degreesEnd - degreesStart);
        canvas.clipPath(path);
    }

    private void clipSectorFromCenter(final Canvas canvas,
                                      final float centerX,
                                      final float centerY,
                                      final float radius,
                                      final float degreesEnd,
                                      final Rect targetBounds) {
        // The wedge is centred on targetBounds. Its radius is 1.5 times the larger centre
        // coordinate, which is more than the half-diagonal of any bounds with non-negative
        // coordinates, so only the radial edges cut the drawable.
        clipSectorArc(canvas,
                targetBounds.centerX(),
                targetBounds.centerY(),
                Math.max(targetBounds.centerX(), targetBounds.centerY()) * 1.5f,
                startAngle,
                degreesEnd,
                targetBounds);
    }

    private void clipSectorProgress(final Canvas canvas,
                                    final float currPercent,
                                    final Rect bounds) {
        // Example with defaults: percent 0.5 gives 135 + 270 * 0.5 = 270, the top of the circle;
        // the result is truncated to whole degrees.
        final int endDegrees = (int) (startAngle + (endAngle - startAngle)
                * currPercent);
        clipSectorFromCenter(
                canvas,
                bounds.centerX(),
                bounds.centerY(),
                bounds.centerX(),
                endDegrees,
                bounds);
    }

    /**
     * Rotates the canvas by the swept part of the arc about the view centre, so a dial drawn at
     * its start position turns with progress. Example: percent 0.25 gives an end of 202 after
     * truncation, a 67-degree turn.
     */
    private void rotateCanvas(final Canvas canvas, final float currPercent) {
        final int endDegrees = (int) (startAngle
                + (endAngle - startAngle) * currPercent);
        canvas.rotate(endDegrees - startAngle, getWidth() / 2,
                getHeight() / 2);
    }

    /**
     * Centres the background horizontally at its intrinsic width and stretches it over the content
     * height.
     */
    private void layoutBackground() {
        final int dW = (getWidth() - backgroundDrawable.getIntrinsicWidth()) / 2;
        backgroundBounds = new Rect(
                dW,
                getStartY(),
                backgroundDrawable.getIntrinsicWidth() + dW,
                getEndY()
        );
    }

    private void layoutProgress() {
        final int dW = (getWidth() - progressDrawable.getIntrinsicWidth()) / 2;
        progressBounds = new Rect(
                dW,
                getStartY(),
                progressDrawable.getIntrinsicWidth() + dW,
                getEndY()
        );
    }

    /**
     * Centres the thumb in the whole view at its intrinsic size; clipLinear later moves it in
     * linear modes.
     */
    private void layoutThumb() {
        final int hW = (getWidth() - thumbDrawable.getIntrinsicWidth()) / 2;
        final int hH = (getHeight() - thumbDrawable.getIntrinsicHeight()) / 2;
        // set the thumbBound
        thumbBounds = new Rect(
                hW,
                hH,
                thumbDrawable.getIntrinsicWidth() + hW,
                thumbDrawable.getIntrinsicHeight() + hH
        );
    }

    /**
     * Same centring as layoutThumb, applied to the tertiary drawable.
     */
    private void layoutOverlay() {
        final int hW = (getWidth() - tertiaryDrawable.getIntrinsicWidth()) / 2;
        final int hH = (getHeight() - tertiaryDrawable.getIntrinsicHeight()) / 2;
        // set the overlayBounds
        overlayBounds = new Rect(
                hW,
                hH,
                tertiaryDrawable.getIntrinsicWidth() + hW,
                tertiaryDrawable.getIntrinsicHeight() + hH
        );
    }

    private int getActualHeight() {
        return getEndY() - getStartY();
    }

    private int getActualWidth() {
        return getEndX() - getStartX();
    }

    /**
     * Horizontal bars are inset by half the thumb width at each end, so a thumb centred on the
     * fill edge stays inside the view; vertical bars do the same for height in getStartY and
     * getEndY.
     */
    private int getEndX() {
        switch (orientation) {
            case HORIZONTAL:
                return getWidth() - getPaddingRight() - getThumbWidth() / 2;
            case VERTICAL:
                return getWidth() - getPaddingRight();
            default:
                return 0;
        }
    }

    private int getEndY() {
        switch (orientation) {
            case VERTICAL:
                return getHeight() - getPaddingBottom() - getThumbHeight() / 2;
            case HORIZONTAL:
                return getHeight() - getPaddingBottom();
            default:
                return 0;
        }
    }

    /**
     * Example: padding 0, thumb 40 wide, view 300 wide gives a content range of 20 to 280, 260
     * pixels long.
     */
    private int getStartX() {
        switch (orientation) {
            case HORIZONTAL:
                return getPaddingLeft() + getThumbWidth() / 2;
            case VERTICAL:
                return getPaddingLeft();
            default:
                return 0;
        }
    }

    private int getStartY() {
        switch (orientation) {
            case VERTICAL:
                return getPaddingTop() + getThumbHeight() / 2;
            case HORIZONTAL:
                return getPaddingTop();
            default:
                return 0;
        }
    }

    /**
     * Returns 0 before the first layout, when no thumb bounds exist yet, so the first inset
     * ignores the thumb.
     */
    private int getThumbHeight() {
        if ((thumbDrawable == null) || (thumbBounds == null)) {
            return 0;
        }
        return (thumbBounds.bottom - thumbBounds.top);
    }

    private int getThumbWidth() {
        if ((thumbDrawable == null) || (thumbBounds == null)) {
            return 0;
        }
        return (thumbBounds.right - thumbBounds.left);
    }

    /**
     * The thumb is laid out first because the start and end helpers read its size, so every
     * rectangle after it uses the new thumb size. Sector and rotate modes read the background's
     * intrinsic size, so they need a background drawable.
     */
    protected void updateBounds() {
        if (thumbDrawable != null) {
            layoutThumb();
        }
        if (tertiaryDrawable != null) {
            layoutOverlay();
        }
        if (backgroundDrawable != null) {
            layoutBackground();
        }
        if (progressDrawable != null) {
            layoutProgress();
        }
        final Rect currBounds;
        // Scales the background to fit the content area, keeping its aspect ratio, and centres it.
        // Example: 400x200 drawable in a 200x200 area gives ratios 2 and 1, r = 2, and a 200x100
        // rectangle.
        if (drawMode == DrawMode.ROTATE || drawMode == DrawMode.SECTOR) {
            final int pW = backgroundDrawable.getIntrinsicWidth();
            final int pH = backgroundDrawable.getIntrinsicHeight();
            final int wW = getEndX() - getStartX();
            final int wH = getEndY() - getStartY();
            final float rW = pW / (float) wW;
            final float rH = pH / (float) wH;
            final float r = Math.max(rW, rH);
            final int curW = (int) (pW / r);
            final int curH = (int) (pH / r);
            currBounds = new Rect(
                    (getStartX() + getEndX() - curW) / 2,
                    (getStartY() + getEndY() - curH) / 2,
                    (getStartX() + getEndX() + curW) / 2,
                    (getStartY() + getEndY() + curH) / 2
            );
        } else {
            currBounds = new Rect(
                    getStartX(),
                    getStartY(),
                    getEndX(),
                    getEndY()
            );
        }
        arcBounds = new Rect(currBounds);
        path = new Path();
        // NINE_PATCH mode needs a NinePatchDrawable as progress drawable; its minimum size becomes
        // the smallest fill clipLinear allows, so the patch's stretchable parts never shrink below
        // it.
        if (drawMode == DrawMode.NINE_PATCH) {
            final NinePatchDrawable patchDrawable =
                    (NinePatchDrawable) progressDrawable;
            minWidth = patchDrawable.getMinimumWidth();
            minHeight = patchDrawable.getMinimumHeight();
        }
    }

    /**
     * Loads all styled attributes once and recycles the array at the end. Disabled ids default to
     * their enabled ids, so a missing disabled resource reuses the normal one, and disabled
     * drawables are loaded only when the enabled resource exists.
     */
    protected void readAttributes(final Context context,
                                  final AttributeSet attrs,
                                  final int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.DoodleCircularView,
                defStyle,
                0
        );

        backgroundRes = a
                .getResourceId(R.styleable.DoodleCircularView_dcv_background, -1);
        progressRes = a
                .getResourceId(R.styleable.DoodleCircularView_dcv_progressDrawable, -1);
        secondProgressRes = a
                .getResourceId(R.styleable.DoodleCircularView_dcv_secondProgressDrawable, -1);
        thumbRes = a.getResourceId(R.styleable.DoodleCircularView_dcv_thumb, -1);
        overlayRes = a.getResourceId(R.styleable.DoodleCircularView_dcv_overlay, -1);

        disabledBackgroundRes = a.getResourceId(
                R.styleable.DoodleCircularView_dcv_disabledBackground, backgroundRes);
        disabledProgressRes = a.getResourceId(
                R.styleable.DoodleCircularView_dcv_disabledProgressDrawable, progressRes);
        disabledSecondProgressRes = a.getResourceId(
                R.styleable.DoodleCircularView_dcv_disabledSecondProgressDrawable,
                secondProgressRes);
        disabledThumbRes = a
                .getResourceId(R.styleable.DoodleCircularView_dcv_disabledThumb, thumbRes);
        disabledOverlayRes = a
                .getResourceId(R.styleable.DoodleCircularView_dcv_disabledOverlay,
                        overlayRes);

        tertiaryRes = a.getResourceId(R.styleable.DoodleCircularView_dcv_tertiary,
                -1);

        if (-1 != backgroundRes) {
            backgroundDrawable = getContext().getResources()
                    .getDrawable(backgroundRes);
            disabledBackgroundDrawable = getContext()
                    .getResources().getDrawable(disabledBackgroundRes);
        }
        if (-1 != progressRes) {
            progressDrawable = getContext().getResources()
                    .getDrawable(progressRes);
            disabledProgressDrawable = getContext()
                    .getResources().getDrawable(disabledProgressRes);
        }
        if (-1 != secondProgressRes) {
            secondProgressDrawable = getContext().getResources()
                    .getDrawable(secondProgressRes);
            disabledSecondProgressDrawable = getContext()
                    .getResources().getDrawable(disabledSecondProgressRes);
        }
        if (-1 != thumbRes) {
            thumbDrawable = getContext().getResources()
                    .getDrawable(thumbRes);
            disabledThumbDrawable = getContext()
                    .getResources().getDrawable(disabledThumbRes);
        }
        // The tertiary layer has no disabled variant, and its offset is read only when it is
        // present.
        if (-1 != tertiaryRes) {
            tertiaryDrawable = getContext().getResources()
                    .getDrawable(tertiaryRes);
            overlayOffset = a.getDimensionPixelSize(
                    R.styleable.DoodleCircularView_dcv_overlayOffset,
                    0
            );
        }
        if (-1 != overlayRes) {
            overlayDrawable = getContext().getResources()
                    .getDrawable(overlayRes);
            disabledOverlayDrawable = getContext()
                    .getResources().getDrawable(disabledOverlayRes);
        }

        // Unknown or missing names leave the draw mode at RECT.
        final String drawModeName = a.getString(R.styleable.DoodleCircularView_dcv_drawMode);
        if ("rect".equals(drawModeName)) {
            drawMode = DrawMode.RECT;
        } else if ("sector".equals(drawModeName)) {
            drawMode = DrawMode.SECTOR;
        } else if ("nine_patch".equals(drawModeName)) {
            drawMode = DrawMode.NINE_PATCH;
        } else if ("rotate".equals(drawModeName)) {
            drawMode = DrawMode.ROTATE;
        }

        // Read after drawMode because it falls back to it.
        final String secondDrawModeName = a.getString(R.styleable.DoodleCircularView_dcv_secondDrawMode);
        if ("rect".equals(secondDrawModeName)) {
            secondDrawMode = DrawMode.RECT;
        } else if ("sector".equals(secondDrawModeName)) {
            secondDrawMode = DrawMode.SECTOR;
        } else if ("nine_patch".equals(secondDrawModeName)) {
            secondDrawMode = DrawMode.NINE_PATCH;
        } else if ("rotate".equals(secondDrawModeName)) {
            secondDrawMode = DrawMode.ROTATE;
        } else {
            secondDrawMode = drawMode;
        }

        final String orientationName = a.getString(R.styleable.DoodleCircularView_dcv_orientation);
        if ("vertical".equals(orientationName)) {
            orientation = Orientation.VERTICAL;
        } else if ("horizontal".equals(orientationName)) {
            orientation = Orientation.HORIZONTAL;
        }

        max = a.getInt(R.styleable.DoodleCircularView_dcv_max, 100);
        // Stored without clamping or notifying the listener.
        progressValue = a.getInt(R.styleable.DoodleCircularView_dcv_progress, 0);
        trackTouch = a.getBoolean(R.styleable.DoodleCircularView_dcv_trackTouch, false);
        syncSecondaryProgress =
                a.getBoolean(R.styleable.DoodleCircularView_dcv_syncSecondaryProgress,
                        false);
        reverse = a.getBoolean(R.styleable.DoodleCircularView_dcv_reverse, false);
        startAngle =
                a.getFloat(R.styleable.DoodleCircularView_dcv_startAngle, 135.0f);
        endAngle = a.getFloat(R.styleable.DoodleCircularView_dcv_endAngle, 405.0f);
        // Every attribute is read before this point; the array must not be used after recycle.
        a.recycle();
    }

    public int getBand() {
        return band;
    }

    @Override
    public synchronized int getMax() {
        return (int) max;
    }

    /**
     * Float division, so a max of 0 gives NaN or Infinity instead of throwing.
     */
    public float getPercent() {
        return progressValue / max;
    }

    /**
     * Progress is a float internally and is truncated here, e.g. 42.9 returns 42.
     */
    @Override
    public synchronized int getProgress() {
        return (int) progressValue;
    }

    @Override
    public synchronized int getSecondaryProgress() {
        return (int) secondaryProgressValue;
    }

    /**
     * Paints from bottom to top: background, overlay, secondary progress, primary progress,
     * tertiary layer, thumb. Each enabled drawable is swapped for its disabled one while the view
     * is disabled.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable backgroundDrawable, overlayDrawable, secProgressDrawable,
                progressDrawable, thumbDrawable;

        final boolean enabled = isEnabled();
        backgroundDrawable = enabled ? this.backgroundDrawable
                : disabledBackgroundDrawable;
        overlayDrawable = enabled ? this.overlayDrawable
                : disabledOverlayDrawable;
        secProgressDrawable = enabled ? this.secondProgressDrawable
                : disabledSecondProgressDrawable;
        progressDrawable = enabled ? this.progressDrawable
                : disabledProgressDrawable;
        thumbDrawable = enabled ? this.thumbDrawable : disabledThumbDrawable;

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(backgroundBounds);
            backgroundDrawable.draw(canvas);
        }
        if (overlayDrawable != null) {
            overlayDrawable.setBounds(backgroundBounds);
            overlayDrawable.draw(canvas);
        }
        // save and restore limit each draw mode's clip or rotation to its own layer, so later
        // layers draw unclipped.
        canvas.save();
        // In linear modes this also moves the thumb to the secondary value, but the primary draw
        // below moves it again, so the thumb ends at the primary progress.
        secondDrawMode
                .draw(this, canvas, secondaryProgressValue / max, arcBounds);
        if (secProgressDrawable != null) {
            secProgressDrawable.setBounds(arcBounds);
            secProgressDrawable.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        // Only SECTOR uses the bounds passed here; the linear modes clip by the content area and
        // ROTATE by the view centre.
        drawMode.draw(this, canvas, progressValue / max, progressBounds);
        if (progressDrawable != null) {
            progressDrawable.setBounds(progressBounds);
            progressDrawable.draw(canvas);
        }
        canvas.restore();
        if (tertiaryDrawable != null) {
            tertiaryDrawable.setBounds(overlayBounds);
            tertiaryDrawable.draw(canvas);
        }
        // Drawn after restore, so in ROTATE mode the thumb does not turn with the progress layer.
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbBounds);
            thumbDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // Bounds depend on view size and padding, so they are rebuilt on each layout.
        updateBounds();
    }

    /**
     * Returning true consumes the event, which keeps the base SeekBar from handling the gesture;
     * returning false lets it fall through.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final double x = event.getX();
        final double y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when touch tracking is enabled; the first touch already sets
                // progress.
                if (trackTouch) {
                    interactionMode = TouchMode.TOUCH_MODE;
                    setProgressFromPoint(x, y);
                    updateThumbState(x, y, false);
                    invalidate();
                    if (seekListener != null) {
                        seekListener.onStartTrackingTouch(this);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (interactionMode == TouchMode.TOUCH_MODE) {
                    setProgressFromPoint(x, y);
                    updateThumbState(x, y, false);
                    invalidate();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Mode is reset before updateThumbState so the pressed states clear, and the event
                // is not consumed.
                interactionMode = TouchMode.NORMAL_MODE;
                updateThumbState(x, y, true);
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(this);
                }
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * Replaces only the enabled background; bounds are recomputed on the next layout and no redraw
     * is requested here.
     */
    public void setBackground(final int resId) {
        backgroundRes = resId;
        backgroundDrawable = getContext().getResources().
                getDrawable(backgroundRes);
    }

    public void setBand(final int band) {
        this.band = band;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    /**
     * Current progress is not clamped against the new max until the next setProgress.
     */
    @Override
    public synchronized void setMax(final int max) {
        this.max = max;
        invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(
            final SeekBar.OnSeekBarChangeListener listener) {
        // Kept in this class and not passed to the base class, so callbacks come only from
        // setProgress and onTouch.
        seekListener = listener;
    }

    /**
     * Clamps to 0..max, e.g. 150 with max 100 becomes 100 and -5 becomes 0. The listener is told
     * every change with fromUser true, whether it came from a touch or from code.
     */
    @Override
    public synchronized void setProgress(final int curProgress) {
        progressValue = Math.min(max, curProgress);
        progressValue = Math.max(0, progressValue);
        if (seekListener != null) {
            seekListener
                    .onProgressChanged(this, (int) progressValue, true);
        }
        // The secondary setter does not redraw itself; the invalidate below covers it.
        if (syncSecondaryProgress) {
            setSecondaryProgress((int) progressValue);
        }
        invalidate();
    }

    public void setProgressDrawable(final int resId) {
        progressRes = resId;
        progressDrawable = getContext().getResources()
                .getDrawable(progressRes);
    }


    public void setSecondProgressDrawable(final int resId) {
        secondProgressRes = resId;
        secondProgressDrawable = getContext().getResources()
                .getDrawable(secondProgressRes);
    }

    @Override
    public synchronized void setSecondaryProgress(
            final int secondaryProgress) {
        // Same 0..max clamp as setProgress, but with no listener call or redraw.
        secondaryProgressValue =
                Math.min(max, secondaryProgress);
        secondaryProgressValue = Math.max(0, secondaryProgressValue);
    }

    public void setThumbDrawable(final int resId) {
        thumbRes = resId;
        thumbDrawable = getContext().getResources()
                .getDrawable(thumbRes);
    }

    /**
     * Drawable.setTint exists from API 21, so older devices skip tinting; only the enabled thumb
     * and progress drawables are tinted.
     */
    public void setTintColor (final int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "setTintColor: " + tintColor);
            if (thumbDrawable != null)
                thumbDrawable.setTint(tintColor);
            if (progressDrawable != null)
                progressDrawable.setTint(tintColor);
        }
    }

    /**
     * Each mode sets up the canvas before one progress layer is drawn: RECT and NINE_PATCH clip
     * linearly, SECTOR clips to a wedge, ROTATE turns the canvas.
     */
    private enum DrawMode {
        RECT {
            @Override
            public void draw(final CircleProgress circleProgress,
                             final Canvas canvas,
                             final float currPercent,
                             final Rect targetBounds) {
                circleProgress.clipLinear(canvas, currPercent);

            }
        },
        SECTOR {
            @Override
            public void draw(final CircleProgress circleProgress,
                             final Canvas canvas,
                             final float currPercent,
                             final Rect targetBounds) {
                circleProgress
                        .clipSectorProgress(canvas, currPercent, targetBounds);
            }
        },
        /**
         * Same clip as RECT; the difference is the minimum fill size updateBounds takes from the
         * nine-patch.
         */
        NINE_PATCH {
            @Override
            public void draw(final CircleProgress circleProgress,
                             final Canvas canvas,
                             final float currPercent,
                             final Rect targetBounds) {
                circleProgress.clipLinear(canvas, currPercent);
            }
        },
        ROTATE {
            @Override
            public void draw(final CircleProgress circleProgress,
                             final Canvas canvas,
                             final float currPercent,
                             final Rect targetBounds) {
                circleProgress.rotateCanvas(canvas, currPercent);
            }
        };

        /**
         * currPercent is the layer's progress divided by max; the bounds are whichever rectangle
         * onDraw passes for that layer.
         */
        public abstract void draw(CircleProgress circleProgress,
                                  Canvas canvas,
                                  float currPercent,
                                  Rect arcBounds);
    }

    private enum Orientation {
        VERTICAL,
        HORIZONTAL,
    }

    private enum TouchMode {
        NORMAL_MODE,
        TOUCH_MODE
    }

}
