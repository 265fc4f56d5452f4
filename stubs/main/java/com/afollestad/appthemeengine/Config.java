// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine, not served): one key's
// theme and colours, kept in SharedPreferences, one prefs file per key. Colours never set come
// from the key's activity theme.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import com.afollestad.appthemeengine.util.Util;

public final class Config {
    private static final String IS_CONFIGURED = "is_configured";
    private static final String ACTIVITY_THEME = "activity_theme";
    private static final String PRIMARY_COLOR = "primary_color";
    private static final String ACCENT_COLOR = "accent_color";
    private static final String TOOLBAR_TEXT_COLOR = "toolbar_text_color";
    private static final String COLORED_STATUS_BAR = "colored_status_bar";
    private static final String COLORED_NAVIGATION_BAR = "colored_navigation_bar";

    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    Config(Context context, String key) {
        this.context = context;
        this.prefs = prefs(context, key);
        this.editor = prefs.edit();
    }

    private static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_" + (key == null ? "default" : key), Context.MODE_PRIVATE);
    }

    public boolean isConfigured() {
        return prefs.getBoolean(IS_CONFIGURED, false);
    }

    public Config activityTheme(int themeRes) {
        editor.putInt(ACTIVITY_THEME, themeRes);
        return this;
    }

    public Config primaryColor(int color) {
        editor.putInt(PRIMARY_COLOR, color);
        return this;
    }

    public Config primaryColorRes(int colorRes) {
        return primaryColor(ContextCompat.getColor(context, colorRes));
    }

    public Config accentColor(int color) {
        editor.putInt(ACCENT_COLOR, color);
        return this;
    }

    public Config accentColorRes(int colorRes) {
        return accentColor(ContextCompat.getColor(context, colorRes));
    }

    // The colour of titles, tabs and icons drawn on the primary colour.
    public Config toolbarTextColor(int color) {
        editor.putInt(TOOLBAR_TEXT_COLOR, color);
        return this;
    }

    public Config coloredStatusBar(boolean colored) {
        editor.putBoolean(COLORED_STATUS_BAR, colored);
        return this;
    }

    public Config coloredNavigationBar(boolean colored) {
        editor.putBoolean(COLORED_NAVIGATION_BAR, colored);
        return this;
    }

    public void commit() {
        editor.putBoolean(IS_CONFIGURED, true).commit();
    }

    public static int activityTheme(Context context, String key) {
        return prefs(context, key).getInt(ACTIVITY_THEME, 0);
    }

    public static int primaryColor(Context context, String key) {
        return prefs(context, key).getInt(PRIMARY_COLOR, themeColor(context, key, androidx.appcompat.R.attr.colorPrimary));
    }

    public static int accentColor(Context context, String key) {
        return prefs(context, key).getInt(ACCENT_COLOR, themeColor(context, key, androidx.appcompat.R.attr.colorAccent));
    }

    public static int toolbarTextColor(Context context, String key) {
        return prefs(context, key).getInt(TOOLBAR_TEXT_COLOR,
                Util.isColorLight(primaryColor(context, key)) ? Color.BLACK : Color.WHITE);
    }

    public static int textColorPrimary(Context context, String key) {
        return themeColor(context, key, android.R.attr.textColorPrimary);
    }

    public static int textColorSecondary(Context context, String key) {
        return themeColor(context, key, android.R.attr.textColorSecondary);
    }

    public static boolean coloredStatusBar(Context context, String key) {
        return prefs(context, key).getBoolean(COLORED_STATUS_BAR, true);
    }

    public static boolean coloredNavigationBar(Context context, String key) {
        return prefs(context, key).getBoolean(COLORED_NAVIGATION_BAR, false);
    }

    // Reads a colour attribute of the key's activity theme (of the context's own theme when the
    // key has none).
    private static int themeColor(Context context, String key, int attr) {
        int theme = activityTheme(context, key);
        Context themed = theme != 0 ? new ContextThemeWrapper(context, theme) : context;
        TypedArray a = themed.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
