/*
 * Keeps one process-wide gateway to the equalizer database, opened with the application context on
 * the first getInstance call. Presets are cached in memory in the reverse of the order the DAO
 * returns them, and deletes and updates reread them through loadPresets. The default preset is an
 * id held in the first Settings row and matched against preset ids. Favourite songs and the saved
 * temporary preset are read and written straight through the DAO, and some favourite operations
 * show a toast.
 */
package com.elremex.musicplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteDAO;
import com.elremex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DoodleSQliteManager {

    /**
     * Created lazily by getInstance; close leaves it in place.
     */
    private static DoodleSQliteManager instance;
    private SQLiteHelper mSQLiteHelper;
    private SQLiteDatabase mSQLiteDatabase;
    private DoodleSQLiteDAO mDoodleSQLiteDAO;

    /**
     * Only held in memory; nothing here writes it to the database.
     */
    private Preset mCurrentPreset;
    private ArrayList<Preset> mPresets;
    private ArrayList<Settings> mSettings;

    private DoodleSQliteManager(Context context) {
        mSQLiteHelper = new SQLiteHelper(context);
        mSQLiteDatabase = mSQLiteHelper.getWritableDatabase();
        mDoodleSQLiteDAO = new DoodleSQLiteDAO(mSQLiteDatabase);
        mPresets = mDoodleSQLiteDAO.selectAll(Preset.class);
        // Reversed so the list agrees with addPreset, which puts new presets at index 0.
        Collections.reverse(mPresets);
        mSettings = mDoodleSQLiteDAO.selectAll(Settings.class);
    }

    /**
     * Closes the cached database and swallows any exception.
     */
    public static void close() {
        try {
            if(instance != null) {
                if(instance.mSQLiteDatabase != null) {
                    instance.mSQLiteDatabase.close();
                }
            }
        } catch (Exception e) { }
    }

    public static DoodleSQliteManager getInstance() {
        if(instance == null) {
            instance = new DoodleSQliteManager(MusicPlayerApp.appContext);
        }
        return instance;
    }

    public void addPreset(final Preset preset) {
        // Inserting at index 0 keeps the in-memory list in its reversed order without reading it
        // again.
        mPresets.add(0, preset);
        mDoodleSQLiteDAO.insert(preset);
    }

    public void clearFavoriteSongs() {
        mDoodleSQLiteDAO.deleteAll(FavoriteSong.class);
    }

    public void deleteFavoriteSong(Context context, Song song, FavoriteSong favoriteSong) {
        mDoodleSQLiteDAO.delete(favoriteSong);
        Toast.makeText(context, String.format(context.getString(R.string.number_song_delete_playlist),
                song.title, context.getString(R.string.playlist_favorite)), Toast.LENGTH_SHORT).show();
    }

    public void deletePreset(Preset preset) {
        // List.remove uses equals, which Preset does not override, so only the same object held in
        // the list is removed; the DAO delete runs either way.
        mPresets.remove(preset);
        mDoodleSQLiteDAO.delete(preset);
        // A deleted default gives way to the oldest preset left: getDefaultPreset leaves the
        // presets oldest first, and loadPresets puts the newest first again.
        if (getDefaultPreset() == null && !mPresets.isEmpty()) {
            setDefaultPreset(mPresets.get(0));
        }
        loadPresets();
    }

    public Preset getCurrentPreset() {
        return mCurrentPreset;
    }

    /**
     * Rereads presets and settings, which also replaces mPresets with the DAO's unreversed order.
     * The last preset whose id equals the first Settings row's value wins, and an empty settings
     * table (get(0) throws) or no match gives null. For example, with value 1 and presets with ids
     * 1 to 9, the preset with id 1 is returned.
     */
    public Preset getDefaultPreset() {
        Preset result = null;

        try {
            mPresets = mDoodleSQLiteDAO.selectAll(Preset.class);
            mSettings = mDoodleSQLiteDAO.selectAll(Settings.class);
            Settings setting = mSettings.get(0);
            for (Preset preset : mPresets) {
                if (preset.getId() == setting.getValue()) {
                    result = preset;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<FavoriteSong> getFavoriteSongs() {
        return mDoodleSQLiteDAO.selectAll(FavoriteSong.class);
    }

    /**
     * Reloads before searching, so the result comes from the database, not from earlier in-memory
     * changes; returns null when no id matches.
     */
    public Preset getPreset(long id) {
        loadPresets();
        for (Preset p : mPresets) {
            if (p.getId() == id) {
                return p;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match; with duplicate titles, the one first in the reversed list is
     * returned.
     */
    public Preset getPresetByTitle(String title) {
        loadPresets();
        for (Preset preset : mPresets) {
            if (preset.getTitle().equals(title)) {
                return preset;
            }
        }

        return null;
    }

    /**
     * Returns the field itself, so presets added with addPreset show up in it. After loadPresets
     * or getDefaultPreset reassign the field, earlier callers keep the list they were given.
     */
    public ArrayList<Preset> getPresets() {
        return mPresets;
    }

    /**
     * An empty table makes get(0) throw. The catch then builds a temporary preset from the default
     * preset and stores it, so the next call finds a row.
     */
    public TempPreset getTempPreset() {
        try {
            List<TempPreset> tps = mDoodleSQLiteDAO.selectAll(TempPreset.class);
            return tps.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Can't load from database, create a new one.
            TempPreset tempPreset = new TempPreset(getDefaultPreset());
            mDoodleSQLiteDAO.insert(tempPreset);
            return tempPreset;
        }
    }

    public void insertFavoriteSong(Context context, Song song) {
        // A song that is already a favourite is skipped with no toast.
        if (queryFavoriteSong(song.id) == null) {
            mDoodleSQLiteDAO.insert(new FavoriteSong(song.id));
            Toast.makeText(context, String.format(context.getString(R.string.list_add_playlist), context.getString(R.string.playlist_favorite)), Toast.LENGTH_SHORT).show();
        }
    }

    public void insertFavoriteSong(Context context, long[] ids) {
        // All inserts run inside one DAO transaction that finally ends. An exception stops the
        // loop and is swallowed, and the toast still shows.
        mDoodleSQLiteDAO.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                mDoodleSQLiteDAO.insert(new FavoriteSong(ids[i]));
            }
        } catch (Exception e) { } finally {
            mDoodleSQLiteDAO.endTransaction();
        }
        Toast.makeText(context, String.format(context.getString(R.string.list_add_playlist), context.getString(R.string.playlist_favorite)), Toast.LENGTH_SHORT).show();
    }

    public void loadPresets() {
        mPresets = mDoodleSQLiteDAO.selectAll(Preset.class);
        Collections.reverse(mPresets);
    }

    public FavoriteSong queryFavoriteSong(long id) {
        // The song id is bound as a selection argument; the first match is returned, or null when
        // there is none.
        List<FavoriteSong> list = mDoodleSQLiteDAO.selectAll(FavoriteSong.class, FavoriteSong.SONG_ID + " = ?", new String[]{ String.valueOf(id) });
        if(list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void saveTempPreset(final TempPreset tempPreset) {
        if(tempPreset == null) return;

        try {
            // The insert runs in the delete-done callback, so the new row is written only after
            // the old TempPreset rows are removed.
            mDoodleSQLiteDAO.deleteAll(TempPreset.class, new DoodleSQLiteDAO.SimpleSQLiteDAOListener() {
                @Override
                public void onDeleteAllDone() {
                    mDoodleSQLiteDAO.insert(tempPreset);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentPreset(Preset preset) {
        mCurrentPreset = preset;
    }

    /**
     * Stores the preset id, cast to int, in the first Settings row. A missing row or a null preset
     * throws inside the try and leaves the setting as it was. For example, a preset with id 4 sets
     * the value to 4, which getDefaultPreset then matches.
     */
    public void setDefaultPreset(Preset preset) {
        try {
            mSettings = mDoodleSQLiteDAO.selectAll(Settings.class);
            Settings setting = mSettings.get(0);
            setting.setValue((int)preset.getId());
            mDoodleSQLiteDAO.update(setting);
        } catch (Exception e) { }
    }

    public void updatePreset(Preset preset) {
        mDoodleSQLiteDAO.update(preset);
        // The list may hold other copies of this preset, so it is read again.
        loadPresets();
    }
}
