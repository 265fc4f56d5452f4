// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine, not served): lets an
// ATEActivity pick its own theme instead of the key's activityTheme.
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {
    int getActivityTheme();
}
