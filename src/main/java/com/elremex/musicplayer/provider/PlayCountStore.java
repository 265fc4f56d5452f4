/*
 * Keeps a play count per song id in its own SQLite database, behind one shared helper.
 * increasePlayCount() upserts a row on each play. queryTopTracks() reads song ids ordered by
 * count, and removeItem() and clear() delete rows. The database opens lazily, so the first call
 * may create the file and run onCreate.
 */
package com.elremex.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Play counts per song, for the top-tracks list.
 */
public class PlayCountStore extends SQLiteOpenHelper {
    private static final String TABLE = "playcount";
    private static final String SONG_ID = "songid";
    private static final String PLAY_COUNT = "playcount";
    /**
     * Built once from the application context, so the shared helper holds no activity.
     */
    private static PlayCountStore instance;

    private PlayCountStore(Context context) {
        // Version 1 with an empty onUpgrade, so the table only ever comes from onCreate.
        super(context, "playcount.db", null, 1);
    }

    public static synchronized PlayCountStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlayCountStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The song id as INTEGER PRIMARY KEY allows at most one row per song, and the upsert below
        // relies on that conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                + PLAY_COUNT + " INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called on play: adds one to the song's count, starting at 1.
     */
    public void increasePlayCount(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        // The update and the insert commit together or not at all.
        db.beginTransaction();
        try {
            // Update-then-insert-ignore. For a known song the UPDATE adds one and the insert then
            // hits the primary key and is skipped, so 3 becomes 4. For a new song the UPDATE
            // matches nothing and the insert creates the row with 1.
            db.execSQL("UPDATE " + TABLE + " SET " + PLAY_COUNT + "=" + PLAY_COUNT + "+1 WHERE " + SONG_ID + "=?",
                    new Object[]{songId});
            ContentValues values = new ContentValues(2);
            values.put(SONG_ID, songId);
            values.put(PLAY_COUNT, 1);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Most played first, at most limit rows. The caller closes the cursor.
     */
    public Cursor queryTopTracks(int limit) {
        // Returns only song ids, and limit becomes the SQL LIMIT clause. Songs with equal counts
        // come back in no defined order.
        return getReadableDatabase().query(TABLE, new String[]{SONG_ID}, null, null, null, null,
                PLAY_COUNT + " DESC", String.valueOf(limit));
    }

    public void removeItem(long songId) {
        getWritableDatabase().delete(TABLE, SONG_ID + "=?", new String[]{String.valueOf(songId)});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
