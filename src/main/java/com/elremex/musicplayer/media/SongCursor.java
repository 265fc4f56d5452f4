/*
 * Builds the queue cursor once, in the constructor. queryQueue looks up every queued id in one
 * MediaStore query, then lays the rows out again in queue order in a MatrixCursor that the wrapper
 * serves.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.elremex.musicplayer.MusicPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The songs of the play queue in queue order, columns _ID, TITLE, ARTIST, ARTIST_ID, ALBUM,
 * TRACK, DURATION, ALBUM_ID, DATA as SongQuery reads them: one row per queue entry, so a song
 * queued twice shows twice.
 */
public class SongCursor extends CursorWrapper {
    /**
     * Shared by the store query and every MatrixCursor built here, so all of them have the same
     * columns in the same order.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA
    };

    public SongCursor(Context context) {
        super(queryQueue(context));
    }

    private static Cursor queryQueue(Context context) {
        long[] queue = MusicPlayer.getQueue(false);
        // An empty queue, like a null query result below, gives an empty cursor with the same
        // columns, so readers need no special case.
        if (queue.length == 0) {
            return new MatrixCursor(PROJECTION);
        }

        String[] args = new String[queue.length];
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        // One placeholder per queue entry: a queue of 5, 9, 5 gives "_ID IN (?,?,?)" with args 5,
        // 9, 5.
        for (int i = 0; i < queue.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(queue[i]);
        }
        where.append(")");

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, where.toString(), args, null);
        if (cursor == null) {
            return new MatrixCursor(PROJECTION);
        }
        // IN does not keep the listed order nor repeat a row: each queue entry takes its song's row.
        Map<Long, Object[]> rows = new HashMap<>();
        while (cursor.moveToNext()) {
            Object[] row = new Object[PROJECTION.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            // Keyed by id, so each stored song is read once however many queue entries it has.
            rows.put(cursor.getLong(0), row);
        }
        cursor.close();
        MatrixCursor entries = new MatrixCursor(PROJECTION);
        // For the queue 5, 9, 5 this adds the rows of 5, 9 and 5 again. An id absent from the
        // store is skipped, so row positions can drift from queue positions.
        for (long id : queue) {
            if (rows.containsKey(id)) {
                entries.addRow(rows.get(id));
            }
        }
        return entries;
    }
}
