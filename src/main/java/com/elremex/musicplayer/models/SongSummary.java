package com.elremex.musicplayer.models;

/**
 * 歌曲概要
 */

public class SongSummary {
    public final long id;
    public final String title;
    public final String artist;
    public final int trackNumber;

    /**
     * -1 numbers and empty strings mark a placeholder summary.
     */
    public SongSummary(){
        id = -1;
        title = "";
        artist = "";
        trackNumber = -1;
    }

    /**
     * albumId and year are accepted but not stored.
     */
    public SongSummary(long id, String title, String artist, long albumId, int trackNumber, int year) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.trackNumber = trackNumber;
    }
}
