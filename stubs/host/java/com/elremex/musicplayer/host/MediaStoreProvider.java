/*
 * Stand-in for the device's media store (content://media), which Robolectric does not have.
 * It serves the start and the tests only: audio rows indexed from files (tags read with
 * jaudiotagger), albums and artists derived from them, playlists and their members, in its own
 * SQLite tables.
 */
package com.elremex.musicplayer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 4, PLAYLISTS = 5,
            MEMBERS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        // Only the playlists table itself is matched, so a single playlist's URI (playlists/ID)
        // matches nothing here: query gives null, and update and delete give 0. The device's media
        // store serves such a URI.
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Every file is indexed as music here, with is_ringtone and is_alarm 0. title_key, like
        // album_key and artist_key in the views below, is plain lower case. The device's store
        // sets those flags from where the file lies and builds its keys as collation keys that
        // drop a leading article such as "the", so filters and sorts on them can differ.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " title TEXT, artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER,"
                + " duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER,"
                + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " title_key TEXT GENERATED ALWAYS AS (lower(title)) VIRTUAL)");
        db.execSQL("CREATE TABLE album_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, lower(album) AS album_key, MIN(artist) AS artist,"
                + " CAST(MIN(artist_id) AS INTEGER) AS artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                + " m.audio_id AS audio_id, m.play_order AS play_order, a._data AS _data,"
                + " a.title AS title, a.artist AS artist, a.album AS album,"
                + " a.artist_id AS artist_id, a.album_id AS album_id, a.duration AS duration,"
                + " a.track AS track, a.is_music AS is_music"
                + " FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** Indexes one audio file into the store, as the device's media scanner would. */
    public static Uri scan(android.content.Context context, String path) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        return context.getContentResolver().insert(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table;
        String where = null;
        String id = null;
        switch (MATCHER.match(uri)) {
            case AUDIO: table = "audio"; break;
            case AUDIO_ID: table = "audio"; where = "_id=?"; id = uri.getLastPathSegment(); break;
            case ALBUMS: table = "albums"; break;
            case ARTISTS: table = "artists"; break;
            case PLAYLISTS: table = "playlists"; break;
            case MEMBERS: table = "members"; where = "playlist_id=?"; id = parent(uri); break;
            default: return null;
        }
        Cursor c = db.query(table, projection, and(where, selection), args(id, args), null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                ContentValues row = new ContentValues(values);
                String path = row.getAsString("_data");
                readTags(new File(path), row);
                row.put("album_id", key("album_keys", row.getAsString("album")));
                row.put("artist_id", key("artist_keys", row.getAsString("artist")));
                row.put("date_added", System.currentTimeMillis() / 1000);
                try (Cursor c = db.query("audio", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
                    if (c.moveToFirst()) row.put("_id", c.getLong(0)); // a file scanned again keeps its id
                }
                id = db.insertWithOnConflict("audio", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                Uri itemUri = ContentUris.withAppendedId(uri, id);
                // the host's player answers for this file as a device's decoder would
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(
                        row.getAsInteger("duration") == null ? 0 : row.getAsInteger("duration"), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), itemUri), info);
                notifyChange(uri);
                return itemUri;
            case PLAYLISTS:
                id = db.insert("playlists", null, values);
                notifyChange(uri);
                return ContentUris.withAppendedId(uri, id);
            case MEMBERS:
                ContentValues member = new ContentValues(values);
                member.put("playlist_id", Long.parseLong(parent(uri)));
                id = db.insert("playlist_map", null, member);
                notifyChange(uri);
                return ContentUris.withAppendedId(uri, id);
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String id = uri.getLastPathSegment();
        int n;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID: n = db.update("audio", values, and("_id=?", selection), args(id, args)); break;
            case PLAYLISTS: n = db.update("playlists", values, selection, args); break;
            // Members and the audio table as a whole are not updatable here and give 0, while the
            // device's store updates these too.
            default: return 0;
        }
        notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n;
        switch (MATCHER.match(uri)) {
            case AUDIO: n = db.delete("audio", selection, args); break;
            case PLAYLISTS:
                // a deleted playlist takes its members with it
                db.delete("playlist_map", "playlist_id IN (SELECT _id FROM playlists"
                        + (selection == null ? "" : " WHERE " + selection) + ")", args);
                n = db.delete("playlists", selection, args);
                break;
            case MEMBERS: n = db.delete("playlist_map", and("playlist_id=?", selection), args(parent(uri), args)); break;
            // An item URI such as audio/media/ID deletes nothing here and gives 0, while the
            // device's store deletes that row.
            default: return 0;
        }
        notifyChange(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the device's media store answers each URI's MIME type.
        return null;
    }

    /** The id in external/audio/playlists/ID/members */
    private static String parent(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    private static String[] args(String id, String[] rest) {
        if (id == null) return rest;
        int n = rest == null ? 0 : rest.length;
        String[] all = new String[n + 1];
        all[0] = id;
        if (n > 0) System.arraycopy(rest, 0, all, 1, n);
        return all;
    }

    private static String and(String a, String b) {
        if (a == null) return b;
        if (b == null || b.isEmpty()) return a;
        return a + " AND (" + b + ")";
    }

    private long key(String table, String name) {
        try (Cursor c = db.query(table, new String[]{"_id"}, "name=?", new String[]{name}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db.insert(table, null, v);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static void readTags(File file, ContentValues row) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        try {
            AudioFile audio = AudioFileIO.read(file);
            row.put("duration", (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audio.getTag();
            if (tag != null) {
                put(row, "title", tag.getFirst(FieldKey.TITLE));
                put(row, "artist", tag.getFirst(FieldKey.ARTIST));
                put(row, "album", tag.getFirst(FieldKey.ALBUM));
                put(row, "track", tag.getFirst(FieldKey.TRACK));
                put(row, "year", tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception e) {
            // not an audio file jaudiotagger reads: indexed by its name alone
        }
        if (!row.containsKey("artist")) row.put("artist", "<unknown>");
        if (!row.containsKey("album")) row.put("album", file.getParentFile() == null ? "<unknown>" : file.getParentFile().getName());
    }

    private static void put(ContentValues row, String column, String value) {
        if (value != null && !value.isEmpty()) row.put(column, value);
    }
}
