package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

/**
 * The equalizer screen's unsaved settings, kept in a table of their own with the columns of
 * Preset.
 */
@TableInfo(name = "TempPreset")
public class TempPreset extends Preset {

    public TempPreset() {
    }

    /**
     * Copies the title and values; the id is given when the copy is inserted.
     */
    public TempPreset(Preset preset) {
        super(preset.getTitle(), preset.getF60(), preset.getF230(), preset.getF910(), preset.getF3k(), preset.getF14k(), preset.getVr(), preset.getBass());
    }
}
