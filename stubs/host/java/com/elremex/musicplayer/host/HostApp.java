/*
 * The application the host creates (named in robolectric.properties): the host's part is
 * installed first, then MusicPlayerApp's own start runs, so its start-up bind is the one that
 * connects; the services are created after it, as on a device.
 */
package com.elremex.musicplayer.host;

import com.elremex.musicplayer.EqualizerService;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.MusicService;

public class HostApp extends MusicPlayerApp {
    @Override
    public void onCreate() {
        Host.install(this, MusicService.class, EqualizerService.class);
        super.onCreate();
        Host.createServices();
    }
}
