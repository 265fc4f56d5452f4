/*
 * Loads one artist's songs through SongLoader's shared query and conversion, selecting on
 * ARTIST_ID and sorting by the artist-song order read from AppPreferences at each call.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppPreferences;

import java.util.ArrayList;

public class SongRepository {
    /**
     * The artist's songs in the artist song sort order.
     */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        return SongLoader.cursorToSongs(SongLoader.queryAudioSorted(context,
                MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)},
                AppPreferences.getInstance().getArtistSongSortOrder()));
    }
}
