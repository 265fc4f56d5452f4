/*
 * Opens equalizer.db at version 1 through the annotation-driven base helper and names the four row
 * classes it covers. When the database is first created, it seeds nine presets and the
 * default-preset setting.
 */
package com.elremex.musicplayer.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteDAO;
import com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteOpenHelper;

public class SQLiteHelper extends DoodleSQLiteOpenHelper {

    private static final String DB_NAME = "equalizer.db";
    private static final int DB_VERSION = 1;

    private Context mContext;

    /**
     * Only this constructor sets mContext, which onCreate needs for string resources. onCreate
     * runs later, when the database is first opened, so the field is set by then.
     */
    public SQLiteHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public Class<?>[] getClassesToTables() {
        // Each listed class is a row type carrying TableInfo and ColumnInfo annotations.
        return new Class<?>[]{Preset.class, Settings.class, TempPreset.class, FavoriteSong.class};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base setup runs before any row is inserted.
        super.onCreate(db);

        Resources res = mContext.getResources();

        // Titles come from string resources, so the stored titles are in the language active when
        // the database was created.
        Preset flat = new Preset(res.getString(R.string.preset_flat), 0, 0, 0, 0, 0, 0, 0);

        Preset classical = new Preset(res.getString(R.string.preset_classical), 1000, 600, -400, 800, 800, 0, 0);
        Preset metal = new Preset(res.getString(R.string.preset_metal), 800, 200, 1500, 600, 0, 0, 0);
        Preset latin = new Preset(res.getString(R.string.preset_latin), 1200, 400, -600, 200, 1400, 0, 0);
        Preset pop = new Preset(res.getString(R.string.preset_pop), -200, 400, 1000, 200, -400, 0, 0);
        Preset dance = new Preset(res.getString(R.string.preset_dance), 1200, 0, 400, 800, 200, 0, 0);
        Preset rock = new Preset(res.getString(R.string.preset_rock), 1000, 600, -200, 600, 1000, 0, 0);
        Preset hiphop = new Preset(res.getString(R.string.preset_hiphop), 1000, 600, 0, 600, 1000, 0, 0);
        Preset normal = new Preset(res.getString(R.string.preset_normal), 600, 200, 0, 200, 600, 0, 0);

        DoodleSQLiteDAO doodleSQLiteDAO = new DoodleSQLiteDAO(db);

        doodleSQLiteDAO.insert(flat);
        doodleSQLiteDAO.insert(classical);
        doodleSQLiteDAO.insert(metal);
        doodleSQLiteDAO.insert(latin);
        doodleSQLiteDAO.insert(pop);
        doodleSQLiteDAO.insert(dance);
        doodleSQLiteDAO.insert(rock);
        doodleSQLiteDAO.insert(hiphop);
        doodleSQLiteDAO.insert(normal);

        // getDefaultPreset compares the value 1 with preset ids, so the default is whichever
        // seeded preset was given id 1.
        doodleSQLiteDAO.insert(new Settings("key_preset_default", 1));
    }
}
