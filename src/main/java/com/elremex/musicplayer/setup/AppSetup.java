/*
 * Runs the application's start-up steps in a fixed order: ad pool, interstitial ads, then the
 * equalizer binding. The binding completes asynchronously, so the service handle is still null
 * when init returns.
 */
package com.elremex.musicplayer.setup;

import android.app.Application;

import com.elremex.musicplayer.InterstitialAdManager;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.PlayerController;

/**
 * Start-up work of the application: fills the ad pool, starts the interstitial ads and binds the
 * equalizer service.
 */
public class AppSetup {

    public static void init(Application app) {
        AdPool.init(app);
        InterstitialAdManager.init(app);
        PlayerController.bind(app);
    }
}
