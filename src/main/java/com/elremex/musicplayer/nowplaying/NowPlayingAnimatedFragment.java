/*
 * Draws the play/pause button with a single PlayPauseDrawable tinted from the accent color. A
 * click changes the icon at once and toggles the player 200 ms later through the base class
 * handler. Layout inflation is shared with the base class, which also binds the views.
 */
package com.elremex.musicplayer.nowplaying;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.PlayPauseDrawable;

public class NowPlayingAnimatedFragment extends NowPlayingFragment {

    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();

    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This makes the next refreshUi skip syncPager once, and refreshUi clears the flag
            // again.
            skipPageSync = true;
            playPauseDrawable.showPlay(true);
            playPauseDrawable.showPause(true);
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
            // The icon is tinted with the accent's contrast color, using MULTIPLY mode.
            playPauseDrawable.setColorFilter(MusicUtils.getContrastColor(accentColor), PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(playPauseDrawable);
            if (MusicPlayer.isPlaying()) {
                playPauseDrawable.showPause(false);
            } else {
                playPauseDrawable.showPlay(false);
            }
        }

        if (playPauseButton != null) {
            // The listener is attached again on every refresh, and each call replaces the one set
            // before.
            playPauseButton.setOnClickListener(playPauseClickListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nowplaying, container, false);

        // The host must be a MainActivity2, or the cast in registerWithActivity throws a
        // ClassCastException.
        registerWithActivity();
        bindViews(root);

        return root;
    }
}
