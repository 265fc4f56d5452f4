package com.elremex.musicplayer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment, and the pages it opens (privacy, licenses) on the back stack, in
 * R.id.fragment_container. Each fragment sets the action bar title.
 */
public class SettingsActivity extends VolumeControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves a page for the settings, or the settings for the caller.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
