/*
 * Returns whether the app holds the given permission, checked against the application context so
 * no Activity or Fragment is needed.
 */
package com.elremex.musicplayer.permissions;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.elremex.musicplayer.MusicPlayerApp;

/**
 * Permission checks against the application context.
 */
public class PermissionHelper {
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(MusicPlayerApp.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
