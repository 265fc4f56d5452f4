package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.prefs.PlayerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EqualizerServiceTest {

    @Before
    public void newDatabase() throws Exception {
        // The manager is a process singleton; each test has a new application and database.
        Field instance = DoodleSQliteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void appliesPresetByIdAndClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EqualizerService service = Robolectric.setupService(EqualizerService.class);
        // the host hands the service's binder to bindService
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EqualizerService.class), service.onBind(new Intent(app, EqualizerService.class)));
        PlayerController.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        AudioManagerInterface eq = PlayerController.getService();
        assertNotNull(eq);

        DoodleSQliteManager db = DoodleSQliteManager.getInstance();
        Preset preset = new Preset("Test", 300, -200, 0, 500, -600, 400, 700);
        db.addPreset(preset);
        db.setCurrentPreset(preset);

        // switching the equalizer on starts the service with the current preset's id (the starts
        // recorded by setupService and bindService are dropped first)
        shadowOf(app).clearStartedServices();
        PlayerController.applyPreset(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EqualizerService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);

        // bands (getBandCenter reads a band's level), bass, virtualizer and the preset id
        assertEquals(300, eq.getBandCenter(0));
        assertEquals(-200, eq.getBandCenter(1));
        assertEquals(0, eq.getBandCenter(2));
        assertEquals(500, eq.getBandCenter(3));
        assertEquals(-600, eq.getBandCenter(4));
        assertEquals(700, eq.getAudioSession());
        assertEquals(400, eq.getCurrentIndex());
        assertEquals(preset.getId(), eq.getPosition());

        // -1000 clears the preset; an id selects it again
        eq.seekTo(-1000);
        assertEquals(-1000, eq.getPosition());
        eq.seekTo(preset.getId());
        assertEquals(preset.getId(), eq.getPosition());
    }
}
