/*
 * Loads the songs added after the last-added cutoff, newest first, through SongLoader's shared
 * query.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppPreferences;

import java.util.List;

/**
 * The last-added list.
 */
public class GenreLoader {
    /**
     * Songs added after the last-added cutoff, newest first. The cutoff is kept in milliseconds,
     * DATE_ADDED in seconds.
     */
    public static List<Song> load(Context context) {
        // Integer division drops the milliseconds, e.g. 90,500 ms becomes 90 s; with the strict >
        // a song added at second 90 is left out.
        long cutoff = AppPreferences.getInstance().getLastAddedCutoff() / 1000;
        return SongLoader.cursorToSongs(SongLoader.queryAudioSorted(context,
                MediaStore.Audio.Media.DATE_ADDED + ">?",
                new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
