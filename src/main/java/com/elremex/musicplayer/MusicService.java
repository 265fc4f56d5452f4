/*
 * Plays media-store songs by id through one MediaPlayer kept for the service's lifetime. The queue
 * holds ids in list order, shuffleOrder is a permutation of its indices starting with the current
 * track, and playPos indexes the queue. repeatMode decides where next, previous and track
 * completion go. Every queue edit calls reshuffle so both lists keep the same size. open() resets
 * the player, reads the track's tags and prepares it synchronously, and the prepared flag guards
 * every later call into the player. Each change is announced by an extra-less broadcast, so
 * listeners read the new state back through the getters. The receiver handles screen-off and
 * headset events, the handler runs the sleep timer, and the reverb is attached to each newly
 * opened track.
 */
package com.elremex.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.elremex.musicplayer.activities.LockScreenActivity;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.provider.PlayCountStore;
import com.elremex.musicplayer.provider.SongStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Playback service: one MediaPlayer over a queue of song ids. MusicPlayer binds it through
 * LocalBinder and calls it directly. Every change is broadcast under the
 * com.elremex.musicplayer.* actions that MainActivity2 and LockScreenActivity listen for.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * These broadcasts carry no extras: receivers learn only that something changed.
     */
    public static final String PLAYSTATE_CHANGED = "com.elremex.musicplayer.playstatechanged";
    public static final String META_CHANGED = "com.elremex.musicplayer.metachanged";
    public static final String REFRESH = "com.elremex.musicplayer.refresh";
    public static final String PLAYLIST_CHANGED = "com.elremex.musicplayer.playlistchanged";
    public static final String TRACK_ERROR = "com.elremex.musicplayer.trackerror";
    public static final String QUEUE_CHANGED = "com.elremex.musicplayer.queuechanged";
    public static final String SHUFFLEMODE_CHANGED = "com.elremex.musicplayer.shufflemodechanged";

    // Repeat modes as the now playing page reads them: 1 single, 2 list, 3 shuffle
    public static final int REPEAT_SINGLE = 1;
    /**
     * cycleRepeatMode relies on the modes being the consecutive values 1 to 3.
     */
    public static final int REPEAT_LIST = 2;
    public static final int REPEAT_SHUFFLE = 3;

    private final IBinder binder = new LocalBinder();

    private MediaPlayer player;
    /**
     * True only between a successful prepare() and the next reset(). start, seek, position and
     * duration are gated on it so the player is never queried or started in an unprepared state.
     */
    private boolean prepared = false;

    /**
     * The queue in list order, and a permutation of its indices that gives the shuffle order.
     * playPos always indexes queue.
     */
    private final List<Long> queue = new ArrayList<>();
    private final List<Integer> shuffleOrder = new ArrayList<>();
    /**
     * -1 when no track is current; play() then starts from index 0.
     */
    private int playPos = -1;
    private int repeatMode = REPEAT_LIST;
    private final Random random = new Random();

    /**
     * Cached by readTrackInfo for the getters; -1 and null when nothing is loaded.
     */
    private long audioId = -1;
    private long albumId = -1;
    private String trackName;
    private String artistName;

    /**
     * Created when the system constructs the service on the main thread, so the sleep-timer
     * runnable runs there too.
     */
    private final Handler handler = new Handler();
    /**
     * elapsedRealtime deadline in milliseconds, with 0 meaning no timer.
     */
    private long sleepTimerEnd = 0;

    private PresetReverb reverb;

    private boolean lockscreenEnabled = false;
    private boolean playEarphoneEnabled = false;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final Runnable sleepTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before pausing, so getSleepTimerRemaining reports 0 once the timer has
            // fired.
            sleepTimerEnd = 0;
            pause();
        }
    };

    /**
     * Screen off starts the lock screen while playing. A headset plugged in starts playback when
     * that option is on; unplugging pauses when the pause option is on.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (lockscreenEnabled && isPlaying()) {
                    Intent lockIntent = new Intent(context, LockScreenActivity.class);
                    // Required because the activity is started from a service context, which has
                    // no task of its own.
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockIntent);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The sticky broadcast delivered at registration only reports the current state.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                // State 1 means plugged in; a missing extra defaults to 0 and counts as unplugged.
                // The play option is the cached field, while the pause option is read from
                // AppPreferences on every event.
                if (intent.getIntExtra("state", 0) == 1) {
                    if (playEarphoneEnabled && !isPlaying()) {
                        play();
                    }
                } else if (AppPreferences.getInstance().isPauseEarphoneEnabled() && isPlaying()) {
                    pause();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered at runtime, which is the only way screen-off broadcasts are delivered.
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending sleep timer so it cannot run against the released player.
        handler.removeCallbacks(sleepTimerRunnable);
        unregisterReceiver(receiver);
        // Closes the effect session while the player still exists, since the broadcast carries its
        // session id.
        setEqualizerEnabled(false);
        if (reverb != null) {
            reverb.release();
            reverb = null;
        }
        player.release();
        player = null;
    }

    private void notifyChange(String action) {
        sendBroadcast(new Intent(action));
    }

    public void notifyChange() {
        notifyChange(META_CHANGED);
    }

    // Playback

    public void playAll(long[] ids, int position, boolean shuffle) {
        queue.clear();
        for (long id : ids) {
            queue.add(id);
        }
        // Without a position a shuffled list starts at a random song, a plain one at the first.
        if (position < 0) {
            // Example: ten ids, shuffle on and position -1 start at a random index from 0 to 9;
            // without shuffle they start at 0.
            position = shuffle && !queue.isEmpty() ? random.nextInt(queue.size()) : 0;
        }
        playPos = position;
        // Called after playPos is set, so the new shuffle order begins with the starting track.
        reshuffle();
        // Without shuffle the repeat mode is left as it was.
        if (shuffle) {
            repeatMode = REPEAT_SHUFFLE;
            notifyChange(SHUFFLEMODE_CHANGED);
        }
        notifyChange(QUEUE_CHANGED);
        // An empty ids array makes position 0 out of range, so openAndPlay stops playback.
        openAndPlay(position);
    }

    public void playNext(long[] ids) {
        if (queue.isEmpty()) {
            playAll(ids, 0, false);
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            // Inserted in order right after the current entry: with playPos 3, ids a and b land at
            // 4 and 5. With playPos -1 they go to the front.
            queue.add(playPos + 1 + i, ids[i]);
        }
        reshuffle();
        notifyChange(QUEUE_CHANGED);
    }

    public void addToQueue(long[] ids) {
        if (queue.isEmpty()) {
            playAll(ids, 0, false);
            return;
        }
        for (long id : ids) {
            queue.add(id);
        }
        reshuffle();
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * A new shuffle order that starts with the current track, so shuffle mode goes on from it.
     */
    private void reshuffle() {
        // Example: five entries with playPos 2 shuffle the others, say to [3,0,4,1], then put 2
        // first to give [2,3,0,4,1]. With playPos -1 every index is shuffled and none is put
        // first.
        shuffleOrder.clear();
        for (int i = 0; i < queue.size(); i++) {
            if (i != playPos) {
                shuffleOrder.add(i);
            }
        }
        Collections.shuffle(shuffleOrder, random);
        if (playPos >= 0 && playPos < queue.size()) {
            shuffleOrder.add(0, playPos);
        }
    }

    /**
     * Loads the track at position and starts it. A failed load stops playback and broadcasts
     * trackerror.
     */
    private void openAndPlay(int position) {
        // An out-of-range index, including any index into an empty queue, stops playback and
        // clears the track state.
        if (position < 0 || position >= queue.size()) {
            stop();
            return;
        }
        playPos = position;
        // On a failed open, playPos and the track fields still point at the failed entry, and the
        // state broadcasts below are still sent.
        if (open(queue.get(position))) {
            player.start();
            // Only tracks that actually started are recorded and counted.
            SongStore.getInstance(this).addSongId(audioId);
            PlayCountStore.getInstance(this).increasePlayCount(audioId);
        }
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(META_CHANGED);
    }

    private boolean open(long id) {
        // Cleared first, so any failure below leaves the player marked unprepared.
        prepared = false;
        player.reset();
        readTrackInfo(id);
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            player.setDataSource(this, uri);
            // Blocks until the source is ready; any exception falls to the catch below.
            player.prepare();
            prepared = true;
            // Each newly prepared source gets the reverb attached at full send level.
            if (reverb != null) {
                player.attachAuxEffect(reverb.getId());
                player.setAuxEffectSendLevel(1.0f);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open: " + id, e);
            // The reset leaves the player idle, so the next open starts from a known state.
            player.reset();
            notifyChange(TRACK_ERROR);
            return false;
        }
    }

    private void readTrackInfo(long id) {
        // The fields are cleared before the query, so a missing row leaves the id set with null
        // names and album -1.
        audioId = id;
        albumId = -1;
        trackName = null;
        artistName = null;
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackName = cursor.getString(0);
                artistName = cursor.getString(1);
                albumId = cursor.getLong(2);
            }
            cursor.close();
        }
    }

    private void stop() {
        prepared = false;
        player.reset();
        // playPos -1 makes the next play() start from index 0.
        playPos = -1;
        audioId = -1;
        albumId = -1;
        trackName = null;
        artistName = null;
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(META_CHANGED);
    }

    public void play() {
        if (prepared) {
            player.start();
            notifyChange(PLAYSTATE_CHANGED);
            notifyChange(META_CHANGED);
        } else if (!queue.isEmpty()) {
            // Reopens the current entry, or index 0 when nothing is current.
            openAndPlay(playPos < 0 ? 0 : playPos);
        }
    }

    public void pause() {
        // Pausing an already paused player sends no broadcasts.
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyChange(PLAYSTATE_CHANGED);
            notifyChange(META_CHANGED);
        }
    }

    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * The position after (step 1) or before (step -1) the current one, in shuffle order in
     * shuffle mode, else in list order; both wrap around.
     */
    private int stepPosition(int step) {
        int size = queue.size();
        if (repeatMode == REPEAT_SHUFFLE) {
            int index = shuffleOrder.indexOf(playPos);
            // In shuffle mode the step moves through shuffleOrder and maps back to a queue index:
            // with order [2,0,3,1] and playPos 2 (index 0), step -1 wraps to index 3 and returns
            // 1.
            return shuffleOrder.get(((index + step) % size + size) % size);
        }
        // Java's % keeps the sign, hence the second modulo: size 4, playPos 0, step -1 gives (-1 +
        // 4) % 4 = 3. REPEAT_SINGLE also steps in list order.
        return ((playPos + step) % size + size) % size;
    }

    public void next() {
        if (!queue.isEmpty()) {
            openAndPlay(stepPosition(1));
        }
    }

    public void previous() {
        if (!queue.isEmpty()) {
            openAndPlay(stepPosition(-1));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode == REPEAT_SINGLE) {
            // Single mode reloads the same entry from its start instead of advancing.
            openAndPlay(playPos);
        } else {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError: " + what + " " + extra);
        // playPos is kept, so a later play() reopens the same entry.
        prepared = false;
        player.reset();
        notifyChange(TRACK_ERROR);
        notifyChange(PLAYSTATE_CHANGED);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public void seek(long position) {
        if (prepared) {
            // MediaPlayer takes int milliseconds, so the position is narrowed.
            player.seekTo((int) position);
        }
    }

    public long getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    // single -> list -> shuffle -> single
    public void cycleRepeatMode() {
        // 1 % 3 + 1 = 2, 2 % 3 + 1 = 3, 3 % 3 + 1 = 1.
        repeatMode = repeatMode % 3 + 1;
        if (repeatMode == REPEAT_SHUFFLE) {
            // A fresh order on entering shuffle starts it from the current track.
            reshuffle();
        }
        notifyChange(SHUFFLEMODE_CHANGED);
    }

    // Current track

    public long getAudioId() {
        return audioId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    /**
     * Re-reads title, artist and album of the current track after its tags changed.
     */
    public void refreshSong(long id) {
        // Ignored for any id other than the one now loaded.
        if (id == audioId) {
            readTrackInfo(id);
            notifyChange(REFRESH);
            notifyChange(META_CHANGED);
        }
    }

    // Queue

    public long[] getQueue(boolean shuffled) {
        long[] list = new long[queue.size()];
        for (int i = 0; i < list.length; i++) {
            // Entry i of the shuffled view is the queue item at shuffleOrder[i]; this relies on
            // both lists having the same size.
            list[i] = queue.get(shuffled ? shuffleOrder.get(i) : i);
        }
        return list;
    }

    public int getQueuePosition(boolean shuffled) {
        // In the shuffled view the position is where playPos sits in shuffleOrder, which after a
        // reshuffle is 0.
        return shuffled ? shuffleOrder.indexOf(playPos) : playPos;
    }

    public int getQueueSize() {
        return queue.size();
    }

    public void setQueuePosition(int position, boolean shuffled) {
        if (position >= 0 && position < queue.size()) {
            // A shuffled position indexes shuffleOrder and is mapped back to a queue index before
            // playing.
            openAndPlay(shuffled ? shuffleOrder.get(position) : position);
        }
    }

    public void moveQueueItem(int from, int to) {
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size() || from == to) {
            return;
        }
        // Example: [a,b,c,d] playing c at 2; moving 0 to 3 gives [b,c,d,a], and since from <
        // playPos <= to, playPos becomes 1, still c.
        queue.add(to, queue.remove(from));
        if (playPos == from) {
            playPos = to;
        } else if (from < playPos && to >= playPos) {
            playPos--;
        } else if (from > playPos && to <= playPos) {
            playPos++;
        }
        reshuffle();
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Removes the entry at position when it holds id. Removing the current track plays the one
     * that takes its place.
     */
    public void removeTrackAtPosition(long id, int position) {
        // The id check guards against a position that no longer holds the expected song. Long
        // unboxes here, so values are compared, not references.
        if (position >= 0 && position < queue.size() && queue.get(position) == id) {
            afterRemove(removeAt(position));
        }
    }

    // Removes every entry of id
    public void removeSong(long id) {
        boolean removed = false;
        boolean currentRemoved = false;
        // Walking backwards keeps the indices still to be visited unshifted, and each removeAt
        // adjusts playPos as it goes.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) {
                currentRemoved |= removeAt(i);
                removed = true;
            }
        }
        if (removed) {
            afterRemove(currentRemoved);
        }
    }

    // True when the entry removed was the current track
    private boolean removeAt(int position) {
        // When the current entry is removed, playPos is left alone and now points at the next
        // entry: [a,b,c] with playPos 1, removing b, leaves playPos 1 on c.
        queue.remove(position);
        if (position < playPos) {
            playPos--;
        } else if (position == playPos) {
            return true;
        }
        return false;
    }

    private void afterRemove(boolean currentRemoved) {
        if (currentRemoved) {
            // Read before reopening, while the removed track may still be playing, so playback
            // state carries over to its replacement.
            boolean wasPlaying = isPlaying();
            if (queue.isEmpty()) {
                stop();
            } else {
                if (playPos >= queue.size()) {
                    // Removing the last entry while it was current wraps to the first.
                    playPos = 0;
                }
                if (wasPlaying) {
                    openAndPlay(playPos);
                } else {
                    // When paused, the replacement is loaded without starting, so play() resumes
                    // from it.
                    open(queue.get(playPos));
                    notifyChange(META_CHANGED);
                }
            }
        }
        // Runs even when the current track stayed, because every index after a removed one has
        // shifted.
        reshuffle();
        notifyChange(QUEUE_CHANGED);
    }

    public void clearQueue() {
        queue.clear();
        // Cleared here as well as the queue, before stop() resets playPos.
        shuffleOrder.clear();
        stop();
        notifyChange(QUEUE_CHANGED);
    }

    // Shuffles the list order itself, keeping the current track playing
    public void shuffleQueue() {
        // Example: [a,b,c,d] playing c takes c out, shuffles [a,b,d] and puts c back at 0. With
        // nothing current the whole list is shuffled and playPos stays -1.
        long current = playPos >= 0 ? queue.get(playPos) : -1;
        int currentPos = playPos;
        if (currentPos >= 0) {
            queue.remove(currentPos);
        }
        Collections.shuffle(queue, random);
        if (currentPos >= 0) {
            queue.add(0, current);
            playPos = 0;
        }
        reshuffle();
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Drops the queued songs that are no longer in the media store, after songs were deleted.
     */
    public void reloadQueue() {
        // Missing ids are collected first and removed afterwards, so the queue is not changed
        // while it is being iterated.
        List<Long> missing = new ArrayList<>();
        for (long id : queue) {
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media._ID + "=?",
                    new String[]{String.valueOf(id)}, null);
            // A null cursor counts as missing too.
            if (cursor == null || !cursor.moveToFirst()) {
                missing.add(id);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        for (long id : missing) {
            // Duplicate ids in missing are harmless: the second removeSong finds nothing and does
            // nothing.
            removeSong(id);
        }
    }

    // Sleep timer

    public void setSleepTimer(int seconds) {
        // Any earlier timer is replaced rather than stacked.
        handler.removeCallbacks(sleepTimerRunnable);
        // 1000L forces long arithmetic, so large second counts do not overflow int.
        sleepTimerEnd = SystemClock.elapsedRealtime() + seconds * 1000L;
        handler.postDelayed(sleepTimerRunnable, seconds * 1000L);
    }

    public void cancelSleepTimer() {
        handler.removeCallbacks(sleepTimerRunnable);
        sleepTimerEnd = 0;
    }

    // Seconds left, 0 when no timer is set
    public int getSleepTimerRemaining() {
        if (sleepTimerEnd == 0) {
            return 0;
        }
        // Integer division rounds down, so 2500 ms left gives 2. The max clamps the brief gap
        // between the deadline and the runnable actually firing to 0.
        return (int) Math.max(0, (sleepTimerEnd - SystemClock.elapsedRealtime()) / 1000);
    }

    // Options

    /**
     * The preset reverb lives on the output mix (session 0) and is fed from the player as an
     * auxiliary effect.
     */
    public void setReverb(int index) {
        try {
            if (reverb == null) {
                // Priority 0 on audio session 0, the output mix; one instance is reused for every
                // later preset change.
                reverb = new PresetReverb(0, 0);
            }
            // An index outside reverbPresets throws here, and the catch leaves the previous preset
            // in place.
            reverb.setPreset(ThemeResources.reverbPresets[index]);
            reverb.setEnabled(true);
            // Attached directly to the current player as well, so the change applies without
            // waiting for the next track.
            player.attachAuxEffect(reverb.getId());
            player.setAuxEffectSendLevel(1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens or closes the audio effect control session of the player
    public void setEqualizerEnabled(boolean enabled) {
        // Announces the player's audio session so an outside equalizer can attach to it or let go
        // of it.
        Intent intent = new Intent(enabled ? AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION
                : AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player.getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(intent);
    }

    public void setLockscreenEnabled(boolean enabled) {
        // Read by the screen-off handler in the receiver; MusicPlayer.onServiceConnected sets it
        // from the saved options.
        lockscreenEnabled = enabled;
    }

    public void setPlayEarphoneEnabled(boolean enabled) {
        playEarphoneEnabled = enabled;
    }
}
