/*
 * Maps an equalizer preset to a Presets table row: an id primary key, a title and seven int
 * columns named by the string constants, with getters and setters and no other behaviour. The
 * constants serve as the column names in the annotations. Preset does not override equals, so list
 * lookups such as List.remove match only the same object.
 */
package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.ID;
import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

@TableInfo(name = "Presets")
public class Preset implements ID {

    public static final String ID = "_id";
    public static final String TITLE = "title";

    /**
     * SQLiteHelper's seeded presets give the first five of these columns values from -600 to 1500
     * and leave VR and BASS at 0; the class itself checks no range.
     */
    public static final String F60 = "F60";
    public static final String F230 = "F230";
    public static final String F910 = "F910";
    public static final String F3K = "F3K";
    public static final String F14K = "F14K";
    public static final String VR = "VR";
    public static final String BASS = "BASS";

    @ColumnInfo(name = Preset.ID, type = ColumnInfo.Type.LONG, isPrimaryKey = true)
    protected long id;
    @ColumnInfo(name = TITLE, type = ColumnInfo.Type.TEXT)
    protected String title;

    @ColumnInfo(name = F60, type = ColumnInfo.Type.INTEGER)
    protected int f60;
    @ColumnInfo(name = F230, type = ColumnInfo.Type.INTEGER)
    protected int f230;
    @ColumnInfo(name = F910, type = ColumnInfo.Type.INTEGER)
    protected int f910;
    @ColumnInfo(name = F3K, type = ColumnInfo.Type.INTEGER)
    protected int f3k;
    @ColumnInfo(name = F14K, type = ColumnInfo.Type.INTEGER)
    protected int f14k;
    @ColumnInfo(name = VR, type = ColumnInfo.Type.INTEGER)
    protected int vr;
    @ColumnInfo(name = BASS, type = ColumnInfo.Type.INTEGER)
    protected int bass;

    public Preset() {
    }

    /**
     * Takes an explicit id, for a preset whose row already exists.
     */
    public Preset(long id, String title, int f60, int f230, int f910, int f3k, int f14k, int vr, int bass) {
        this.id = id;
        this.title = title;
        this.f60 = f60;
        this.f230 = f230;
        this.f910 = f910;
        this.f3k = f3k;
        this.f14k = f14k;
        this.vr = vr;
        this.bass = bass;
    }

    /**
     * Leaves id at 0, as for the seeded presets that SQLiteHelper builds before inserting them.
     */
    public Preset(String title, int f60, int f230, int f910, int f3k, int f14k, int vr, int bass) {
        this.title = title;
        this.f60 = f60;
        this.f230 = f230;
        this.f910 = f910;
        this.f3k = f3k;
        this.f14k = f14k;
        this.vr = vr;
        this.bass = bass;
    }

    public int getBass() {
        return bass;
    }

    public int getF14k() {
        return f14k;
    }

    public int getF230() {
        return f230;
    }

    public int getF3k() {
        return f3k;
    }

    public int getF60() {
        return f60;
    }

    public int getF910() {
        return f910;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getVr() {
        return vr;
    }

    public void setBass(int bass) {
        this.bass = bass;
    }

    public void setF14k(int f14k) {
        this.f14k = f14k;
    }

    public void setF230(int f230) {
        this.f230 = f230;
    }

    public void setF3k(int f3k) {
        this.f3k = f3k;
    }

    public void setF60(int f60) {
        this.f60 = f60;
    }

    public void setF910(int f910) {
        this.f910 = f910;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVr(int vr) {
        this.vr = vr;
    }
}
