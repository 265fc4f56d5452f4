/*
 * Reads albums from the MediaStore album table into SongSummary rows. Every query goes through
 * queryAlbums, which fixes six columns and takes the sort order from AppPreferences on each call.
 * The rows then pass through cursorToAlbums, which reads those columns by position. The public
 * methods differ only in the selection and in what they do with the list afterwards.
 */
package com.elremex.musicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums from MediaStore as SongSummary rows: title is the album, artist its artist, songCount
 * its song count.
 */
public class AlbumRepository {

    private static Cursor queryAlbums(Context context, String selection, String[] selectionArgs) {
        // The column order here is the index order cursorToAlbums reads: 0 id, 1 album, 2 artist,
        // 3 artist id, 4 song count, 5 first year.
        return context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ARTIST_ID,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Albums.FIRST_YEAR
                },
                selection,
                selectionArgs,
                AppPreferences.getInstance().getAlbumSortOrder());
    }

    /**
     * Always closes the cursor; a null cursor gives an empty list.
     */
    private static ArrayList<SongSummary> cursorToAlbums(Cursor cursor) {
        ArrayList<SongSummary> albums = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                albums.add(new SongSummary(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4), cursor.getInt(5)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();

        return albums;
    }

    /**
     * The albums tab: every album, less those without a loaded song when only music is shown.
     */
    public static List<SongSummary> getAllAlbums(Context context) {
        List<SongSummary> albums = cursorToAlbums(queryAlbums(context, null, null));
        // The same list object is returned, so the filter takes effect only through changes it
        // makes to that list.
        MediaLibrary.filterAlbums(albums);
        return albums;
    }

    /**
     * Not filtered, unlike getAllAlbums.
     */
    public static ArrayList<SongSummary> getAlbumsForArtist(Context context, long artistId) {
        return cursorToAlbums(queryAlbums(context, MediaStore.Audio.Albums.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)}));
    }

    /**
     * Albums whose name contains query, at most n of them.
     */
    public static List<SongSummary> searchAlbums(Context context, String query, int n) {
        // A % or _ inside query also acts as a LIKE wildcard.
        List<SongSummary> albums = cursorToAlbums(queryAlbums(context, MediaStore.Audio.Albums.ALBUM + " LIKE ?",
                new String[]{"%" + query + "%"}));
        // The limit is applied only after every match is loaded. A longer list is cut to a subList
        // view of its first n items, and a negative n throws IndexOutOfBoundsException.
        return albums.size() > n ? albums.subList(0, n) : albums;
    }
}
