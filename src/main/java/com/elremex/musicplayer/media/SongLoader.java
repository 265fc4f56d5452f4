/*
 * Queries the media store for audio and turns its rows into Song objects, finds songs by file path
 * or by title prefix, and writes title, album and artist tags with jaudiotagger. queryAudio passes
 * through queryAudioWithOrder to queryAudioSorted, which builds the selection from the
 * show-audio-type preference and takes the sort order from the preferences. cursorToSongs and
 * songFromCursor read columns by position and close the cursor. writeTags hands a TagRequest to
 * the background TagWriter, which edits the file and then rescans it before the callback runs.
 */
package com.elremex.musicplayer.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class SongLoader {
    /**
     * Returned by cursorToIds for a null cursor; it has length zero, so callers cannot change what
     * it holds.
     */
    private static final long[] EMPTY_IDS = {};

    /**
     * Always sorts, by the song sort order from preferences.
     */
    public static Cursor queryAudio(Context context, String userWhere, String[] selectionArgs) {
        return queryAudioWithOrder(context, userWhere, selectionArgs, true);
    }

    /**
     * A preference value of 0 keeps only music rows, and any other value keeps every audio row
     * with a non-empty title.
     */
    static Cursor queryAudioSorted(Context context, String userWhere, String[] selectionArgs, String sortOrder) {
        int showAudioType = AppPreferences.getInstance().getShowAudioType();

        String selection;
        if (showAudioType == 0) {
            selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
        } else {
            selection = MediaStore.Audio.Media.TITLE + " != ''";
        }

        // userWhere is appended without parentheses, so an OR inside it binds looser than these
        // ANDs and must be parenthesized by the caller. selectionArgs fills its ? placeholders.
        if (!TextUtils.isEmpty(userWhere)) {
            selection += " AND " + userWhere;
        }

        ContentResolver resolver = context.getContentResolver();
        // cursorToSongs and songFromCursor read by index from this column order: 0 id, 1 title, 2
        // artist, 3 album, 4 duration, 5 track, 6 artist id, 7 album id, 8 data.
        return resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA
                },
                selection,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * When sorted is false, the sort order passed on is null and the row order is left to the
     * provider.
     */
    public static Cursor queryAudioWithOrder(Context context, String userWhere, String[] selectionArgs, boolean sorted) {
        String sortOrder = null;
        if (sorted) {
            AppPreferences prefs = AppPreferences.getInstance();
            sortOrder = prefs.getSongSortOrder();
        }

        return queryAudioSorted(context, userWhere, selectionArgs, sortOrder);
    }

    /**
     * Reads only the first row. If the cursor is null or has no rows, it returns a Song from the
     * no-argument constructor. It closes the cursor in every case.
     */
    public static Song songFromCursor(Cursor cursor) {
        Song song = new Song();
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            String title = cursor.getString(1);
            String artist = cursor.getString(2);
            String album = cursor.getString(3);
            int duration = cursor.getInt(4);
            int track = cursor.getInt(5);
            long artistId = cursor.getInt(6);
            long albumId = cursor.getLong(7);
            String data = cursor.getString(8);

            song = new Song(id, albumId, artistId, title, artist, album, duration, track, data);
        }

        if (cursor != null) cursor.close();

        return song;
    }

    /**
     * Matches the DATA path exactly and does not apply the preference filter; if several rows
     * match, the first by title wins.
     */
    public static Song findSongByPath(String path, Context context) {
        Uri uri;

        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver
                .query(
                        uri,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.TRACK,
                                MediaStore.Audio.Media.ARTIST_ID,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.DATA
                        },
                        MediaStore.Audio.Media.DATA + "=?",
                        new String[]{path},
                        "title ASC"
                );

        // songFromCursor closes the cursor, and gives an empty Song when no row matches.
        return songFromCursor(cursor);
    }

    /**
     * No extra condition is added, so the result holds every row the preference filter lets
     * through, sorted by preference; it is never null.
     */
    public static ArrayList<Song> loadAllSongs(Context context) {
        return cursorToSongs(SongLoader.queryAudio(context, null, null));
    }

    /**
     * The first query finds titles that start with prefix. The second runs only when fewer than n
     * were found, and matches prefix after at least one character ("%_"). Its ids already found
     * are dropped and the rest appended. For example, with n = 5, if the first query gives 2 songs
     * and the second gives 4, one of them a repeat, the result has 5.
     */
    public static List<Song> searchSongs(Context context, String prefix, int n) {
        ArrayList<Song> songs1 =
                cursorToSongs(
                        SongLoader.queryAudio(
                                context,
                                MediaStore.Audio.Media.TITLE + " LIKE ?",
                                new String[]{prefix + "%"}
                        )
                );

        ArrayList<Song> songs2 = null;
        if (songs1.size() < n) {
            songs2 =
                    cursorToSongs(
                            SongLoader.queryAudio(
                                    context,
                                    MediaStore.Audio.Media.TITLE + " LIKE ?",
                                    new String[]{"%_" + prefix + "%"}
                            )
                    );

            if (songs2.size() > 0) {
                Set<Long> ids = new HashSet<Long>();
                for (int i = 0; i < songs1.size(); i++) {
                    Song song = songs1.get(i);
                    ids.add(song.id);
                }
                ArrayList<Song> dupes = new ArrayList<Song>();
                for (int i = 0; i < songs2.size(); i++) {
                    Song song = songs2.get(i);
                    if (ids.contains(song.id)) {
                        dupes.add(song);
                    }
                }
                songs2.removeAll(dupes);

                songs1.addAll(songs2);
            }
        }

        // subList returns a view backed by songs1. n must not be negative, or subList throws.
        return songs1.size() >= n ? songs1.subList(0, n) : songs1;
    }

    /**
     * Edits the tags of one file in the background, then rescans the returned paths from
     * onPostExecute on the main thread, and the callback runs from the scan's completion listener.
     */
    private static class TagWriter extends AsyncTask<TagWriter.TagRequest, Integer, String[]> {
        private Runnable callback;

        public TagWriter(Runnable callback) {
            this.callback = callback;
        }

        private void scanFiles(String[] files) {
            MediaScannerConnection.scanFile(
                    MusicPlayerApp.appContext,
                    files,
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Runs once for each scanned path, from the scanner's listener rather
                            // than from onPostExecute.
                            callback.run();
                        }
                    });
        }

        @Override
        protected void onPostExecute(String[] paths) {
            super.onPostExecute(paths);
            scanFiles(paths);
        }

        @Override
        protected String[] doInBackground(TagRequest... tagRequests) {

            try {
                // Only the first request is handled; any further ones are ignored.
                final TagRequest tagRequest = tagRequests[0];

                try {
                    final AudioFile af = AudioFileIO.read(new File(tagRequest.path));
                    // Gives a tag to edit even when the file has none yet.
                    final Tag tag = af.getTagOrCreateAndSetDefault();

                    if (tagRequest.tags != null) {
                        for (Map.Entry<FieldKey, String> e : tagRequest.tags.entrySet()) {
                            // Each field is set on its own, so one rejected value does not stop
                            // the other fields or the commit.
                            try {
                                tag.setField(e.getKey(), e.getValue());
                            } catch (Exception fieldException) {
                                fieldException.printStackTrace();
                            }
                        }
                    }

                    af.commit();
                } catch (CannotReadException
                        | IOException
                        | CannotWriteException
                        | TagException
                        | ReadOnlyFileException
                        | InvalidAudioFrameException e) {
                    e.printStackTrace();
                }

                // The path is returned even when the read or write failed above, so the rescan and
                // the callback still run; null is returned only when something outside that block
                // throws.
                return new String[]{tagRequest.path};

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public static class TagRequest {
            public final String path;
            public final Map<FieldKey, String> tags;

            /**
             * Private, so only code inside SongLoader, which here means writeTags, builds
             * requests.
             */
            private TagRequest(String path, Map<FieldKey, String> tags) {
                this.path = path;
                this.tags = tags;
            }
        }
    }

    /**
     * A null argument leaves that tag unchanged. If all three are null, no task starts and the
     * callback never runs.
     */
    public static void writeTags(String path,
                                 String title,
                                 String album,
                                 String artist,
                                 Runnable callback) {
        if (title != null || album != null || artist != null) {
            final Map<FieldKey, String> tags = new EnumMap<FieldKey, String>(FieldKey.class);

            if (album != null) {
                tags.put(FieldKey.ALBUM, album);
            }

            if (title != null) {
                tags.put(FieldKey.TITLE, title);
            }

            if (artist != null) {
                tags.put(FieldKey.ARTIST, artist);
            }

            TaskExecutor.execute(
                    new TagWriter(callback),
                    new TagWriter.TagRequest[]{new TagWriter.TagRequest(path, tags)}
            );
        }
    }

    /**
     * Prefers the playlist AUDIO_ID column and falls back to _ID for plain audio cursors, so it
     * works for both. It closes the cursor, and returns ids in cursor order.
     */
    public static final long[] cursorToIds(Cursor cursor) {
        if (cursor == null) {
            return EMPTY_IDS;
        }

        int len = cursor.getCount();
        long[] list = new long[len];
        // The result is unused because an empty cursor gives len 0 and the loop below does not
        // run.
        cursor.moveToFirst();

        int columnIndex = -1;
        try {
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException notSongsColumn) {
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }

        for (int i = 0; i < len; i++) {
            long id = cursor.getLong(columnIndex);
            list[i] = id;
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Returns an empty list for a null or empty cursor and closes any non-null cursor; column
     * positions follow the projection in queryAudioSorted.
     */
    public static ArrayList<Song> cursorToSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<Song>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                int duration = cursor.getInt(4);
                int track = cursor.getInt(5);
                long artistId = cursor.getInt(6);
                long albumId = cursor.getLong(7);
                String data = cursor.getString(8);

                Song song = new Song(id, albumId, artistId, title, artist, album, duration, track, data);
                songs.add(song);

            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();

        return songs;
    }

}
