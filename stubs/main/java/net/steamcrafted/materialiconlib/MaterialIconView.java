// Stand-in for the Material Icon library (net.steamcrafted.materialiconlib, not served): an
// ImageView showing one icon. In layouts: app:materialIcon (an IconValue name),
// app:materialIconColor and app:materialIconSize, read when the app declares those attributes.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

public class MaterialIconView extends ImageView {
    private MaterialDrawableBuilder.IconValue icon;
    private int color = Color.BLACK;
    private int sizePx = -1;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = attr(context, attrs, "materialIcon");
            String name = a.getString(0);
            a.recycle();
            if (name != null) {
                icon = MaterialDrawableBuilder.IconValue.valueOf(name.toUpperCase(Locale.ROOT));
            }
            a = attr(context, attrs, "materialIconColor");
            color = a.getColor(0, color);
            a.recycle();
            a = attr(context, attrs, "materialIconSize");
            sizePx = a.getDimensionPixelSize(0, sizePx);
            a.recycle();
            update();
        }
    }

    // The app's attributes are looked up by name: this library has no resources of its own here.
    private static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return context.obtainStyledAttributes(attrs, new int[]{id});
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
            setImageDrawable(MaterialDrawableBuilder.build(getContext(), icon, sizePx, color));
        }
    }
}
