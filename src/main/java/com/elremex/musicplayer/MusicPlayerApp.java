package com.elremex.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;

import com.elremex.musicplayer.broadcast.VolumeChangeReceiver;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.facebook.j;

public class MusicPlayerApp extends Application {
  private static MusicPlayerApp instance;
  public VolumeChangeReceiver volumeReceiver;
  public static Context appContext;

  /* Singleton */
  public static synchronized MusicPlayerApp getInstance() {
    return instance;
  }

    private void registerVolumeReceiver() {
        // Listens for system volume changes
    volumeReceiver = new VolumeChangeReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.media.VOLUME_CHANGED_ACTION");
    this.registerReceiver(volumeReceiver, filter);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first so getInstance and appContext are available to the setup calls below.
    instance = this;
    appContext = getApplicationContext();

    j.c(getApplicationContext());
    com.facebook.appevents.g.a(this);

    try {
      // Forces the AsyncTask class to load on the main thread early; any failure is ignored.
      Class.forName("android.os.AsyncTask");
    } catch (Throwable ignore) {
      // ignored
    }

    c.b.a.a_2.c_2 config = new c.b.a.a_2.c_2();
    config.b(true);
    config.a(true);
    config.a(2);
    config.a(this, "FLURRY_API_KEY");

    com.nostra13.universalimageloader.core.ImageLoaderConfiguration config_1 = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).build();
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config_1);
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().handleSlowNetwork(false);
    com.nostra13.universalimageloader.utils.L.writeDebugLogs(false);
    com.nostra13.universalimageloader.utils.L.writeLogs(false);

    com.elremex.musicplayer.setup.AppSetup.init(this);

    // Theme defaults are written only when b() on the tagged config returns false, so values
    // already set are left alone.
    if (!c.a.a.a_2.a(MusicPlayerApp.this, com.elremex.musicplayer.prefs.AppInfo.getAppTag()).b()) {
      c.a.a.f tmp;
      tmp = c.a.a.a_2.a(MusicPlayerApp.this, com.elremex.musicplayer.prefs.AppInfo.getAppTag());
      tmp.c(R.style.AppThemeLight);
      tmp.g(ThemeResources.lightThemeIds[0]);
      tmp.b(ThemeResources.darkThemeIds[0]);
      // Text colour is black when the check on the first light theme id holds, otherwise white.
      tmp.e(c.a.a.l.c_2.b(ThemeResources.lightThemeIds[0]) ?
              Color.BLACK : Color.WHITE);
      tmp.a(false);
      tmp.b(true);
      tmp.a();
    }
      // Registered last, after setup and theme defaults are done.
      registerVolumeReceiver();
  }
}
