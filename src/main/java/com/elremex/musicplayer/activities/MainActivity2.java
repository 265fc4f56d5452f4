/*
 * Hosts the music player screen around a bound playback service: onCreate binds through
 * MusicPlayer and keeps the token that onDestroy hands back. Between onStart and onStop, a weakly
 * linked receiver turns seven player broadcasts into this activity's PlaybackCallbacks methods.
 * Each of those methods fans the event out, under a lock, to a list of listeners that other code
 * adds and removes. Resuming and connecting to the service also send an onPlayPaused round to the
 * listeners. Three inner AsyncTasks each swap one layout container for a fresh fragment.
 */
package com.elremex.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.NowPlayingCardFragment;
import com.elremex.musicplayer.fragments.QueueFragment;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.nowplaying.NowPlayingFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity2 extends com.afollestad.appthemeengine.ATEActivity implements ServiceConnection, PlaybackCallbacks {

    private static final String TAG = MainActivity2.class.getSimpleName();

    private MusicPlayer.ServiceToken serviceToken;

    private PlaybackReceiver playbackReceiver;

    /**
     * Guarded by its own monitor: adding, removing and every dispatch synchronize on it, and nulls
     * are never stored.
     */
    private final ArrayList<PlaybackCallbacks> listeners =
            new ArrayList<>();

    /**
     * Removes one occurrence; a null or unknown listener changes nothing.
     */
    public void removeListener(PlaybackCallbacks listener) {
        synchronized (listeners) {
            if (listener != null) listeners.remove(listener);
        }
    }

    /**
     * Each dispatch runs under the lock, so a listener must not add or remove listeners from
     * inside a callback. The lock is reentrant, but changing the list during the for-each throws
     * ConcurrentModificationException.
     */
    @Override
    public void onPlayStarted() {
        synchronized (listeners) {
            for (PlaybackCallbacks listener : listeners) {
                if (listener != null) listener.onPlayStarted();
            }
        }
    }

    /**
     * The activity itself is refused because each dispatch method calls every listener, so this as
     * a listener would call itself without end. The same listener added twice gets each event
     * twice.
     */
    public void addListener(PlaybackCallbacks listener) {
        synchronized (listeners) {
            if (listener == this) {
                throw new UnsupportedOperationException("Override the method, don't add a listener");
            }
            if (listener != null) listeners.add(listener);
        }
    }

    @Override
    public void onPlayPaused() {
        synchronized (listeners) {
            for (PlaybackCallbacks listener : listeners) {
                if (listener != null) listener.onPlayPaused();
            }
        }
    }

    @Override
    public void onTrackChanged() {
        synchronized (listeners) {
            for (PlaybackCallbacks listener : listeners) {
                if (listener != null) listener.onTrackChanged();
            }
        }
    }

    @Override
    public void onStopped() {
        synchronized (listeners) {
            for (PlaybackCallbacks listener : listeners) {
                if (listener != null) listener.onStopped();
            }
        }
    }

    @Override
    public void onQueueUpdated() {
        synchronized (listeners) {
            for (PlaybackCallbacks listener : listeners) {
                if (listener != null) {
                    listener.onQueueUpdated();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The token is kept until onDestroy unbinds with it.
        serviceToken = MusicPlayer.bindToService(this, this);

        // The receiver is created once here, registered in onStart and unregistered in onStop.
        playbackReceiver = new PlaybackReceiver(this);

        // Hardware volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    // Every screen reads its colours under the app's tag, so this activity's key is that tag.
    @Override
    public String getATEKey() {
        return com.elremex.musicplayer.prefs.AppInfo.getAppTag();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Applies the theme stored under this activity's key to the menu, so it has to follow the
        // inflate call.
        com.afollestad.appthemeengine.ATE.applyMenu(MainActivity2.this, getATEKey(), menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The token is cleared after unbinding so it is never passed twice.
        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }
        // Drops the references to listeners once the activity is gone.
        listeners.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends an onPlayPaused round to every listener each time the activity returns to the
        // front.
        onPlayPaused();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // MusicPlayer is told of the connection before listeners get their onPlayPaused round.
        MusicPlayer.onServiceConnected();
        onPlayPaused();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        MusicPlayer.onServiceDisconnected();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The seven actions here must match the branches in PlaybackReceiver.onReceive; an action
        // missing from the filter never reaches the receiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.elremex.musicplayer.playstatechanged");
        filter.addAction("com.elremex.musicplayer.metachanged");
        filter.addAction("com.elremex.musicplayer.refresh");
        filter.addAction("com.elremex.musicplayer.playlistchanged");
        filter.addAction("com.elremex.musicplayer.trackerror");
        filter.addAction("com.elremex.musicplayer.queuechanged");
        filter.addAction("com.elremex.musicplayer.shufflemodechanged");
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart registers the receiver again, so it is unregistered here. unregisterReceiver
        // throws if the receiver is not registered, for example when onStart never ran; that
        // failure is ignored.
        try {
            unregisterReceiver(playbackReceiver);
        } catch (final Throwable ignored) {}
    }

    // Forwards playback broadcasts to the activity's callbacks.
    private static final class PlaybackReceiver extends BroadcastReceiver {

        /**
         * A weak reference in a static nested class keeps the registered receiver from holding the
         * activity alive.
         */
        private final WeakReference<MainActivity2> activityRef;

        public PlaybackReceiver(final MainActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Once the activity is collected, get returns null and the broadcast is dropped.
            final MainActivity2 activity = activityRef.get();
            if (activity != null) {
                if (action.equals("com.elremex.musicplayer.metachanged")) {
                    activity.onPlayPaused();
                } else if (action.equals("com.elremex.musicplayer.playstatechanged")) {
                    // Nothing to do on a play state change.
                } else if (action.equals("com.elremex.musicplayer.refresh")) {
                    activity.onTrackChanged();
                } else if (action.equals("com.elremex.musicplayer.playlistchanged")) {
                    activity.onPlayStarted();
                } else if (action.equals("com.elremex.musicplayer.queuechanged")) {
                    activity.onStopped();
                } else if (action.equals("com.elremex.musicplayer.shufflemodechanged")) {
                    activity.onQueueUpdated();
                } else if(action.equals("com.elremex.musicplayer.trackerror")){
                    // A track error reaches no listener; it only shows a short toast, with the
                    // activity as context.
                    Toast.makeText(activity, context.getString(R.string.error_playing_track), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each of the three tasks replaces one container with a new fragment and returns a fixed
     * string that no step reads.
     */
    public class InitQuickControlsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e(TAG, "doInBackground:initQuickControls ");
            NowPlayingFragment fragment = NowPlayingFragment.create();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.nowplaying_container, fragment);
            // commitAllowingStateLoss commits even after the activity's state is saved, and that
            // change may then be missing when the state is restored.
            transaction.commitAllowingStateLoss();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "onPostExecute:initQuickControls ");
        }
    }

    /**
     * Same pattern as InitQuickControlsTask, but for R.id.fragment_bottom_card with a new
     * NowPlayingCardFragment.
     */
    public class InitBottomCardTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e(TAG, "doInBackground:initBottomCard ");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_bottom_card, NowPlayingCardFragment.create());
            transaction.commitAllowingStateLoss();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public class InitPlayQueueTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e(TAG, "doInBackground:initPlayQueue ");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_queue_container, QueueFragment.createInstance());
            transaction.commitAllowingStateLoss();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
