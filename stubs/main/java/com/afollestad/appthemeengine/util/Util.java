// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine, not served): its colour helpers.
package com.afollestad.appthemeengine.util;

import android.graphics.Color;

public final class Util {

    private Util() {
    }

    public static boolean isColorLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }

    // The status bar shade of a primary colour: the same hue, 20% darker.
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }
}
