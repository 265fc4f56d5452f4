/*
 * Loads one album's songs through SongLoader's shared query and conversion, selecting on ALBUM_ID
 * and sorting by the album-song order read from AppPreferences at each call.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppPreferences;

import java.util.ArrayList;

public class AlbumSongLoader {
    /**
     * The album's songs in the album song sort order.
     */
    public static ArrayList<Song> load(Context context, long albumId) {
        return SongLoader.cursorToSongs(SongLoader.queryAudioSorted(context,
                MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)},
                AppPreferences.getInstance().getAlbumSongSortOrder()));
    }
}
