package com.elremex.musicplayer.equalizer.preset;

import com.elremex.musicplayer.db.Preset;

public interface PresetListener {
    void onPresetClick(Preset preset);

    void onPresetLongClick(Preset preset);

    void onPresetNew();
}
