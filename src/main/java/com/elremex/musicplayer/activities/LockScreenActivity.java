package com.elremex.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.prefs.BlurUtils;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.CustomTimeView;
import com.elremex.musicplayer.widgets.LockScreenUnderView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Lock-screen activity that shows over the keyguard, binds to the playback service and mirrors the
 * current track's title, artist, play state and blurred album art. It finishes when message 1000
 * reaches the handler, which onCreate hands to the under view.
 */
public class LockScreenActivity extends AppCompatActivity
        implements ServiceConnection, PlaybackCallbacks, View.OnClickListener {

    private static final String TAG = LockScreenActivity.class.getSimpleName();

    /**
     * Token returned by bindToService in onCreate; it is non-null while bound and is cleared in
     * onDestroy, so unbinding happens at most once.
     */
    private MusicPlayer.ServiceToken playbackHandle;

    /**
     * Both colors start white and are overwritten by palette results; when a later bitmap yields
     * no dominant swatch, the color from the previous art stays in place.
     */
    private int controlColor = Color.WHITE;
    private int slideTextColor = Color.WHITE;

    private MaterialIconView nextView;
    private MaterialIconView playPauseView;
    private MaterialIconView prevView;
    private TextView slideTextView;
    private TextView titleView;
    private TextView artistView;
    private CustomTimeView timeView;

    private ImageView albumArtView;
    private LockScreenUnderView underView;
    private View moveView;

    /**
     * Screen size in pixels, read once in onCreate; it is the decode target for album art and is
     * also given to the under view.
     */
    private int screenWidth;
    private int screenHeight;

    private ActionReceiver receiver;

    /**
     * Only what == 1000 is acted on, and it finishes the activity; any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    finish();
                }
            }
        }
    };

    /**
     * Samples two regions of the art with separate asynchronous palettes: one colors the controls,
     * the other the slide hint. For a 300x300 bitmap, the control region is (100,100)-(200,150)
     * and the slide region is (100,240)-(200,300).
     */
    private void updateColorsFromArt(Bitmap bitmap) {
        if (bitmap != null) {
            androidx.palette.graphics.Palette.Builder paletteBuilder = new androidx.palette.graphics.Palette.Builder(bitmap);
            paletteBuilder.setRegion(bitmap.getWidth() / 3, bitmap.getHeight() / 3,
                    bitmap.getWidth() * 2 / 3, bitmap.getHeight() / 2);
            // Palette generation runs off the main thread and delivers onGenerated back on it, so
            // the view updates in the callback touch views on the UI thread.
            paletteBuilder.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(androidx.palette.graphics.Palette palette) {
                    androidx.palette.graphics.Palette.Swatch swatch = palette.getDominantSwatch();
                    if (swatch != null) {
                        controlColor = swatch.getTitleTextColor();
                    }
                    applyControlColors();
                }
            });
            androidx.palette.graphics.Palette.Builder paletteBuilderSlide = new androidx.palette.graphics.Palette.Builder(bitmap);
            paletteBuilderSlide.setRegion(bitmap.getWidth() / 3, bitmap.getHeight() * 4 / 5,
                    bitmap.getWidth() * 2 / 3, bitmap.getHeight());
            paletteBuilderSlide.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(androidx.palette.graphics.Palette palette) {
                    androidx.palette.graphics.Palette.Swatch swatch = palette.getDominantSwatch();
                    if (swatch != null) {
                        slideTextColor = swatch.getTitleTextColor();
                    }
                    applySlideTextColor();
                }
            });
        } else {
            // A null bitmap resets both colors to white and applies them at once, with no palette
            // step.
            controlColor = Color.WHITE;
            slideTextColor = Color.WHITE;
            applyControlColors();
            applySlideTextColor();
        }
    }

    /**
     * Applies the control color to the three buttons, the title, the artist and the clock; the
     * slide text is colored separately in applySlideTextColor.
     */
    private void applyControlColors() {
        playPauseView.setColor(controlColor);
        prevView.setColor(controlColor);
        nextView.setColor(controlColor);
        titleView.setTextColor(controlColor);
        artistView.setTextColor(controlColor);
        timeView.setTextColor(controlColor);
    }

    private void applySlideTextColor() {
        slideTextView.setTextColor(slideTextColor);
    }

    /**
     * Blurs the art on a background thread, then swaps the result into the art view on the main
     * thread.
     */
    private class BlurTask extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... params) {
            Drawable drawableBlur = null;
            try {
                // Any exception from BlurUtils leaves the result null, and onPostExecute then
                // keeps whatever image is already shown.
                drawableBlur = BlurUtils.blur(params[0], LockScreenActivity.this, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawableBlur;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                Drawable current = albumArtView.getDrawable();
                if (current != null) {
                    // A finished cross-fade is replaced by its end image, so transitions never nest.
                    if (current instanceof TransitionDrawable) {
                        current = ((TransitionDrawable) current).getDrawable(1);
                    }
                    // Cross-fades from the image currently shown to the new blur over 400 ms.
                    TransitionDrawable drawable = new TransitionDrawable(
                            new Drawable[]{current, result});
                    albumArtView.setImageDrawable(drawable);
                    drawable.startTransition(400);
                } else {
                    // The first blur has nothing to fade from, so it is set directly.
                    albumArtView.setImageDrawable(result);
                }
            }
        }
    }

    /**
     * Refreshes the play/pause icon, title and artist from MusicPlayer, then loads the current
     * album's art asynchronously. The success and failure paths both feed a bitmap into the same
     * blur and color steps.
     */
    private void loadAlbumArt() {
        if (MusicPlayer.isPlaying()) {
            playPauseView.setIcon(MaterialDrawableBuilder.IconValue.PAUSE_STATUSBAR);
        } else {
            playPauseView.setIcon(MaterialDrawableBuilder.IconValue.PLAY_STATUSBAR);
        }
        titleView.setText(MusicPlayer.getTrackName());
        artistView.setText(MusicPlayer.getArtistName());


        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        String uri = MusicUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId())
                .toString();
        // NonViewAware decodes to the screen size with crop scaling without attaching to a view,
        // so the bitmap reaches this activity only through the listener below.
        NonViewAware imageAware =
                new NonViewAware(new com.nostra13.universalimageloader.core.assist.ImageSize(screenWidth, screenHeight),
                        ViewScaleType.CROP);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // In-memory caching is on or off according to MusicUtils.isIceCreamSandwichOrLater.
        optionsBuilder.cacheInMemory(
                MusicUtils.isIceCreamSandwichOrLater());

        imageLoader.displayImage(uri,
                imageAware,
                optionsBuilder
                        .build(),
                new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(
                            String imageUri, View view, Bitmap loadedImage) {
                        Log.d(TAG, "onLoadingComplete: " + imageUri);
                        // The blur and the palette work start together on the same bitmap and
                        // finish independently.
                        TaskExecutor.execute(new BlurTask(), new Bitmap[]{loadedImage});
                        updateColorsFromArt(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // When the album art can't be loaded, a fixed drawable URI is loaded
                        // synchronously, so the blur and colors are still derived. If this also
                        // gives null, updateColorsFromArt falls back to white.
                        Bitmap fallback = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(
                                "drawable://2131230926");
                        TaskExecutor.execute(new BlurTask(), new Bitmap[]{fallback});
                        updateColorsFromArt(fallback);
                    }
                }

        );
    }

    /**
     * Empty callbacks; the refresh and playlistchanged broadcasts are routed to these and have no
     * visible effect.
     */
    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayPaused() {
        // Does a full refresh of the text, icon, art and colors; it runs on metachanged broadcasts
        // and once the service connects.
        Log.e(TAG, "onMetaChanged: ");
        loadAlbumArt();
    }

    @Override
    public void onTrackChanged() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onQueueUpdated() {

    }

    @Override
    public void onClick(View v) {
        // Only sends the command to MusicPlayer. Icons and text change only when a broadcast
        // arrives or onPlayPaused runs.
        switch (v.getId()) {
            case R.id.play_pause:
                MusicPlayer.playOrPause();
                break;
            case R.id.prev:
                MusicPlayer.previous();
                break;
            case R.id.next:
                MusicPlayer.next();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // These window flags let the activity appear above the lock screen and ask the keyguard to
        // dismiss.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Portrait is forced on every API level except 26, where the orientation request is
        // skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The under view receives the move view, the handler and the screen size here, before any
        // user interaction.
        underView = (LockScreenUnderView) findViewById(R.id.under_view);
        moveView = findViewById(R.id.move_view);
        underView.setMoveView(moveView);
        underView.setMainHandler(handler);
        underView.setScreenSize(screenWidth, screenHeight);
        albumArtView = (ImageView) findViewById(R.id.albumartblur);
        titleView = (TextView) findViewById(R.id.song_title);
        artistView = (TextView) findViewById(R.id.song_artist);
        playPauseView = (MaterialIconView) findViewById(R.id.play_pause);
        prevView = (MaterialIconView) findViewById(R.id.prev);
        nextView = (MaterialIconView) findViewById(R.id.next);
        slideTextView = (TextView) findViewById(R.id.slide_text);
        playPauseView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        timeView = (CustomTimeView) findViewById(R.id.system_time);
        // Created once, but registered only between onStart and onStop.
        receiver = new ActionReceiver(this);
        // Binding completes asynchronously; the UI is first filled in onServiceConnected, because
        // loadAlbumArt reads state from the service.
        playbackHandle = MusicPlayer.bindToService(this, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // The null check together with the reset prevents a second unbind if onDestroy runs again.
        if (playbackHandle != null) {
            MusicPlayer.unbindFromService(playbackHandle);
            playbackHandle = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed, so neither closes the lock screen; every other key goes to
        // the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicPlayer.onServiceConnected();
        // Reuses the metachanged path so that the first screen fill matches later track updates.
        onPlayPaused();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicPlayer.onServiceDisconnected();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The five player actions this screen reacts to; ActionReceiver dispatches on the same
        // strings.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(
                "com.elremex.musicplayer.playstatechanged");
        intentFilter.addAction(
                "com.elremex.musicplayer.metachanged");
        intentFilter.addAction(
                "com.elremex.musicplayer.refresh");
        intentFilter.addAction(
                "com.elremex.musicplayer.playlistchanged");
        intentFilter.addAction(
                "com.elremex.musicplayer.trackerror");
        registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // unregisterReceiver throws if the receiver isn't registered, so any Throwable is
        // swallowed and onStop always completes.
        try {
            unregisterReceiver(receiver);
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Routes player broadcasts to this activity. metachanged triggers a full refresh, refresh and
     * playlistchanged go to their callbacks, playstatechanged sets the play/pause icon, and
     * trackerror shows a short toast.
     */
    private class ActionReceiver extends BroadcastReceiver {

        /**
         * The receiver calls back into this activity through this reference; when it is null,
         * every broadcast is ignored.
         */
        LockScreenActivity activity;

        public ActionReceiver(LockScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity != null) {
                if (action.equals("com.elremex.musicplayer.metachanged")) {
                    activity.onPlayPaused();
                } else if (action.equals(
                        "com.elremex.musicplayer.playstatechanged")) {
                    // A play-state change updates only the icon; the title, artist and art stay as
                    // they are until metachanged arrives.
                    activity.playPauseView.setIcon(MusicPlayer.isPlaying()
                            ? MaterialDrawableBuilder.IconValue.PAUSE_STATUSBAR
                            : MaterialDrawableBuilder.IconValue.PLAY_STATUSBAR);
                } else if (action.equals("com.elremex.musicplayer.refresh")) {
                    activity.onTrackChanged();
                } else if (action.equals(
                        "com.elremex.musicplayer.playlistchanged")) {
                    activity.onPlayStarted();
                } else if (action.equals(
                        "com.elremex.musicplayer.trackerror")) {
                    // The message comes from string resources; the toast is shown in the
                    // activity's context.
                    String errorMsg = context.getString(
                            R.string.error_playing_track);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
}
