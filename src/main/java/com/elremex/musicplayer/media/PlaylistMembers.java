/*
 * Loads the songs of one media-store playlist in play order, and renumbers the playlist first when
 * its stored rows look inconsistent. loadPlaylistSongs counts every member row, then queries the
 * members filtered to music with non-empty titles and sorted by play order. If the two counts
 * differ, or two neighbouring rows share a play order, rewritePlaylist deletes all members and
 * reinserts the filtered rows numbered from 0, and the members are queried again. Each remaining
 * row becomes a Song. The static fields hold the state of the current call and are shared by every
 * caller.
 */
package com.elremex.musicplayer.media;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMembers {
    /**
     * Static, so overlapping calls to loadPlaylistSongs overwrite one another's context, cursor
     * and id.
     */
    private static Context context;
    private static Cursor playlistCursor;
    private static long playlistId;

    /**
     * Counts the member rows with no filter, which gives 0 when the query returns null; the cursor
     * is closed in finally even if the query throws.
     */
    private static int countPlaylistMembers(Context context, long playlistId) {
        Cursor playlistCursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            playlistCursor =
                    resolver.query(
                            MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                            new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                            null,
                            null,
                            MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

            return playlistCursor != null ? playlistCursor.getCount() : 0;
        } finally {
            if (playlistCursor != null) playlistCursor.close();
        }
    }

    /**
     * Applies the same music and non-empty-title filter that SongLoader uses for preference 0, and
     * sorts by play order. It may return null, and the caller must close the cursor. playlistId is
     * unboxed, so null is not allowed.
     */
    public static final Cursor queryPlaylistMembers(Context context, Long playlistId) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        where.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");

        /* Search the external media on the device */
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{
                        MediaStore.Audio.Playlists.Members._ID,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.TITLE,
                        MediaStore.Audio.Playlists.Members.ARTIST,
                        MediaStore.Audio.Playlists.Members.ALBUM_ID,
                        MediaStore.Audio.Playlists.Members.ARTIST_ID,
                        MediaStore.Audio.Playlists.Members.ALBUM,
                        MediaStore.Audio.Playlists.Members.DURATION,
                        MediaStore.Audio.Playlists.Members.TRACK,
                        MediaStore.Audio.Playlists.Members.DATA,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                /* where =*/
                where.toString(),
                /* where args =*/
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        );

        return cursor;
    }

    /**
     * The batch is one delete of every member followed by one insert for each cursor row, with
     * PLAY_ORDER set to the row's 0-based position. Members the filtered cursor left out, such as
     * non-music or untitled entries, are therefore removed from the playlist.
     */
    private static void rewritePlaylist(Context context, long playlistId, Cursor membersCursor) {
        int audioIdIndex = membersCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(uri).build());

        // An empty cursor adds no inserts, so the batch only deletes and the playlist ends up
        // empty.
        if (membersCursor.moveToFirst() && membersCursor.getCount() > 0) {
            do {
                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(uri)
                                .withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER, membersCursor.getPosition())
                                .withValue(MediaStore.Audio.Playlists.Members.AUDIO_ID, membersCursor.getLong(audioIdIndex));

                // Allows the provider to yield after every 100th insert (positions 99, 199 and so
                // on), so a long playlist does not hold one transaction throughout.
                if (((membersCursor.getPosition() + 1) % 100) == 0) {
                    builder.withYieldAllowed(true);
                }
                ops.add(builder.build());
            } while (membersCursor.moveToNext());
        }

        // Batch failures are ignored, and the caller queries again whatever state the playlist is
        // left in.
        try {
            context.getContentResolver().applyBatch(MediaStore.AUTHORITY, ops);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }
    }

    public static List<Song> loadPlaylistSongs(Context context, long id) {
        final List<Song> songs = new ArrayList<>();

        PlaylistMembers.context = context;
        playlistId = id;

        int memberCount = countPlaylistMembers(PlaylistMembers.context, playlistId);
        playlistCursor = queryPlaylistMembers(PlaylistMembers.context, Long.valueOf(playlistId));

        boolean rewrite = false;
        if (playlistCursor != null) {

            // A count mismatch means some members failed the filter, so the rewrite drops them.
            if (playlistCursor.getCount() != memberCount) rewrite = true;

            if (!rewrite) {
                // Because rows arrive sorted by play order, comparing each row with the previous
                // one finds any repeat. For orders 0, 1, 1, 2 the third row matches i = 1 and
                // forces a rewrite; i starts at -1, so a first row with play order -1 also forces
                // one.
                int i = -1, j;
                if (playlistCursor.moveToFirst()) {
                    int col = playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                    do {
                        // A repeated play order means the playlist has to be renumbered
                        if ((j = playlistCursor.getInt(col)) == i) {
                            rewrite = true;
                            break;
                        }
                        i = j;
                    } while (playlistCursor.moveToNext());
                }
            }

            if (rewrite) {
                // rewritePlaylist starts again from moveToFirst, so where the duplicate check left
                // the cursor does not matter.
                rewritePlaylist(PlaylistMembers.context, playlistId, playlistCursor);
                playlistCursor.close();
                // Queries again so that the loop below reads the renumbered rows rather than the
                // stale ones.
                playlistCursor = queryPlaylistMembers(PlaylistMembers.context, Long.valueOf(playlistId));
            }
        }

        if (playlistCursor != null && playlistCursor.moveToFirst()) {
            do {
                long songId = playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                String title = playlistCursor.getString(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE));
                String artist = playlistCursor.getString(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST));
                long albumId = playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                long artistId = playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST_ID));
                String album = playlistCursor.getString(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM));
                // The cast applies before the division, so this is integer division of the media
                // store's millisecond value: 215500 becomes 215 seconds. SongLoader stores the raw
                // value instead.
                int duration = (int) playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DURATION)) / 1000;
                int track = playlistCursor.getInt(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TRACK));
                String data = playlistCursor.getString(playlistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA));

                Song song = new Song(songId, albumId, artistId, title, artist, album, duration, track, data);

                songs.add(song);
            } while (playlistCursor.moveToNext());
        }

        // Closes the cursor and clears the shared static so that the next call starts without a
        // leftover cursor.
        if (playlistCursor != null) {
            playlistCursor.close();
            playlistCursor = null;
        }

        return songs;
    }
}
