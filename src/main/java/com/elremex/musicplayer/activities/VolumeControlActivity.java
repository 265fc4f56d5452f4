package com.elremex.musicplayer.activities;

import android.media.AudioManager;
import android.os.Bundle;

/**
 * Its only job is to route the hardware volume keys to the music stream.
 */
public class VolumeControlActivity extends com.afollestad.appthemeengine.ATEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    // Every screen reads its colours under the app's tag, so this activity's key is that tag.
    @Override
    public String getATEKey() {
        return com.elremex.musicplayer.prefs.AppInfo.getAppTag();
    }
}
