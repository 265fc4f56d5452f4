/*
 * Reads the media_connection_status extra from each broadcast it receives, compares it with
 * media_connected and logs the raw status string.
 */
package com.elremex.musicplayer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CarMediaStatusReceiver extends BroadcastReceiver {

    private static final String TAG = CarMediaStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 连接状态.
        String mediaConnectionStatus = intent.getStringExtra("media_connection_status");
        boolean connected = "media_connected".equals(mediaConnectionStatus);
        // getStringExtra gives null when the extra is absent, so the log then reads null.
        Log.e(TAG, "onReceive: " + mediaConnectionStatus);
    }
}
