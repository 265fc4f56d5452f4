/*
 * Reads artists from the MediaStore artist table into AlbumSummary rows. queryArtists fixes four
 * columns and takes the sort order from AppPreferences, and cursorToArtists reads them by position
 * and closes the cursor. The public methods choose the selection and then trim the result or pick
 * from it.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Artists from MediaStore as AlbumSummary rows: name, album count and song count.
 */
public class ArtistStore {

    private static Cursor queryArtists(Context context, String selection, String[] selectionArgs) {
        // Index order for cursorToArtists: 0 id, 1 name, 2 album count, 3 track count.
        return context.getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Artists._ID,
                        MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS
                },
                selection,
                selectionArgs,
                AppPreferences.getInstance().getArtistSortOrder());
    }

    /**
     * Always closes the cursor; a null cursor gives an empty list.
     */
    private static List<AlbumSummary> cursorToArtists(Cursor cursor) {
        List<AlbumSummary> artists = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                artists.add(new AlbumSummary(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();

        return artists;
    }

    /**
     * Every artist, less those without a loaded song when only music is shown.
     */
    public static List<AlbumSummary> getAllArtists(Context context) {
        List<AlbumSummary> artists = cursorToArtists(queryArtists(context, null, null));
        // Filtering shows only through changes made to the returned list.
        MediaLibrary.filterArtists(artists);
        return artists;
    }

    /**
     * An unknown id gives the empty placeholder.
     */
    public static AlbumSummary getArtist(Context context, long artistId) {
        // Selecting on the primary key gives one row or none.
        List<AlbumSummary> artists = cursorToArtists(queryArtists(context, MediaStore.Audio.Artists._ID + "=?",
                new String[]{String.valueOf(artistId)}));
        // An unknown id returns a no-argument AlbumSummary rather than null, so callers need no
        // null check.
        return artists.size() > 0 ? artists.get(0) : new AlbumSummary();
    }

    /**
     * Artists whose name contains query, at most n of them.
     */
    public static List<AlbumSummary> searchArtists(Context context, String query, int n) {
        // The query is wrapped in % signs for a substring match; a % or _ typed by the user also
        // acts as a wildcard.
        List<AlbumSummary> artists = cursorToArtists(queryArtists(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?",
                new String[]{"%" + query + "%"}));
        // All matches are loaded before the first n are kept; an n larger than the count returns
        // the full list.
        return artists.size() > n ? artists.subList(0, n) : artists;
    }
}
