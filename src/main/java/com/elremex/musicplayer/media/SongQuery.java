/*
 * Reads every row of a SongCursor into Song objects and then closes it. Columns are read by
 * position in the order id, title, artist, artist id, album, track, duration, album id, data,
 * which differs from SongLoader's order, so the cursor's columns must follow this one.
 */
package com.elremex.musicplayer.media;

import android.content.Context;

import com.elremex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

public class SongQuery {
    /**
     * Static, so overlapping calls share the cursor; it is cleared after each load.
     */
    private static SongCursor songCursor;

    public static List<Song> loadSongs(Context context) {
        List<Song> songs = new ArrayList<>();

        songCursor = new SongCursor(context);

        if (songCursor != null && songCursor.moveToFirst()) {
            do {
                long id = songCursor.getLong(0);
                String title = songCursor.getString(1);
                String artist = songCursor.getString(2);
                long artistId = songCursor.getLong(3);
                String album = songCursor.getString(4);
                int track = songCursor.getInt(5);
                int duration = songCursor.getInt(6);
                long albumId = songCursor.getInt(7);
                String data = songCursor.getString(8);

                Song song = new Song(id, albumId, artistId, title, artist, album, duration, track, data);

                songs.add(song);
            } while (songCursor.moveToNext());
        }

        if (songCursor != null) {
            songCursor.close();
            songCursor = null;
        }

        return songs;
    }
}
