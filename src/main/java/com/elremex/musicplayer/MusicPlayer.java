/*
 * Gives the whole app static access to one bound MusicService and forwards every playback, queue,
 * timer and option call to it. bindToService starts the service, binds it under a fresh
 * ContextWrapper and records the ServiceBinder in connectionMap. When the connection arrives, the
 * binder fills the shared service field, and the caller's callback should then call
 * onServiceConnected to push the saved options. Until that happens every forwarding method is a
 * no-op, so callers must wait for the connection before relying on queue or track state.
 * shuffleAll, createPlaylist and addToPlaylist query or write the media store directly through a
 * ContentResolver.
 */
package com.elremex.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static access to MusicService. Every call is forwarded to the bound service; while no service
 * is bound, calls do nothing and getters return -1, 0, false or null.
 */
public class MusicPlayer {

    /**
     * The one instance every static method reads and null-checks first. It is set by
     * ServiceBinder.onServiceConnected and cleared by onServiceDisconnected or by
     * unbindFromService once the last binding is gone.
     */
    public static MusicService service = null;

    /**
     * Keyed by the ContextWrapper created in bindToService, so only the token holding that wrapper
     * can find its binder. Because keys are weak, an entry can disappear once its wrapper is
     * otherwise unreachable. isEmpty() stands for "no binding is recorded".
     */
    private static final WeakHashMap<Context, ServiceBinder> connectionMap = new WeakHashMap<>();

    /**
     * Returned by bindToService and handed back to unbindFromService, which uses the wrapper as
     * the connectionMap key.
     */
    public static final class ServiceToken {
        public ContextWrapper wrappedContext;

        public ServiceToken(final ContextWrapper context) {
            wrappedContext = context;
        }
    }

    /**
     * Takes the service from the local binder, then hands the connection on to the caller.
     */
    public static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        public ServiceBinder(final ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {
            // The cast holds because MusicService.onBind always returns its LocalBinder. The field
            // is set before the callback runs, so the callback can already use the static methods,
            // for example onServiceConnected().
            service = ((MusicService.LocalBinder) binder).getService();
            if (callback != null) {
                callback.onServiceConnected(className, binder);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // This only forwards. The static field is cleared by
            // MusicPlayer.onServiceDisconnected, which the callback may call.
            if (callback != null) {
                callback.onServiceDisconnected(className);
            }
        }
    }

    /**
     * Starts the service and binds it for context. The token is handed back to unbindFromService;
     * null when binding failed.
     */
    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        // A new wrapper on each call gives every binding its own key, so two binds from the same
        // context are recorded and unbound separately.
        final ContextWrapper contextWrapper = new ContextWrapper(context);
        // The explicit start creates the service. The bind below passes flags 0, without
        // auto-create, so it only connects to the running instance, and the service stays started
        // after the last unbind.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        final ServiceBinder binder = new ServiceBinder(callback);
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), binder, 0)) {
            // Only a successful bind is recorded. On failure nothing is stored and null is
            // returned, which unbindFromService ignores.
            connectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper contextWrapper = token.wrappedContext;
        // Removing rather than reading the entry makes a second unbind with the same token find
        // nothing and return, so unbindService is never called twice for one binder.
        final ServiceBinder binder = connectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        // Other contexts may still be bound, so the reference is dropped only when no binding
        // remains.
        if (connectionMap.isEmpty()) {
            service = null;
        }
    }

    /**
     * The bound activity calls this once the service is reachable: the saved options are applied
     * to it.
     */
    public static void onServiceConnected() {
        // Guarded because the activity may call this before the binder has set the field.
        if (service != null) {
            AppPreferences preferences = AppPreferences.getInstance();
            service.setLockscreenEnabled(preferences.isLockscreenEnabled());
            service.setPlayEarphoneEnabled(preferences.isPlayEarphoneEnabled());
            service.setEqualizerEnabled(preferences.isEqualizerEnabled());
            // The saved index is passed on to MusicService.setReverb, which looks it up in
            // ThemeResources.reverbPresets.
            service.setReverb(preferences.getEqualizerReverbIndex());
        }
    }

    public static void onServiceDisconnected() {
        service = null;
    }

    // Binds through the application when nothing has bound the service yet
    public static void ensureServiceBound() {
        // A bind that is still connecting already has a map entry while service is still null, so
        // checking both keeps this from binding a second time. No callback is passed; the field
        // fills through ServiceBinder alone.
        if (service == null && connectionMap.isEmpty()) {
            bindToService(MusicPlayerApp.appContext, null);
        }
    }

    // Playing

    public static void playAll(final Context context, final long[] list, final int position,
                               final long sourceId, final MusicUtils.GroupType sourceType,
                               final boolean forceShuffle) {
        if (service == null) {
            return;
        }
        // A negative position lets the service pick the start: a random song when shuffling,
        // otherwise the first.
        service.playAll(list, position, forceShuffle);
    }

    public static void playNext(Context context, final long[] list, final long sourceId,
                                final MusicUtils.GroupType sourceType) {
        if (service == null) {
            return;
        }
        // The service inserts the ids right after the current track, or starts playing them when
        // its queue is empty.
        service.playNext(list);
    }

    public static void addToQueue(final Context context, final long[] list, long sourceId,
                                  MusicUtils.GroupType sourceType) {
        if (service == null) {
            return;
        }
        // The ids are appended at the end; on an empty queue the service starts playing them from
        // the first.
        service.addToQueue(list);
    }

    // Every song of the media store, in random order
    public static void shuffleAll(final Context context) {
        // Only rows flagged IS_MUSIC = 1 are taken, and only their ids are read.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "=1",
                null, null);
        if (cursor == null) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        // The cursor is closed as soon as the ids are copied, so it is not held open while the
        // list is shuffled and played.
        cursor.close();
        // The randomness comes from shuffling here. playAll is then called with position 0 and
        // forceShuffle false, so the service plays this list in order from its first entry and
        // leaves the repeat mode unchanged.
        Collections.shuffle(ids);
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        // With no music in the store nothing is started, and the current queue is kept.
        if (list.length > 0) {
            playAll(context, list, 0, -1, MusicUtils.GroupType.NA, false);
        }
    }

    public static void playOrPause() {
        if (service != null) {
            service.playOrPause();
        }
    }

    public static void next() {
        if (service != null) {
            service.next();
        }
    }

    public static void previous() {
        if (service != null) {
            service.previous();
        }
    }

    public static void seek(final long position) {
        if (service != null) {
            service.seek(position);
        }
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    // State

    public static long getCurrentAudioId() {
        return service != null ? service.getAudioId() : -1;
    }

    public static long getCurrentAlbumId() {
        return service != null ? service.getAlbumId() : -1;
    }

    public static String getTrackName() {
        return service != null ? service.getTrackName() : null;
    }

    public static String getArtistName() {
        return service != null ? service.getArtistName() : null;
    }

    public static long getPosition() {
        return service != null ? service.getPosition() : 0;
    }

    public static long getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    // 1 single, 2 list, 3 shuffle
    public static int getRepeatMode() {
        // 0 while unbound, which matches none of the three modes.
        return service != null ? service.getRepeatMode() : 0;
    }

    public static void cycleRepeatMode(Context context) {
        if (service != null) {
            service.cycleRepeatMode();
        }
    }

    // Queue

    public static long[] getQueue(boolean shuffled) {
        // An empty array rather than null, so callers can iterate without a check.
        return service != null ? service.getQueue(shuffled) : new long[0];
    }

    public static int getQueuePosition(boolean shuffled) {
        // -1 while unbound, the same value the service keeps when nothing is current.
        return service != null ? service.getQueuePosition(shuffled) : -1;
    }

    public static int getQueueSize() {
        return service != null ? service.getQueueSize() : 0;
    }

    public static void setQueuePosition(final int position, boolean shuffled) {
        if (service != null) {
            service.setQueuePosition(position, shuffled);
        }
    }

    public static void moveQueueItem(final int from, final int to) {
        if (service != null) {
            service.moveQueueItem(from, to);
        }
    }

    public static void removeTrackAtPosition(final long id, final int position) {
        if (service != null) {
            service.removeTrackAtPosition(id, position);
        }
    }

    public static void removeSong(final long id) {
        if (service != null) {
            service.removeSong(id);
        }
    }

    public static void clearQueue() {
        if (service != null) {
            service.clearQueue();
        }
    }

    public static void shuffleQueue() {
        if (service != null) {
            service.shuffleQueue();
        }
    }

    public static void reloadQueue() {
        if (service != null) {
            service.reloadQueue();
        }
    }

    public static void refreshSong(final long id) {
        if (service != null) {
            service.refreshSong(id);
        }
    }

    public static void notifyChange() {
        if (service != null) {
            service.notifyChange();
        }
    }

    // Playlists

    // Adds a playlist of that name to the media store; -1 for an empty or taken name, or when the
    // insert fails
    public static long createPlaylist(final Context context, final String name) {
        final ContentResolver resolver = context.getContentResolver();
        // No playlist without a name, nor a second one of a name already used
        if (name.isEmpty()) {
            return -1;
        }
        // The match is on the exact NAME value, so any existing row with that name blocks the
        // insert.
        final Cursor taken = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.PlaylistsColumns.NAME},
                MediaStore.Audio.PlaylistsColumns.NAME + " = ?", new String[]{name}, null);
        // When the query itself returns null, the duplicate check is skipped and the insert is
        // still tried.
        if (taken != null) {
            final boolean used = taken.getCount() > 0;
            taken.close();
            if (used) {
                return -1;
            }
        }
        final ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        final Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        context.sendBroadcast(new Intent(MusicService.PLAYLIST_CHANGED));
        // The new id is the last path segment of the returned uri: a uri ending in /42 returns 42.
        return Long.parseLong(uri.getLastPathSegment());
    }

    // Appends ids to the playlist's members, after the ones it holds
    public static void addToPlaylist(final Context context, final long[] ids, final long playlistId,
                                     final String name) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Stays 0 for an empty playlist or a failed query, so numbering then starts at 1.
        int base = 0;
        final Cursor cursor = resolver.query(uri, new String[]{
                MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The highest PLAY_ORDER already used becomes the base for the new rows.
                base = Math.max(base, cursor.getInt(0));
            }
            cursor.close();
        }
        final ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues(2);
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            // Pre-increment numbers the new rows after the base: existing orders 1, 2 and 5 give
            // base 5, so two new ids get 6 and 7.
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++base);
        }
        // bulkInsert returns how many rows went in, and that count is what the toast shows, 0 for
        // an empty ids array.
        final int inserted = resolver.bulkInsert(uri, rows);
        context.sendBroadcast(new Intent(MusicService.PLAYLIST_CHANGED));
        Toast.makeText(context, inserted + " songs added to " + name, Toast.LENGTH_SHORT).show();
    }

    // Timer and options

    public static void setSleepTimer(final int seconds) {
        if (service != null) {
            // The service turns seconds into a deadline and pauses playback when it passes.
            service.setSleepTimer(seconds);
        }
    }

    public static void cancelSleepTimer() {
        if (service != null) {
            service.cancelSleepTimer();
        }
    }

    public static int getSleepTimerRemaining() {
        // Whole seconds left, rounded down; 0 while unbound or when no timer is set.
        return service != null ? service.getSleepTimerRemaining() : 0;
    }

    public static void setReverb(final int index) {
        if (service != null) {
            service.setReverb(index);
        }
    }

    public static void setEqualizerEnabled(final boolean enabled) {
        if (service != null) {
            service.setEqualizerEnabled(enabled);
        }
    }

    public static void setLockscreenEnabled(final boolean enabled) {
        if (service != null) {
            service.setLockscreenEnabled(enabled);
        }
    }

    public static void setPlayEarphoneEnabled(final boolean enabled) {
        if (service != null) {
            service.setPlayEarphoneEnabled(enabled);
        }
    }
}
