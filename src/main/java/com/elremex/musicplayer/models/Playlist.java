/*
 * An immutable playlist entry with all three fields final; it is Serializable, so it can go into a
 * Bundle or Intent as is.
 */
package com.elremex.musicplayer.models;

/**
 * 播放列表
 */
public class Playlist implements java.io.Serializable {
    public final long id;
    public final String name;
    public final int songCount;

    /**
     * Negative ids mark the built-in lists and the ad row; -1 songCount means not counted.
     */
    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
