/*
 * Turns the favourite song ids from the database manager into a one-column cursor and lets
 * SmartPlaylists.buildIdCursor read the ids from its column 0. SongLoader then converts the
 * resulting rows to songs.
 */
package com.elremex.musicplayer.media;

import android.database.MatrixCursor;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.models.Song;

import java.util.List;

/**
 * The favourites list.
 */
public class AllSongsLoader {
    /**
     * The favourite songs in the order they were stored.
     */
    public static List<Song> load() {
        MatrixCursor favorites = new MatrixCursor(new String[]{"songid"});
        for (FavoriteSong favoriteSong : DoodleSQliteManager.getInstance().getFavoriteSongs()) {
            favorites.addRow(new Object[]{favoriteSong.getSongId()});
        }
        return SongLoader.cursorToSongs(SmartPlaylists.buildIdCursor(MusicPlayerApp.appContext, favorites, 0));
    }
}
