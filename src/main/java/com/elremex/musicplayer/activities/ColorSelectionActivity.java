/*
 * Shows a horizontal strip of color tabs above a color picker fragment and applies the tapped
 * color as the app theme. onCreate sets the layout, reads the display size, tints the back button
 * and title against the current primary color, builds the tab list and swaps in the fragment.
 * Tapping a new tab writes primary, accent and toolbar text colors to the theme engine config,
 * commits them, saves the chosen index in preferences, reapplies the theme and retints the header.
 * onViewCreated reads the display size, which onCreate fills, so it must not be called before
 * onCreate.
 */
package com.elremex.musicplayer.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.util.Util;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.ThemeResources;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ColorSelectionActivity extends VolumeControlActivity implements
        ATEActivityThemeCustomizer, View.OnClickListener {

    /**
     * Filled once in onCreate; onViewCreated reads heightPixels from it.
     */
    DisplayMetrics displayMetrics;
    Fragment fragment;
    private RecyclerView colorTabList;
    private MaterialIconView backButton;
    private TextView titleView;

    @Override
    public int getActivityTheme() {
        // The activity always uses the light theme, whichever color is selected.
        return R.style.AppThemeLight;
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks from any other view id fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorselection);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        backButton = (MaterialIconView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);

        // Must run after backButton and titleView are found above, since updateColors calls
        // methods on both.
        updateColors();

        setupColorTabs();

        showFragment();
    }

    private void updateColors() {
        // Black on a light primary color and white on a dark one, so the header stays readable;
        // the tab click listener calls this again after committing a new primary color.
        int tint = Util.isColorLight(Config.primaryColor(this, getATEKey())) ? Color.BLACK : Color.WHITE;
        backButton.setColor(tint);
        titleView.setTextColor(tint);
    }

    private void showFragment() {
        fragment = new com.elremex.musicplayer.fragments.ColorPickerFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // Unlike commit(), this does not throw if the activity state was already saved, but the
        // swap can then be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void setupColorTabs() {
        colorTabList = (RecyclerView) findViewById(R.id.color_tab);
        colorTabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorTabList.setAdapter(new ColorSelectionAdapter());
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    protected void onPause() {
        super.onPause();

        // Clears a static flag shared with MainActivity each time this screen leaves the
        // foreground.
        MainActivity.rateCheckEnabled = false;
    }

    protected void onResume() {
        super.onResume();

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();

    }

    // Scales the view down to the height left below the bars and shifts it up into that space.
    public void onViewCreated(View view) {
        int actionBarHeight = MusicUtils.getThemeAttrPixelSize(this, R.attr.actionBarSize);
        int statusBarHeight = MusicUtils.getDimensionPixels(this, R.dimen.statusBarHeight);
        int tabBarHeight = MusicUtils.dpToPx(this, 72.0F);
        float padding = MusicUtils.dpToPx(this, 16.0F);
        float tileOffset = MusicUtils.dpToPx(this, 15.0F);

        // Example with heightPixels 1920 at 3x density: action bar 168, status bar 72, tab bar
        // 216, tile offset 45, padding 48 give 1920 - 168 - 72 - 216 - 45 - 48 = 1371.
        float bottomOfTile = displayMetrics.heightPixels - actionBarHeight - statusBarHeight - tabBarHeight - tileOffset - padding;

        // Continuing the example, 1371 / 1920 ≈ 0.714.
        float scaleFactor = bottomOfTile / displayMetrics.heightPixels;

        // Continuing the example, 216 + 45 - (1920 - 1371) / 2 = 261 - 274.5 = -13.5, so setY
        // moves the view to 13.5.
        float centeredBottom = tabBarHeight + tileOffset - ((displayMetrics.heightPixels - bottomOfTile) / 2f);

        // Both branches apply the same scale and position; ViewCompat covers releases before
        // Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setY(-centeredBottom);
        } else {
            ViewCompat.setScaleX(view, scaleFactor);
            ViewCompat.setScaleY(view, scaleFactor);
            ViewCompat.setY(view, -centeredBottom);
        }
    }

    class ColorSelectionAdapter extends RecyclerView.Adapter<ColorSelectionAdapter.ColorViewHolder> {

        /**
         * Position whose tab shows the check mark; restored from preferences and changed only by a
         * tab click.
         */
        int selectedIndex;

        public ColorSelectionAdapter() {
            selectedIndex = AppPreferences.getInstance().getColorSelectionIndex();
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {

            Log.d("color", "onBindViewHolder: " + position);

            int resource = ThemeResources.primaryColorIds[position];

            // The cast requires the tab layout's background to be a GradientDrawable; any other
            // drawable throws ClassCastException.
            GradientDrawable background = (GradientDrawable) holder.colorView.getBackground();
            int backgroundColor = androidx.core.content.ContextCompat.getColor(ColorSelectionActivity.this, resource);
            background.setColor(backgroundColor);

            holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

            holder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the tab that is already selected changes nothing and commits
                    // nothing.
                    if(position == selectedIndex){
                        return;
                    }

                    // Set before notifyDataSetChanged so the rebind moves the check mark to this
                    // position.
                    selectedIndex = position;
                    final ATEActivity activity = getActivity();
                    Config colors = com.afollestad.appthemeengine.ATE.config(activity, activity.getATEKey());
                    colors.primaryColor(androidx.core.content.ContextCompat.getColor(ColorSelectionActivity.this, ThemeResources.primaryColorIds[position]));
                    // accentColorIds is read by the same position, so it must be at least as long as
                    // primaryColorIds.
                    colors.accentColor(androidx.core.content.ContextCompat.getColor(ColorSelectionActivity.this, ThemeResources.accentColorIds[position]));
                    // Same light-or-dark test as updateColors, applied to the newly chosen color.
                    int textColor = Util.isColorLight(androidx.core.content.ContextCompat.getColor(ColorSelectionActivity.this, ThemeResources.primaryColorIds[position])) ? Color.BLACK : Color.WHITE;
                    colors.toolbarTextColor(textColor);
                    // Committed before ATE.apply and updateColors, since both read the stored
                    // primary color.
                    colors.commit();
                    // Saved so the adapter constructor restores this selection the next time the
                    // screen opens.
                    AppPreferences.getInstance().setColorSelectionIndex(position);
                    com.afollestad.appthemeengine.ATE.apply(ColorSelectionActivity.this, getATEKey());

                    updateColors();
                    // The check mark moves to the new color.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from primaryColorIds alone, so every other per-position array must
            // match its length.
            return ThemeResources.primaryColorIds.length;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds each item view to itself.
            return new ColorViewHolder(LayoutInflater.from(ColorSelectionActivity.this).inflate(R.layout.color_tab_layout, parent, false));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            TextView colorView;
            MaterialIconView checkIcon;

            public ColorViewHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused on every bind.
                colorView = (TextView) itemView.findViewById(R.id.color_tab_view);
                checkIcon = (MaterialIconView) itemView.findViewById(R.id.color_tab_icon);
            }
        }

        /**
         * Gives the click listener the outer activity typed as an ATEActivity, which the theme
         * engine's config call takes.
         */
        final ColorSelectionActivity getActivity() {
            return ColorSelectionActivity.this;
        }
    }
}
