// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine, not served): hands
// out a key's Config and paints a key's colours on the activity, fragment, view or menu given.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public final class ATE {

    private ATE() {
    }

    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    public static void apply(Activity activity, String key) {
        Window window = activity.getWindow();
        int primaryDark = darkenColor(Config.primaryColor(activity, key));
        if (Config.coloredStatusBar(activity, key)) {
            window.setStatusBarColor(primaryDark);
        }
        if (Config.coloredNavigationBar(activity, key)) {
            window.setNavigationBarColor(primaryDark);
        }
        apply(window.getDecorView(), key);
    }

    public static void apply(Fragment fragment, String key) {
        if (fragment.getView() != null) {
            apply(fragment.getView(), key);
        }
    }

    public static void apply(View view, String key) {
        Context context = view.getContext();
        apply(view, Config.primaryColor(context, key), Config.accentColor(context, key),
                Config.toolbarTextColor(context, key));
    }

    // Toolbars and tabs take the primary colour with the bar text colour on it; fields, checks
    // and bars take the accent colour. Other views pass it on to their children.
    private static void apply(View view, int primary, int accent, int barText) {
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            toolbar.setBackgroundColor(primary);
            toolbar.setTitleTextColor(barText);
            toolbar.setSubtitleTextColor(barText);
            tint(toolbar.getNavigationIcon(), barText);
            tint(toolbar.getOverflowIcon(), barText);
        } else if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            tabs.setBackgroundColor(primary);
            tabs.setTabTextColors(adjustAlpha(barText, 0.6f), barText);
            tabs.setSelectedTabIndicatorColor(barText);
        } else if (view instanceof EditText) {
            view.setBackgroundTintList(ColorStateList.valueOf(accent));
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(ColorStateList.valueOf(accent));
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            bar.setProgressTintList(ColorStateList.valueOf(accent));
            bar.setIndeterminateTintList(ColorStateList.valueOf(accent));
            if (bar instanceof SeekBar) {
                ((SeekBar) bar).setThumbTintList(ColorStateList.valueOf(accent));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), primary, accent, barText);
            }
        }
    }

    // Menu icons sit on the toolbar, so they take the bar text colour, as does the title of an
    // item asked to show on the bar.
    public static void applyMenu(Activity activity, String key, Menu menu) {
        int color = Config.toolbarTextColor(activity, key);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            tint(item.getIcon(), color);
            if (item instanceof MenuItemImpl && ((MenuItemImpl) item).requestsActionButton()) {
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
                item.setTitle(title);
            }
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // The status bar shade of a primary colour: the same hue, 20% darker.
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }
}
