package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.db.TempPreset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EqualizerDatabaseTest {

    @Before
    public void newDatabase() throws Exception {
        // The manager is a process singleton; each test has a new application and database.
        Field instance = DoodleSQliteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void seedsNinePresetsAndTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        DoodleSQliteManager db = DoodleSQliteManager.getInstance();

        // newest first: ids 9..1, flat (id 1) last
        ArrayList<Preset> presets = db.getPresets();
        assertEquals(9, presets.size());
        assertEquals(app.getString(R.string.preset_normal), presets.get(0).getTitle());
        assertEquals(9, presets.get(0).getId());
        assertEquals(app.getString(R.string.preset_flat), presets.get(8).getTitle());
        assertEquals(1, presets.get(8).getId());

        Preset classical = db.getPreset(2);
        assertEquals(app.getString(R.string.preset_classical), classical.getTitle());
        assertEquals(1000, classical.getF60());
        assertEquals(600, classical.getF230());
        assertEquals(-400, classical.getF910());
        assertEquals(800, classical.getF3k());
        assertEquals(800, classical.getF14k());

        // the settings row points at flat
        assertEquals(1, db.getDefaultPreset().getId());
        db.setDefaultPreset(classical);
        assertEquals(2, db.getDefaultPreset().getId());
    }

    @Test
    public void newPresetGetsItsIdAndTempPresetIsKept() {
        DoodleSQliteManager db = DoodleSQliteManager.getInstance();

        Preset mine = new Preset("Mine", 300, -200, 0, 500, -600, 400, 700);
        db.addPreset(mine);
        assertEquals(10, mine.getId());
        assertEquals(700, db.getPresetByTitle("Mine").getBass());

        // no temp preset yet: one is made from the default preset (flat)
        TempPreset temp = db.getTempPreset();
        assertEquals(db.getDefaultPreset().getTitle(), temp.getTitle());
        temp.setTitle("Custom");
        temp.setF60(900);
        db.saveTempPreset(temp);
        // the insert follows the delete on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Custom", db.getTempPreset().getTitle());
        assertEquals(900, db.getTempPreset().getF60());
    }
}
