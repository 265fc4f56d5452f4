/*
 * Returns one fixed tag string, the same on every call, so all theme calls share one key.
 */
package com.elremex.musicplayer.prefs;

/**
 * The key every theme engine call reads and writes the app's colours under.
 */
public class AppInfo {
    private static final String APP_TAG = "light_theme";

    public static String getAppTag() {
        return APP_TAG;
    }
}
