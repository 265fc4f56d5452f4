/*
 * Lists playlists for the UI and renames or deletes MediaStore playlists by id. load builds one
 * list: the SpecialPlaylist entries when asked for, then one entry per MediaStore playlist, each
 * with its track count.
 */
package com.elremex.musicplayer.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.prefs.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {
    /**
     * With withSpecial the four built-in lists come first, in SpecialPlaylist order, then the
     * MediaStore playlists by name.
     */
    public static List<Playlist> load(Context context, boolean withSpecial) {
        List<Playlist> playlists = new ArrayList<>();

        if (withSpecial) {
            for (MusicUtils.SpecialPlaylist special : MusicUtils.SpecialPlaylist.values()) {
                // Built-in entries get -1, the not-counted song count.
                playlists.add(new Playlist(special.id, context.getString(special.titleRes), -1));
            }
        }

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null,
                null,
                MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                // Counting runs once per playlist, so load costs one extra query for each stored
                // playlist.
                playlists.add(new Playlist(id, cursor.getString(1), MusicUtils.getPlaylistTrackCount(context, id)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();

        return playlists;
    }

    public static void deletePlaylist(Context context, long playlistId) {
        // Deletes by _ID; the returned count of removed rows is ignored.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
    }

    public static void renamePlaylist(Context context, long playlistId, String name) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Only the NAME column changes. A name already used by another playlist is not checked,
        // and an unknown id updates no row.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
    }
}
