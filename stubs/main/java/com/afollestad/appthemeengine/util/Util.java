// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine, not served): its colour helper.
package com.afollestad.appthemeengine.util;

import android.graphics.Color;

public final class Util {

    private Util() {
    }

    public static boolean isColorLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }
}
