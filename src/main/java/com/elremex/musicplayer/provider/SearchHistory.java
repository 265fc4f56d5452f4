/*
 * Stores each distinct search string with the time it was last searched, in its own SQLite
 * database behind one shared helper. addSearchString() is the only writer. The trimmed string is
 * the key, so repeating a search refreshes its time instead of adding a row.
 */
package com.elremex.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Past search strings with the time each was last searched.
 */
public class SearchHistory extends SQLiteOpenHelper {
    private static final String TABLE = "searchhistory";
    private static final String SEARCH_STRING = "searchstring";
    private static final String TIME_SEARCHED = "timesearched";
    private static SearchHistory instance;

    private SearchHistory(Context context) {
        super(context, "searchhistory.db", null, 1);
    }

    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A TEXT primary key compares with SQLite's default binary collation, so "Rock" and "rock"
        // are two separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + SEARCH_STRING + " TEXT PRIMARY KEY, "
                + TIME_SEARCHED + " INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A search made again only moves to the top; no query yet (null or blank) records nothing.
     */
    public void addSearchString(String searchString) {
        if (searchString == null || searchString.trim().isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues(2);
        // Trimmed before storing, so "rock " and "rock" share one row.
        values.put(SEARCH_STRING, searchString.trim());
        values.put(TIME_SEARCHED, System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so the stored time becomes
        // now.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
