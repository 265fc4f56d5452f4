/*
 * A TextView that shows the current time and refreshes it on system time broadcasts. The receiver
 * is registered on attach and unregistered on detach, so the two must pair up. The format is
 * looked up again at every refresh, so a changed 12/24-hour setting shows at the next tick.
 */
package com.elremex.musicplayer.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the current time in the user's 12/24-hour format, updated on every minute tick and time
 * change while attached.
 */
public class CustomTimeView extends TextView {

    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public CustomTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateTime() {
        // DateFormat.getTimeFormat follows the system 24-hour setting for this context.
        setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(tickReceiver, filter);
        // Sets the text at once, because the next TIME_TICK arrives only at the next minute
        // boundary.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(tickReceiver);
        super.onDetachedFromWindow();
    }
}
