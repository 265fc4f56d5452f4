package com.elremex.musicplayer.equalizer.preset;

public interface ReverbListener {
    void onReverbClick(int index);
}
