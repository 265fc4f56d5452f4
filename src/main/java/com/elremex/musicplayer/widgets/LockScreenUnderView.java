/*
 * Turns horizontal drags on this view into a slide-to-unlock gesture applied to another view.
 * setMoveView, setMainHandler and setScreenSize must all be called before touches arrive, because
 * onTouchEvent uses all three. Distances use raw screen coordinates, so they stay correct while
 * the moved view shifts.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies under the lock screen's content and takes the horizontal slides on it. The content (the
 * move view) follows the finger to the right and fades; let go past a third of the screen width it
 * slides out and the main handler gets message 1000, otherwise it slides back.
 */
public class LockScreenUnderView extends View {

    private static final int MSG_UNLOCK = 1000;
    private static final long SLIDE_MS = 200;

    private View moveView;
    private Handler mainHandler;
    private int screenWidth;
    /**
     * Raw X of the touch-down, the base for every distance in the gesture.
     */
    private float downX;

    public LockScreenUnderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveView(View moveView) {
        this.moveView = moveView;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * The slide is horizontal, so only the width is kept.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // Returning true on down makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so a slide to the left leaves the content in place. Example: on a
                // 1080px-wide screen, dx 540 gives alpha 0.5.
                float dx = Math.max(0, event.getRawX() - downX);
                moveView.setTranslationX(dx);
                moveView.setAlpha(1 - dx / screenWidth);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an UP past the threshold unlocks, and a CANCEL always slides back. Example:
                // with width 1080 the threshold is 360, so a release 400px to the right unlocks.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getRawX() - downX > screenWidth / 3f) {
                    moveView.animate().translationX(screenWidth).alpha(0).setDuration(SLIDE_MS)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The message is sent only once the content has slid fully off
                                    // screen.
                                    mainHandler.sendEmptyMessage(MSG_UNLOCK);
                                }
                            }).start();
                } else {
                    // Returns the content to its start position, fully opaque.
                    moveView.animate().translationX(0).alpha(1).setDuration(SLIDE_MS).start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
