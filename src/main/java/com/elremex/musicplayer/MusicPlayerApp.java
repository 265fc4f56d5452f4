/*
 * Application entry point that, on process start, stores itself and its context in static fields,
 * starts the analytics SDKs and the image loader, and runs app setup. It then writes first-run
 * theme defaults for the app's tag and finally registers a receiver for system volume changes.
 * getInstance returns null until onCreate has run.
 */
package com.elremex.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;

import com.elremex.musicplayer.broadcast.VolumeChangeReceiver;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.facebook.FacebookSdk;

public class MusicPlayerApp extends Application {
  private static MusicPlayerApp instance;
  public VolumeChangeReceiver volumeReceiver;
  /**
   * Application context, set in onCreate; null before that.
   */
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
    // Registered on the application context, so it stays registered for as long as the process
    // lives unless something unregisters it.
    this.registerReceiver(volumeReceiver, filter);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before any other step, so code run during the rest of onCreate can already use
    // getInstance and appContext.
    instance = this;
    appContext = getApplicationContext();

    FacebookSdk.sdkInitialize(getApplicationContext());
    com.facebook.appevents.AppEventsLogger.activateApp(this);

    try {
      // Loading AsyncTask by name runs its static initialisation now, on the main thread where
      // onCreate runs; any failure is ignored.
      Class.forName("android.os.AsyncTask");
    } catch (Throwable ignore) {
      // ignored
    }

    // Flurry is set to log and to capture uncaught exceptions before build registers it with the
    // application.
    com.flurry.android.FlurryAgent.Builder config = new com.flurry.android.FlurryAgent.Builder();
    config.withLogEnabled(true);
    config.withCaptureUncaughtExceptions(true);
    config.withLogLevel(2);
    config.build(this, "FLURRY_API_KEY");

    // Uses the default image loader configuration. init has to run before any ImageLoader use, and
    // its logging is turned off afterwards.
    com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageLoaderConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).build();
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().handleSlowNetwork(false);
    com.nostra13.universalimageloader.utils.L.writeDebugLogs(false);
    com.nostra13.universalimageloader.utils.L.writeLogs(false);

    com.elremex.musicplayer.setup.AppSetup.init(this);

    // Theme defaults are written only when the tagged config is not configured yet, so values
    // already set are left alone.
    if (!com.afollestad.appthemeengine.ATE.config(this, com.elremex.musicplayer.prefs.AppInfo.getAppTag()).isConfigured()) {
      com.afollestad.appthemeengine.Config themeConfig;
      // The same tagged config is fetched again to write the defaults: the light theme and the
      // first primary and accent colour ids.
      themeConfig = com.afollestad.appthemeengine.ATE.config(this, com.elremex.musicplayer.prefs.AppInfo.getAppTag());
      themeConfig.activityTheme(R.style.AppThemeLight);
      themeConfig.primaryColorRes(ThemeResources.primaryColorIds[0]);
      themeConfig.accentColorRes(ThemeResources.accentColorIds[0]);
      // Text colour is black when the first light theme colour is light, otherwise white.
      themeConfig.toolbarTextColor(com.afollestad.appthemeengine.util.Util.isColorLight(androidx.core.content.ContextCompat.getColor(this, ThemeResources.primaryColorIds[0])) ?
              Color.BLACK : Color.WHITE);
      // The status bar is coloured, the navigation bar is not, and commit is called once, after
      // every setter.
      themeConfig.coloredNavigationBar(false);
      themeConfig.coloredStatusBar(true);
      themeConfig.commit();
    }
      // Runs whether or not theme defaults were written, as the last step of startup.
      registerVolumeReceiver();
  }
}
