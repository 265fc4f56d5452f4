// Stand-in for the Material Icon library (net.steamcrafted.materialiconlib, not served): an
// ImageView showing one icon, set from code, or its android:src tinted in the colour given.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {
    private MaterialDrawableBuilder.IconValue icon;
    private int color = Color.BLACK;
    private int sizePx = -1;

    public MaterialIconView(Context context, AttributeSet attrs) {
        // Unlike the library's view, this never reads its icon, colour or size attributes from
        // attrs. Only the setters and android:src take effect.
        super(context, attrs);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        update();
    }

    public void setColor(int color) {
        this.color = color;
        update();
    }

    public void setColorResource(int colorRes) {
        setColor(getContext().getColor(colorRes));
    }

    public void setSizeDp(int sizeDp) {
        sizePx = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        update();
    }

    private void update() {
        if (icon != null) {
            clearColorFilter();
            setImageDrawable(MaterialDrawableBuilder.build(icon, sizePx, color));
        } else {
            // An icon given as android:src takes the colour as its tint.
            setColorFilter(color);
        }
    }
}
