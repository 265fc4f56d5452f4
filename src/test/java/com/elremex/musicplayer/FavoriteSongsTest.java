package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSongsTest {

    @Before
    public void newDatabase() throws Exception {
        // The manager is a process singleton; each test has a new application and database.
        Field instance = DoodleSQliteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void addedOnceFoundAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        DoodleSQliteManager db = DoodleSQliteManager.getInstance();
        Song song = new Song();
        song.id = 42;
        song.title = "Song";

        db.insertFavoriteSong(app, song);
        db.insertFavoriteSong(app, song);
        // the array path has no check of its own: the UNIQUE song_id keeps 42 once
        db.insertFavoriteSong(app, new long[]{42, 43});
        assertEquals(2, db.getFavoriteSongs().size());

        FavoriteSong favorite = db.queryFavoriteSong(42);
        assertNotNull(favorite);
        assertEquals(42, favorite.getSongId());

        db.deleteFavoriteSong(app, song, favorite);
        assertNull(db.queryFavoriteSong(42));
        assertEquals(43, db.getFavoriteSongs().get(0).getSongId());
    }
}
