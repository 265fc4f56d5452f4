/*
 * Static lookup tables that callers index with list positions or stored setting values. Reordering
 * or removing entries changes what an already saved index points to.
 */
package com.elremex.musicplayer.prefs;

import android.media.audiofx.PresetReverb;

import com.elremex.musicplayer.R;

/**
 * Fixed tables of resources and values shared by the screens.
 */
public class ThemeResources {

    /**
     * One colour swatch per position: primaryColorIds holds the primary colour and accentColorIds, at
     * the same position, the accent colour. Both arrays have the same length.
     */
    public static final int[] primaryColorIds = {
            R.color.swatch_indigo_light, R.color.swatch_blue_light, R.color.swatch_teal_light,
            R.color.swatch_green_light, R.color.swatch_amber_light, R.color.swatch_orange_light,
            R.color.swatch_red_light, R.color.swatch_pink_light, R.color.swatch_purple_light,
            R.color.swatch_brown_light, R.color.swatch_grey_light
    };

    /**
     * Eleven entries, matched index for index with primaryColorIds. A new swatch goes into both
     * arrays at the same position.
     */
    public static final int[] accentColorIds = {
            R.color.swatch_indigo_dark, R.color.swatch_blue_dark, R.color.swatch_teal_dark,
            R.color.swatch_green_dark, R.color.swatch_amber_dark, R.color.swatch_orange_dark,
            R.color.swatch_red_dark, R.color.swatch_pink_dark, R.color.swatch_purple_dark,
            R.color.swatch_brown_dark, R.color.swatch_grey_dark
    };

    /**
     * Reverb presets, in the order of the names in R.array.reverb_name.
     */
    public static final short[] reverbPresets = {
            PresetReverb.PRESET_NONE, PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE
    };

    /**
     * Labels of the audio-type setting, indexed by its stored value: 0 shows music only, 1 every
     * audio file.
     */
    public static final int[] audioTypeLabelIds = {
            R.string.audio_type_music, R.string.audio_type_all
    };

    /**
     * Stored by ordinal, so the order must not change.
     */
    public enum ViewMode {
        /**
         * LIST is ordinal 0, GRID2 is 1 and GRID3 is 2. New modes belong at the end so saved
         * ordinals keep their meaning.
         */
        LIST, GRID2, GRID3
    }
}
