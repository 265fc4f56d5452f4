package com.elremex.musicplayer.activities;

import android.media.AudioManager;
import android.os.Bundle;

/**
 * Its only job is to route the hardware volume keys to the music stream.
 */
public class VolumeControlActivity extends c.a.a.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
