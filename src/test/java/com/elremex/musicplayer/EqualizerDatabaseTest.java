/*
 * Checks the database manager's seeded presets and default-preset row, the temp preset it builds
 * on demand, favourite-song storage, and the equalizer service applying a stored preset by id.
 * Each test clears the manager's static singleton before it runs, so getInstance opens a new
 * database on that test's application. The tests then read and write only through getInstance and
 * the effects service that PlayerController returns.
 */
package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.elremex.musicplayer.Ui.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.db.TempPreset;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.PlayerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The equalizer database (presets, settings, favourites) and the service applying presets from it. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerDatabaseTest {

    /**
     * Runs before every test. Without this reset, getInstance would hand back a manager opened on
     * an earlier test's application, and rows from that test would leak into this one.
     */
    @Before
    public void newDatabase() throws Exception {
        // The manager is a process singleton; each test has a new application and database.
        Field instance = DoodleSQliteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The owner is null because the field is static. If the field is renamed, getDeclaredField
        // throws and every test fails here.
        instance.set(null, null);
    }

    @Test
    public void seedsNinePresetsAndTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        DoodleSQliteManager db = DoodleSQliteManager.getInstance();

        // newest first: ids 9..1, flat (id 1) last
        ArrayList<Preset> presets = db.getPresets();
        // getPresets orders by id descending, so index 0 is the newest seeded row (id 9) and index
        // 8 is the oldest (id 1).
        assertEquals(9, presets.size());
        assertEquals(app.getString(R.string.preset_normal), presets.get(0).getTitle());
        assertEquals(9, presets.get(0).getId());
        assertEquals(app.getString(R.string.preset_flat), presets.get(8).getTitle());
        assertEquals(1, presets.get(8).getId());

        // getPreset looks a row up by id. Among the seeded rows, id 2 holds the classical levels
        // checked below.
        Preset classical = db.getPreset(2);
        assertEquals(app.getString(R.string.preset_classical), classical.getTitle());
        assertEquals(1000, classical.getF60());
        assertEquals(600, classical.getF230());
        assertEquals(-400, classical.getF910());
        assertEquals(800, classical.getF3k());
        assertEquals(800, classical.getF14k());

        // the settings row points at flat
        assertEquals(1, db.getDefaultPreset().getId());
        // setDefaultPreset rewrites the single settings row, and getDefaultPreset reads that row
        // back.
        db.setDefaultPreset(classical);
        assertEquals(2, db.getDefaultPreset().getId());
    }

    @Test
    public void tempPresetIsMadeFromTheDefaultAndKept() {
        DoodleSQliteManager db = DoodleSQliteManager.getInstance();

        // no temp preset yet: one is made from the default preset (flat)
        TempPreset temp = db.getTempPreset();
        // The title matches the default's, which shows that the temp preset was copied from the
        // default preset.
        assertEquals(db.getDefaultPreset().getTitle(), temp.getTitle());
        temp.setTitle("Custom");
        temp.setF60(900);
        // saveTempPreset deletes the old row before it inserts the new one. Reading before idle()
        // could find no row and build a new copy of flat.
        db.saveTempPreset(temp);
        // the insert follows the delete on the main looper
        idle();
        assertEquals("Custom", db.getTempPreset().getTitle());
        assertEquals(900, db.getTempPreset().getF60());
    }

    @Test
    public void appliesPresetById() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app bound the service at its start
        idle();
        AudioManagerInterface eq = PlayerController.getService();
        assertNotNull(eq);

        DoodleSQliteManager db = DoodleSQliteManager.getInstance();
        // As traced through the asserts below, the five numbers after the title become band levels
        // 0 to 4, the sixth (400) is the virtualizer strength and the seventh (700) is the bass
        // boost strength.
        Preset preset = new Preset("Test", 300, -200, 0, 500, -600, 400, 700);
        db.addPreset(preset);
        // The service later reports this preset's id, so the current preset must be stored before
        // applyPreset runs.
        db.setCurrentPreset(preset);

        // switching the equalizer on starts the service with the current preset's id
        shadowOf(app).clearStartedServices();
        PlayerController.applyPreset(true);
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(EqualizerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent. Host.runStartedServices delivers it, so the
        // levels are checked only after this call.
        Host.runStartedServices(app);

        // bands, bass, virtualizer and the preset id
        assertEquals(300, eq.getBandLevel(0));
        assertEquals(-200, eq.getBandLevel(1));
        assertEquals(0, eq.getBandLevel(2));
        assertEquals(500, eq.getBandLevel(3));
        assertEquals(-600, eq.getBandLevel(4));
        assertEquals(700, eq.getBassBoostStrength());
        assertEquals(400, eq.getVirtualizerStrength());
        assertEquals(preset.getId(), eq.getPresetId());
    }

    @Test
    public void addedOnceFoundAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        DoodleSQliteManager db = DoodleSQliteManager.getInstance();
        Song song = new Song();
        song.id = 42;
        song.title = "Song";

        db.insertFavoriteSong(app, song);
        // The second insert of the same song object adds no row.
        db.insertFavoriteSong(app, song);
        // the array path has no check of its own: the UNIQUE song_id keeps 42 once
        db.insertFavoriteSong(app, new long[]{42, 43});
        // Only ids 42 and 43 remain, although 42 was inserted three times.
        assertEquals(2, db.getFavoriteSongs().size());

        FavoriteSong favorite = db.queryFavoriteSong(42);
        assertNotNull(favorite);
        assertEquals(42, favorite.getSongId());

        db.deleteFavoriteSong(app, song, favorite);
        assertNull(db.queryFavoriteSong(42));
        // With 42 gone, the one row left is 43.
        assertEquals(43, db.getFavoriteSongs().get(0).getSongId());
    }
}
