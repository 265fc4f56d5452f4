package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

/**
 * One key/value row. The first row holds the id of the default preset.
 */
@TableInfo(name = "Settings")
public class Settings {

    public static final String ID = "_id";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    @ColumnInfo(name = Settings.ID, type = ColumnInfo.Type.LONG, isPrimaryKey = true)
    protected long id;
    @ColumnInfo(name = KEY, type = ColumnInfo.Type.TEXT)
    protected String key;
    @ColumnInfo(name = VALUE, type = ColumnInfo.Type.INTEGER)
    protected int value;

    public Settings() {
    }

    public Settings(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
