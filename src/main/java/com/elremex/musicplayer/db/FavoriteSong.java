/*
 * Maps one favourite song to a FavoriteSong table row through the ColumnInfo annotations: a long
 * _id primary key and a song_id column declared UNIQUE.
 */
package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.ID;
import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

@TableInfo(name = "FavoriteSong")
public class FavoriteSong implements ID {

    public static final String ID = "_id";
    public static final String SONG_ID = "song_id";

    @ColumnInfo(name = FavoriteSong.ID, type = ColumnInfo.Type.LONG, isPrimaryKey = true)
    protected long id;
    /**
     * UNIQUE allows each song only once; DoodleSQliteManager also checks queryFavoriteSong before
     * a single insert.
     */
    @ColumnInfo(name = SONG_ID, type = ColumnInfo.Type.LONG, condition = "UNIQUE")
    protected long song_id;

    public FavoriteSong() {
    }

    /**
     * Used for new rows; id stays 0.
     */
    public FavoriteSong(long song_id) {
        this.song_id = song_id;
    }

    public FavoriteSong(long id, long song_id) {
        this.id = id;
        this.song_id = song_id;
    }

    public long getId() {
        return id;
    }


    public long getSongId() {
        return song_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSongId(long song_id) {
        this.song_id = song_id;
    }

}
