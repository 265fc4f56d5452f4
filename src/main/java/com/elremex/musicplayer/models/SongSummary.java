/*
 * Immutable song summary that holds an id, a title, an artist and a song count. The no-argument
 * constructor sets the id and the count to -1 and the strings to empty.
 */
package com.elremex.musicplayer.models;

/**
 * 歌曲概要
 */

public class SongSummary {
    public final long id;
    public final String title;
    public final String artist;
    public final int songCount;

    public SongSummary(){
        id = -1;
        title = "";
        artist = "";
        songCount = -1;
    }

    /**
     * artistId and year are accepted but not stored.
     */
    public SongSummary(long id, String title, String artist, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.songCount = songCount;
    }
}
