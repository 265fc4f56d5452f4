/*
 * Static helpers for the player: colour and pixel math, bitmaps from drawables and resources,
 * reflective method calls, and MediaStore work on songs and playlists. Deleting goes through
 * confirmDeleteSongs and then deleteSongs, which takes each track out of the play queue,
 * PlayCountStore and SongStore before removing its MediaStore row and its file, then reloads the
 * queue. The SpecialPlaylist ids route to smart-playlist loaders and clear actions, while ids of
 * zero or more are read as MediaStore playlists. The only shared state is a cached default
 * background bitmap.
 */
package com.elremex.musicplayer.prefs;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.media.AllSongsLoader;
import com.elremex.musicplayer.media.GenreLoader;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.media.PlaylistMembers;
import com.elremex.musicplayer.media.SmartPlaylists;
import com.elremex.musicplayer.media.SongLoader;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.permissions.PermissionHelper;
import com.elremex.musicplayer.provider.PlayCountStore;
import com.elremex.musicplayer.provider.SongStore;
import com.elremex.musicplayer.widgets.ScaledBitmapDrawable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class MusicUtils {
    /**
     * Decoded once and shared by every caller of getDefaultBackground; it is decoded again only if
     * it was never set or has been recycled.
     */
    private static Bitmap defaultBackground;

    /**
     * Weighs the channels by perceived brightness and picks white for dark colours. Pure red gives
     * darkness 1 - 0.299 = 0.701, so WHITE; grey 128,128,128 gives about 0.498, so BLACK.
     */
    public static int getContrastColor(int color) {
        double darkness = 1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255;
        return darkness >= 0.5 ? Color.WHITE : Color.BLACK;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 is 4.5, plus 0.5 is 5.0, so 5px.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }


    //convert a drawable to a bitmap
    public static Bitmap drawableToBitmap(Context context, Drawable icon) {
        // Below Lollipop the drawable is wrapped by DrawableCompat and mutated, which gives it its
        // own state rather than one shared with other drawables from the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            icon = DrawableCompat.wrap(icon).mutate();
        }
        // The bitmap takes the drawable's intrinsic size, so a drawable that reports no intrinsic
        // size (-1) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw so the drawable fills the whole bitmap rather than painting
        // into its previous or empty bounds.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * @param id The ID of the album from which to get the art
     * @return The album art Uri, or Uri.EMPTY for a negative id
     */
    public static Uri getAlbumArtUri(long id) {
        if (id >= 0)
            return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
        else
            return Uri.EMPTY;
    }


    /**
     * Reflects the given method, and invokes it.
     */
    public static Object invokeMethod(Object obj, String methodName) {
        // Passes empty type and argument arrays, so only a no-argument method named methodName can
        // match.
        return invokeMethod(obj, methodName, new Class[]{}, new Object[]{});
    }

    /**
     * Reflects the given method, and invokes it.
     */
    public static Object invokeMethod(Object obj, String methodName, Class[]argTypes, Object[] args) {
        try {
            // findMethod returns null when nothing matches; the NullPointerException that
            // setAccessible then throws is caught below and wrapped like any other reflection
            // failure, so callers only ever see RuntimeException.
            Method method = findMethod(obj.getClass(), methodName, argTypes);
            // Lets private and protected methods found through getDeclaredMethod be invoked.
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final String getQuantityString(Context context, int resId, int quantity) {
        // quantity is passed twice, once to pick the plural form and once as the format argument;
        // with a form like "%d tracks" and quantity 3 the result is "3 tracks".
        return context.getResources().getQuantityString(resId, quantity, quantity);
    }

    public static final String combineStrings(Context context, String str1, String str2) {
        return String.format(context.getResources().getString(R.string.combine_two_strings), str1, str2);
    }

    /**
     * Looks first among methods declared on cls, private ones included, then among its public
     * methods, inherited ones included, then repeats on the superclass. It returns null once the
     * chain past Object is exhausted rather than throwing. argTypes must match the parameter types
     * exactly, with no boxing or widening.
     */
    public static Method findMethod(Class cls, String methodName, Class[] argTypes) throws Exception {
        Method method;
        try {
            method = cls.getDeclaredMethod(methodName, argTypes);
        } catch (NoSuchMethodException e) {
            try {
                method = cls.getMethod(methodName, argTypes);
            } catch (NoSuchMethodException e2) {
                if (cls.getSuperclass() != null) {
                    method = findMethod(cls.getSuperclass(), methodName, argTypes);
                } else {
                    return null;
                }
            }
        }
        return method;
    }

    /**
     * Negative ids keep these built-in playlists apart from MediaStore playlists, which
     * getPlaylistSongs reads only for ids of zero or more.
     */
    public enum SpecialPlaylist {
        LastAdded(-1, R.string.playlist_last_added),
        RecentlyPlayed(-2, R.string.playlist_recently_played),
        TopTracks(-3, R.string.playlist_top_tracks),
        Favorite(-4, R.string.playlist_favorite);

        public long id;
        public int titleRes;
        SpecialPlaylist(long id, int titleRes) {
            this.id = id;
            this.titleRes = titleRes;
        }
    }

    public static void clearRecentlyPlayed(Context context) {
        SongStore.getInstance(context).clear();
    }

    /**
     * Ids mirror SpecialPlaylist. -1 moves the last-added cutoff to now, -2 clears SongStore, -3
     * clears PlayCountStore and -4 clears favourites. Any other id does nothing.
     */
    public static void handleSpecialPlaylistAction(Context context, int id) {
        switch (id) {
            case -1:
                clearLastAdded();
                break;
            case -2:
                clearRecentlyPlayed(context);
                break;
            case -3:
                clearTopTracks(context);
                break;
            case -4:
                clearFavorites();
                break;
        }
    }

    /**
     * Deletes every membership row of that track in the playlist, so a track added several times
     * is removed entirely.
     */
    public static void removeFromPlaylist(Context context, long id, long playlistId) {
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        final ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, "audio_id = ? ", new String[] { Long.toString(id), });
    }

    /**
     * On Android M and later, setting the system ringtone needs the WRITE_SETTINGS grant. Without
     * it, the song id goes to MainActivity's handler as a message with what 0 and nothing is set
     * here, so MainActivity.getInstance must be non-null at that point.
     */
    public static void setAsRingtone(Context context, long id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Message message = new Message();
                message.what = 0;
                message.obj = id;
                MainActivity.getInstance().messageHandler.sendMessage(message);
                return;
            }
        }
        setRingtone(context, id);
    }

    public static void setRingtone(final Context context, final long id) {
        final ContentResolver resolver = context.getContentResolver();
        // Set the flag in the database to mark this as a ringtone
        final Uri uri = getSongUri(id);
        try {
            final ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
            // Flags the row as both ringtone and alarm; a provider that rejects the update with
            // UnsupportedOperationException ends the method quietly, before any system setting
            // changes.
            resolver.update(uri, values, null, null);
        } catch (final UnsupportedOperationException ignored) {
            return;
        }

        try {
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.MediaColumns.TITLE},
                    BaseColumns._ID + "=?",
                    new String[]{
                            String.valueOf(id)
                    }, null
            );
            try {
                // The default ringtone is changed and the title toasted only when exactly one row
                // matches the id; zero or several rows leave the setting untouched.
                if (cursor != null && cursor.getCount() == 1) {
                    // Set the system setting to make this the current ringtone
                    cursor.moveToFirst();
                    RingtoneManager.setActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_RINGTONE, uri);
                    final String message = context.getString(R.string.x_has_been_set_as_ringtone,
                            cursor.getString(0));
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Only the positive button deletes; after deleteSongs it calls MediaLibrary.onScanFinished and
     * then onDeleted, which may be null.
     */
    public static void confirmDeleteSongs(final Context context, String title, final long[] ids, final Runnable onDeleted) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(context);
        builder.title("Delete song?");
        builder.content("Are you sure you want to delete " + title + " ?");
        builder.positiveText("Delete");
        builder.negativeText("Cancel");

        builder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                deleteSongs(context, ids);
                MediaLibrary.onScanFinished();
                if (onDeleted != null)
                    onDeleted.run();
            }
        });

        builder.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Entries are MediaStore audio ids; ids without a row are skipped by the cursor loops, but the
     * toast still counts them because it uses list.length.
     */
    public static void deleteSongs(final Context context, final long[] list) {
        final String[] projection = new String[] {
                "_id", "_data", "album_id"
        };
        final StringBuilder where = new StringBuilder();
        where.append(BaseColumns._ID + " IN (");
        // Commas go only between entries, so {4, 9} becomes "_id IN (4,9)".
        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        // Queried before the delete so the cursor holds the ids and file paths of the rows being
        // removed. A null cursor skips every removal step, but the toast, the notification and the
        // queue reload still run.
        final Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(), null,
                null);
        if (c != null) {
            // Step 1: Remove selected tracks from the current queue and the play history stores
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Remove from current playlist
                long id = c.getLong(0);
                // Each track leaves the live queue and both history stores before its row is
                // deleted.
                MusicPlayer.removeSong(id);
                PlayCountStore.getInstance(context).removeItem(id);
                SongStore.getInstance(context).removeItem(id);
                c.moveToNext();
            }

            // Step 2: Remove selected tracks from the database
            context.getContentResolver().delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);

            // Step 3: Remove files from card
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Column 1 is _data, the file path requested in the projection.
                final String name = c.getString(1);
                final File f = new File(name);
                try { // File.delete can throw a security exception
                    // A false return is only logged and the loop moves on, so that file stays on
                    // disk while its row is already deleted.
                    if (!f.delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    c.moveToNext();
                } catch (final SecurityException ex) {
                    c.moveToNext();
                }
            }
            c.close();
        }

        String message = getQuantityString(context, R.plurals.NNNtracksdeleted, list.length);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // Notify observers that the media content has changed
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

        // Runs last, after the stores, rows and files have been updated.
        MusicPlayer.reloadQueue();
    }

    /**
     * Counts only member rows flagged as music with a non-empty title; a null cursor or an empty
     * result gives 0.
     */
    public static final int getPlaylistTrackCount(Context context, long id) {
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        String[] projection = new String[] {
                "_id"
        };

        Cursor cursor = contentResolver.query(uri, projection, "is_music=1 AND title != ''",
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        return count;
    }

    public static void logError(String message) {
        Log.e("musicplayer_log", message);
    }

    /**
     * Dialogs call this from onStart; it logs the start as LoggingDialogFragment logs its steps.
     */
    public static void onDialogStart(Context context) {
        logError("onDialogStart: " + context);
    }

    public static boolean hasStoragePermission() {
        // Before Android M storage access is granted at install time, so the check passes without
        // asking PermissionHelper.
        return !isMarshmallowOrLater() ||

                PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static long[] toIdArray(List<Song> songs) {
        long[] result = new long[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            result[i] = songs.get(i).id;
        }
        return result;
    }

    public static Drawable getHeadsetIcon(Context context, int sizeDp) {
        // Above API 14 it returns the library's earphone icon in white. Otherwise the headset
        // bitmap is scaled to a square of sizeDp in pixels, so 24dp at density 2 becomes 48x48.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return net.steamcrafted.materialiconlib.MaterialIconUtils.getDrawable(context, net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.EARPHONE,
                    sizeDp, /* use white */ Color.WHITE, 0.7f);
        } else {
            BitmapFactory.Options bmfo = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.headset, bmfo);
            int size = dpToPx(context, sizeDp);
            bm = Bitmap.createScaledBitmap(bm, size, size, true);
            return new ScaledBitmapDrawable(bm, size);
        }
    }

    public static Uri getSongUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static void clearFavorites() {
        DoodleSQliteManager.getInstance().clearFavoriteSongs();
    }

    public static void clearTopTracks(Context context) {
        PlayCountStore.getInstance(context).clear();
    }

    public static int getThemeAttrPixelSize(Context context, int attr) {
        final TypedValue value = new TypedValue();
        // The true flag follows attribute references to the final value, which has to be a
        // dimension for complexToDimensionPixelSize to give a meaningful size.
        context.getTheme().resolveAttribute(attr, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    public static Bitmap getDefaultBackground(Context context) {
        // A recycled bitmap cannot be drawn, so it is decoded again rather than returned.
        if (defaultBackground == null || defaultBackground.isRecycled()) {
            // A null context falls back to the application context held by MusicPlayerApp, which
            // must already be set.
            if (context == null)
                context = MusicPlayerApp.appContext;
            defaultBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background);
        }

        return defaultBackground;
    }

    /**
     * Matches the four SpecialPlaylist ids first, then treats any id of zero or more as a
     * MediaStore playlist; any other negative id returns null, so callers must check for null.
     */
    public static List<Song> getPlaylistSongs(Context context, long id) {
        if (id == SpecialPlaylist.LastAdded.id) {
            return GenreLoader.load(context);
        }
        else if (id == SpecialPlaylist.RecentlyPlayed.id) {
            return SongLoader.cursorToSongs(SmartPlaylists.queryPlaylist(context, SmartPlaylists.Source.RecentSongs));
        }
        else if (id == SpecialPlaylist.TopTracks.id) {
            return SongLoader.cursorToSongs(SmartPlaylists.queryPlaylist(context, SmartPlaylists.Source.TopTracks));
        }
        else if (id == SpecialPlaylist.Favorite.id) {
            return AllSongsLoader.load();
        }
        else if (id >= 0) {
            return PlaylistMembers.loadPlaylistSongs(context, id);
        }

        return null;
    }

    public static void clearLastAdded() {
        AppPreferences.getInstance().setLastAddedCutoff(System.currentTimeMillis());
    }

    public static Bitmap getBitmapFromResource(Context context, int id) {
        // AppCompatResources also loads vector drawables on older APIs; the result goes through
        // drawableToBitmap, so the same intrinsic-size rule applies.
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, id);
        return drawableToBitmap(context, drawable);
    }

    /**
     * Splits the seconds into hours, minutes and seconds: 3725 gives 1, 2, 5 and uses the long
     * format, while 125 gives 0, 2, 5 and the short format. Both formats receive all three values
     * in the order hours, minutes, seconds.
     */
    public static final String formatDuration(final Context context, final long totalSeconds) {
        long hours, minutes, seconds;
        seconds = totalSeconds;

        hours = seconds / 3600;
        seconds = seconds % 3600;
        minutes = seconds / 60;
        seconds = seconds % 60;

        String durationFormat;
        if (hours == 0)
            durationFormat = context.getResources().getString(R.string.durationformatshort);
        else
            durationFormat = context.getResources().getString(R.string.durationformatlong);
        return String.format(durationFormat, hours, minutes, seconds);
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLowDensity(Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // A density below 1.0 is lower than mdpi, for example 0.75 on ldpi screens.
        return density < 1.0f;
    }

    public static int getDimensionPixels(Context context, int resourceId) {
        // Rounds half up instead of truncating: 10.4px becomes 10 and 10.5px becomes 11.
        return (int)(context.getResources().getDimension(resourceId) + 0.5f);
    }

    public static boolean isApi14OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isApi17OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isApi18OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static void shareApp(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The link is appended directly after the resource text, with no separator.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content_string)+
                "https://share.example/app");
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, "" + context.getString(R.string.share_app)));
    }

    /**
     * Offers the song's content Uri to other apps through a chooser; any exception is swallowed
     * and nothing is shown.
     */
    public static void shareSong(Context context, long songId) {
        try {
            Uri uri = getSongUri(songId);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {}
    }

    public static enum GroupType {
        NA(0),Artist(1), Album(2), Playlist(3);

        GroupType(int id) {
            this.id = id;
        }
        public final int id;

        /**
         * Searches values in order: fromId(2) returns Album, while an id with no constant, such as
         * 7, throws IllegalArgumentException.
         */
        public static GroupType fromId(int id) {
            for (GroupType v : values()) {
                if (v.id == id) return v;
            }
            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }
}
