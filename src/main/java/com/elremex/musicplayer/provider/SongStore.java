/*
 * Keeps recently played songs in their own SQLite database, one row per song id holding the last
 * play time. addSongId() upserts with the current time and queryRecentIds() reads ids newest
 * first. removeItem() and clear() delete rows. Nothing here removes old rows by itself, so the
 * table holds one row for every distinct song played.
 */
package com.elremex.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Recently played songs, one row per song with the time it was last played.
 */
public class SongStore extends SQLiteOpenHelper {
    private static final String TABLE = "recenthistory";
    private static final String SONG_ID = "songid";
    private static final String TIME_PLAYED = "timeplayed";
    private static SongStore instance;

    private SongStore(Context context) {
        super(context, "recent.db", null, 1);
    }

    public static synchronized SongStore getInstance(Context context) {
        if (instance == null) {
            instance = new SongStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The song id as primary key is what turns a repeat play into a replace instead of a
        // second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                + TIME_PLAYED + " INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called on play: the song moves to the top of the list.
     */
    public void addSongId(long songId) {
        ContentValues values = new ContentValues(2);
        values.put(SONG_ID, songId);
        values.put(TIME_PLAYED, System.currentTimeMillis());
        // Example: song 7 played at time t1 and again at t2 leaves one row, holding t2, so it
        // sorts first.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Most recent first; limit is an SQL LIMIT value, null for all. The caller closes the cursor.
     */
    public Cursor queryRecentIds(String limit) {
        // Only ids are returned, and the caller resolves them to songs. Ids with equal times come
        // back in no defined order.
        return getReadableDatabase().query(TABLE, new String[]{SONG_ID}, null, null, null, null,
                TIME_PLAYED + " DESC", limit);
    }

    public void removeItem(long songId) {
        // The id is passed as a string argument and matched against the integer key.
        getWritableDatabase().delete(TABLE, SONG_ID + "=?", new String[]{String.valueOf(songId)});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
