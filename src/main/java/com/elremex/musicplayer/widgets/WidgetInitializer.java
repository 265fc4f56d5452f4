/*
 * Reads the theme engine's accent colour under the app's tag and applies it as the tint of a
 * CircleProgress.
 */
package com.elremex.musicplayer.widgets;

import com.afollestad.appthemeengine.Config;
import com.elremex.musicplayer.prefs.AppInfo;

/**
 * Gives a newly built widget the theme's colours.
 */
public class WidgetInitializer {

    public static void init(CircleProgress circleProgress) {
        circleProgress.setTintColor(Config.accentColor(circleProgress.getContext(), AppInfo.getAppTag()));
    }
}
