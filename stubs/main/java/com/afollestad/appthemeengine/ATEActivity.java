// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine, not served): an
// activity that takes its key's theme on create and its key's colours on every resume.
package com.afollestad.appthemeengine;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;

public class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the views are made.
        int theme = this instanceof ATEActivityThemeCustomizer
                ? ((ATEActivityThemeCustomizer) this).getActivityTheme()
                : Config.activityTheme(this, getATEKey());
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after coming back from a screen that changed the colours.
        ATE.apply(this, getATEKey());
    }

    // The key whose colours this activity shows; null is the default key.
    public String getATEKey() {
        return null;
    }
}
