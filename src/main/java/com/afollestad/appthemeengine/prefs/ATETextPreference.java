/*
 * A preference row that swaps its default layout for R.layout.ate_preference_custom and, each time
 * the row is bound, passes the row's view and the text field to ATE.apply. Every constructor calls
 * the matching Preference constructor first and then init, so the custom layout is set however the
 * preference is inflated or built.
 */
package com.afollestad.appthemeengine.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.afollestad.appthemeengine.ATE;

import com.elremex.musicplayer.R;

public class ATETextPreference extends Preference {
    private String text;

    public ATETextPreference(final Context context) {
        super(context);
        init(context, null);
    }

    public ATETextPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ATETextPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ATETextPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        Log.d("ate", "init: ate switch");
        // Set during construction, before any binding, so the view holder built for this row uses
        // the custom layout.
        setLayoutResource(R.layout.ate_preference_custom);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // Runs after the superclass binding, so ATE.apply works on the fully bound row view.
        ATE.apply(view.itemView, text);
    }
}
