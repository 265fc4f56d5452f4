/*
 * Immutable album summary that holds an id, a name, and album and track counts. The no-argument
 * constructor sets the id and both counts to -1 and the name to an empty string.
 */
package com.elremex.musicplayer.models;

/**
 * 专辑概要
 */
public class AlbumSummary {
    public final long id;
    public final String name;
    public final int trackCount;
    public final int albumCount;

    public AlbumSummary(){
        id = -1;
        name = "";
        trackCount = -1;
        albumCount = -1;
    }

    /**
     * albumCount comes before trackCount here, unlike the field order.
     */
    public AlbumSummary(long id, String name, int albumCount, int trackCount) {
        this.id = id;
        this.name = name;
        this.trackCount = trackCount;
        this.albumCount = albumCount;
    }
}
