/*
 * Stand-in for the device's media scanner: Robolectric's MediaScannerConnection only records
 * paths, this shadow indexes each file into the media-store stand-in and calls the callback,
 * as the device does. Serves the start and the tests only (robolectric.properties).
 */
package com.elremex.musicplayer.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        // Runs at once on the caller's thread, while a device calls back later on another thread.
        for (String path : paths) {
            Uri uri = MediaStoreProvider.scan(context, path);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
