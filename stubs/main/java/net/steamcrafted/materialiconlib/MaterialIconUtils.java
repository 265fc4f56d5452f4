// Stand-in for the Material Icon library (net.steamcrafted.materialiconlib, not served): an icon
// drawable of a given size, colour and opacity.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class MaterialIconUtils {

    private MaterialIconUtils() {
    }

    public static Drawable getDrawable(Context context, MaterialDrawableBuilder.IconValue icon, int sizeDp,
                                       int color, float alpha) {
        int sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        Drawable drawable = MaterialDrawableBuilder.build(icon, sizePx, color);
        drawable.setAlpha(Math.round(alpha * 255));
        return drawable;
    }
}
