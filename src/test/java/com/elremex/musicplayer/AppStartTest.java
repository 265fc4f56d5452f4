/*
 * Checks in one test what MusicPlayerApp's start sets up: the singleton and app context, theme
 * defaults under the app tag, the image loader, the ad pool and the volume receiver. Next it
 * commits a different primary colour and calls onCreate again to show that the defaults are not
 * rewritten. That second start must come last, after every first-start check, because it changes
 * the stored theme.
 */
package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.NoOpAdPool;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric builds MusicPlayerApp from the manifest and runs its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStarts() {
        MusicPlayerApp app = (MusicPlayerApp) RuntimeEnvironment.getApplication();
        assertSame(app, MusicPlayerApp.getInstance());
        assertNotNull(MusicPlayerApp.appContext);

        // theme defaults under the app's key: the first swatch
        String key = AppInfo.getAppTag();
        // isConfigured reports whether values have been committed under this key.
        assertTrue(ATE.config(app, key).isConfigured());
        // The expected colours are resolved from the first entries of the theme resource arrays
        // through the app's own resources.
        assertEquals(ContextCompat.getColor(app, ThemeResources.primaryColorIds[0]), Config.primaryColor(app, key));
        assertEquals(ContextCompat.getColor(app, ThemeResources.accentColorIds[0]), Config.accentColor(app, key));

        assertTrue(ImageLoader.getInstance().isInited());
        // AppSetup filled the ad pool
        assertFalse(AdPool.getInstance() instanceof NoOpAdPool);

        // the volume receiver is registered for volume changes
        assertNotNull(app.volumeReceiver);
        boolean registered = false;
        // Scans every receiver registered on the shadow application. A match needs the same
        // receiver instance, compared by identity, and a filter carrying the volume action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == app.volumeReceiver
                    && wrapper.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION")) {
                registered = true;
            }
        }
        assertTrue(registered);

        // a later start leaves a chosen colour alone: the defaults are written only once
        ATE.config(app, key).primaryColor(Color.RED).commit();
        // Calling onCreate directly reruns the start-up code on the same application object, over
        // the settings already committed.
        app.onCreate();
        assertEquals(Color.RED, Config.primaryColor(app, key));
    }
}
