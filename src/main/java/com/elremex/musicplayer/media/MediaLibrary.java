/*
 * Keeps an in-memory list of songs read from the media store, together with the sets of album and
 * artist ids that occur in it, and answers lookups by scanning that list. reload runs the load in
 * a background task and then runs the caller's callback in onPostExecute. filterAlbums and
 * filterArtists use the id sets to trim summary lists when the show-audio-type preference is 0.
 * reloadAll and onScanFinished raise all five dirty flags together. startScanner connects a media
 * scanner that scans the external storage root, then calls onScanFinished, which also posts
 * message 0 to the registered handler.
 */
package com.elremex.musicplayer.media;

import android.media.MediaMetadata;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.TaskExecutor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaLibrary {

    private static final String TAG = "MediaLibrary";
    /**
     * reload replaces this list as a whole rather than editing it in place; the lookups still
     * check it for null before scanning.
     */
    public static List<Song> songs = new ArrayList<Song>();
    /**
     * volatile so that the reference swapped in by reload's background thread is seen by the
     * thread that later calls filterAlbums.
     */
    private static volatile Set<Long> albumIds = new HashSet<Long>();
    private static volatile Set<Long> artistIds = new HashSet<Long>();
    /**
     * Receives message 0 from onScanFinished; it is null until setHandler runs and again after
     * clearHandler.
     */
    private static Handler handler;
    /**
     * Assigned by startScanner and used by scanFile and the client callbacks, so scanFile needs
     * startScanner to have run first.
     */
    private static MediaScannerConnection scanner;
    private static MediaScannerConnection.MediaScannerConnectionClient scannerClient;

    /**
     * reloadAll and onScanFinished set these flags to true together; no code in this class sets
     * them back to false.
     */
    public static boolean songsDirty = false;
    public static boolean albumsDirty = false;
    public static boolean artistsDirty = false;
    public static boolean playlistsDirty = false;
    public static boolean foldersDirty = false;

    /**
     * Linear scan in list order that returns the first song with a matching id, or null when no
     * song matches or songs is null.
     */
    public static Song findSongById(long id) {
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song.id == id) {
                    return song;
                }
            }
        }

        return null;
    }

    /**
     * The track number is the id's index in songIds plus 1 and the count is songIds.length, and
     * ids that are not loaded still use up a position. For example, ids {5, 9, 7} where 9 is not
     * loaded give two entries, numbered 1 and 3, each with a count of 3.
     */
    public static List<MediaMetadata> toMediaMetadata(long[] songIds) {
        List<MediaMetadata> list = new ArrayList<MediaMetadata>();
        for (int i = 0; i < songIds.length; i++) {
            Song song = findSongById(songIds[i]);
            if (song != null) {
                MediaMetadata.Builder builder = new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(songIds[i]))
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, song.artist)
                        .putString(MediaMetadata.METADATA_KEY_ALBUM, song.album)
                        .putString(MediaMetadata.METADATA_KEY_TITLE, song.title)
                        .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, i + 1)
                        .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, songIds.length)
                        ;
                list.add(builder.build());
            }
        }

        return list;
    }

    public static void setHandler(Handler handler) {
        MediaLibrary.handler = handler;
    }

    public static void reload(final Runnable callback) {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // loadAllSongs runs synchronously on the background thread, and songs is published
                // before the loop, so for a short time readers can see the new songs with the old
                // id sets.
                songs = SongLoader.loadAllSongs(MusicPlayerApp.appContext);
                // The sets are built apart and then swapped in, so a filter on the main thread
                // sees either the old or the new set, never one half rebuilt.
                Set<Long> albums = new HashSet<Long>();
                Set<Long> artists = new HashSet<Long>();
                for (int i = 0; i < songs.size(); i++) {
                    Song song = songs.get(i);
                    albums.add(song.albumId);
                    artists.add(song.artistId);
                }
                albumIds = albums;
                artistIds = artists;

                return null;
            }

            @Override
            protected void onPostExecute(Void o) {

                if (callback != null) {
                    callback.run();
                }

            }
        };

        TaskExecutor.execute(loader, new Void[0]);
    }

    /**
     * Only a preference value of 0 trims the list; any other value leaves it as it is. Matches are
     * gathered first and removed afterwards, so the list does not change while it is being
     * indexed.
     */
    public static void filterAlbums(List<SongSummary> albums) {
        int state = AppPreferences.getInstance().getShowAudioType();
        if (state == 0) {
            List<SongSummary> remove = new ArrayList<SongSummary>();
            for (int i = 0; i < albums.size(); i++) {
                SongSummary album = albums.get(i);
                // The set comes from the last reload and starts out empty, so before the first
                // reload every album in the list is removed.
                if (!albumIds.contains(album.id)) {
                    remove.add(album);
                }
            }

            albums.removeAll(remove);
        }
    }

    /**
     * Returns a new list in library order, which is empty when nothing matches; it returns null
     * only when songs is null.
     */
    public static List<Song> songsByAlbum(long albumId) {
        if (songs != null) {
            List<Song> albumSongs = new ArrayList<Song>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song.albumId == albumId) {
                    albumSongs.add(song);
                }
            }

            return albumSongs;
        }

        return null;
    }

    private static void scanFile(File f) {
        scanner.scanFile(f.getAbsolutePath(), null);
    }

    /**
     * Marks every view as stale before the asynchronous reload starts, so the flags are already
     * set while the load runs.
     */
    public static void reloadAll(Runnable callback) {
        MediaLibrary.songsDirty = true;
        MediaLibrary.albumsDirty = true;
        MediaLibrary.artistsDirty = true;
        MediaLibrary.playlistsDirty = true;
        MediaLibrary.foldersDirty = true;

        reload(callback);
    }

    public static void filterArtists(List<AlbumSummary> artists) {
        int state = AppPreferences.getInstance().getShowAudioType();
        if (state == 0) {
            List<AlbumSummary> remove = new ArrayList<AlbumSummary>();
            for (int i = 0; i < artists.size(); i++) {
                AlbumSummary artist = artists.get(i);
                // An entry is kept only when its id equals the artistId of some loaded song.
                if (!artistIds.contains(artist.id)) {
                    remove.add(artist);
                }
            }

            artists.removeAll(remove);
        }
    }

    /**
     * Same behavior as songsByAlbum, but it matches on artistId.
     */
    public static List<Song> songsByArtist(long artistId) {
        if (songs != null) {
            List<Song> results = new ArrayList<Song>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song.artistId == artistId) {
                    results.add(song);
                }
            }

            return results;
        }

        return null;
    }

    /**
     * Track numbers are positions in tracks starting at 1, and the track count is tracks.size().
     */
    public static List<MediaMetadata> toMetadataList(List<Song> tracks) {
        // The media id comes from song.id here, while toMediaMetadata uses the requested id, which
        // is equal for any song it finds.
        List<MediaMetadata> results = new ArrayList<MediaMetadata>();
        for (int i = 0; i < tracks.size(); i++) {
            Song song = tracks.get(i);

            MediaMetadata.Builder builder = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(song.id))
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, song.artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, song.album)
                    .putString(MediaMetadata.METADATA_KEY_TITLE, song.title)
                    .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, i + 1)
                    .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, tracks.size());
            results.add(builder.build());
        }

        return results;
    }

    /**
     * Each call builds a new client and connection. connect is asynchronous, so scanning starts in
     * onMediaScannerConnected and not here.
     */
    public static void startScanner() {
        scannerClient =
                new MediaScannerConnection.MediaScannerConnectionClient() {

                    @Override
                    public void onMediaScannerConnected() {
                        Log.e(TAG, "onMediaScannerConnected");
                        try {
                            // A scan that cannot start throws IllegalStateException. The
                            // connection is then dropped, onScanCompleted never runs, and so
                            // onScanFinished is not called.
                            scanFile(Environment.getExternalStorageDirectory());
                        } catch (IllegalStateException ex) {
                            Log.e(TAG, "onMediaScannerConnected: not connected to MediaScannerService");
                            try {
                                scanner.disconnect();
                            } catch (Exception e) {
                                // Do nothing.
                            }
                        }
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e(TAG, "onScanCompleted");
                        try {
                            // Both calls sit in one try block, so if disconnect throws,
                            // onScanFinished is skipped.
                            scanner.disconnect();
                            onScanFinished();
                        } catch (Exception e) {
                            // Do nothing.
                        }
                    }
                };

        scanner = new MediaScannerConnection(MusicPlayerApp.appContext, scannerClient);
        scanner.connect();
    }

    /**
     * Only marks the views stale and notifies the handler; it does not reload songs itself.
     */
    public static void onScanFinished() {
        MediaLibrary.songsDirty = true;
        MediaLibrary.albumsDirty = true;
        MediaLibrary.artistsDirty = true;
        MediaLibrary.playlistsDirty = true;
        MediaLibrary.foldersDirty = true;

        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * After this call, a finished scan still sets the dirty flags but sends no message.
     */
    public static void clearHandler() {
        handler = null;
    }

    static {
        // Filter for names without an extension; created but never kept
        new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return !name.contains(".");
            }
        };
    }
}
