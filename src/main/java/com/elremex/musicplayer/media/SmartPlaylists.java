/*
 * Builds the top-tracks and recent-songs lists as cursors over the audio library. Each source
 * store yields song ids in its own order. buildIdCursor collects those ids, queries the audio
 * library for them and wraps the result in an OrderedCursor so the rows follow the store's order.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elremex.musicplayer.provider.PlayCountStore;
import com.elremex.musicplayer.provider.SongStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmartPlaylists extends SongLoader {
    public static Cursor queryPlaylist(Context context, Source source) {
        if (source == Source.TopTracks)
            return getTopTracks(context);
        else if (source == Source.RecentSongs)
            return getRecentSongs(context);

        // Returned when the source is null.
        return null;
    }

    /**
     * Returns null when the store is null or empty, or when the audio query returns null.
     */
    public static final OrderedCursor buildIdCursor(Context context, Cursor songStore, int idColumn) {
        if (songStore == null || !songStore.moveToFirst())
            return null;

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID);
        where.append(" IN (");
        Set<Long> ids = new HashSet<>();
        List<Long> order = new ArrayList<>();

        // Example: store ids 7, 3, 7, 5 give the clause "_id IN (7,3,5)" and an order of [7, 3,
        // 5]; a repeated id keeps its first place.
        long songId = songStore.getLong(idColumn);
        where.append(songId);
        ids.add(songId);
        order.add(songId);
        while (songStore.moveToNext()) {
            songId = songStore.getLong(idColumn);
            if (ids.contains(songId))
                continue;

            order.add(songId);
            ids.add(songId);
            where.append(",");
            where.append(String.valueOf(songId));
        }
        ids.clear();
        where.append(")");
        // Whatever order the query returns, the OrderedCursor reorders it to match the store, and
        // ids the library lacks simply do not appear.
        Cursor cursor = SongLoader.queryAudioWithOrder(context, where.toString(), null, false);
        if (cursor != null) {
            return new OrderedCursor(cursor, order, MediaStore.Audio.Media._ID, null);
        }

        return null;
    }

    public static final OrderedCursor getRecentSongs(Context context) {
        Cursor songStore = SongStore.getInstance(context)
                .queryRecentIds(null);
        try {
            return buildIdCursor(context, songStore, songStore.getColumnIndex("songid"));
        } finally {
            if (songStore != null) {
                songStore.close();
            }
        }
    }

    public static final OrderedCursor getTopTracks(Context context) {
        Cursor playCountStore = PlayCountStore.getInstance(context)
                .queryTopTracks(99);
        try {
            return buildIdCursor(context, playCountStore, playCountStore.getColumnIndex("songid"));
        } finally {
            if (playCountStore != null) {
                playCountStore.close();
            }
        }
    }

    public enum Source {
        TopTracks,
        RecentSongs
    }
}
