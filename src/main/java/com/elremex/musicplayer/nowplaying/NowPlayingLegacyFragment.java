/*
 * Shows play and pause as two static white icons of size 24 and swaps them by player state; create
 * picks this variant below Ice Cream Sandwich. A click sets skipPageSync and toggles the player
 * 200 ms later on the base class handler. updatePlayPauseIcon, called from refreshUi, picks the
 * icon and attaches the click listener each time.
 */
package com.elremex.musicplayer.nowplaying;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconUtils;

public class NowPlayingLegacyFragment extends NowPlayingFragment {

    Drawable playDrawable;
    Drawable pauseDrawable;

    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This stops the refreshUi that follows the toggle from resyncing the pager once.
            skipPageSync = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 200);
        }
    };

    @Override
    protected void updatePlayPauseIcon() {
        if (playPauseButton != null) {
            // The icon follows the player's state at refresh time, so after a click it changes
            // only when the next refreshUi runs.
            if (MusicPlayer.isPlaying()) {
                playPauseButton.setImageDrawable(pauseDrawable);
            } else {
                playPauseButton.setImageDrawable(playDrawable);
            }
        }

        if (playPauseButton != null) {
            // The listener is attached again on every refresh, and each call replaces the previous
            // one.
            playPauseButton.setOnClickListener(playPauseClickListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nowplaying, container, false);

        // Registering needs a MainActivity2 host, and bindViews must run before the base lifecycle
        // methods use the views.
        registerWithActivity();
        bindViews(root);

        // Both icons are built in onCreateView, which runs before the refreshUi in
        // onActivityCreated, so updatePlayPauseIcon has them when it first runs.
        playDrawable = MaterialIconUtils.getDrawable(getContext(), MaterialDrawableBuilder.IconValue.PLAY, 24, Color.WHITE, 1.0f);
        pauseDrawable = MaterialIconUtils.getDrawable(getContext(), MaterialDrawableBuilder.IconValue.PAUSE, 24, Color.WHITE, 1.0f);

        return root;
    }
}
