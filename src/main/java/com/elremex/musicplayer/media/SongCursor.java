package com.elremex.musicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.elremex.musicplayer.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the play queue in queue order, columns _ID, TITLE, ARTIST, ARTIST_ID, ALBUM,
 * TRACK, DURATION, ALBUM_ID, DATA as SongQuery reads them. A song queued twice shows once.
 */
public class SongCursor extends CursorWrapper {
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
        if (queue.length == 0) {
            return new MatrixCursor(PROJECTION);
        }

        List<Long> order = new ArrayList<>();
        String[] args = new String[queue.length];
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < queue.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(queue[i]);
            order.add(queue[i]);
        }
        where.append(")");

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, where.toString(), args, null);
        if (cursor == null) {
            return new MatrixCursor(PROJECTION);
        }
        // IN does not keep the listed order; OrderedCursor puts the rows in queue order.
        return new OrderedCursor(cursor, order, MediaStore.Audio.Media._ID, null);
    }
}
