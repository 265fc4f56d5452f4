package com.elremex.musicplayer.models;

/**
 * 单曲的记录
 */

public class Song {
    public long id;//歌曲ID
    public long dateAdded;
    public long duration;//歌曲时长
    public String title;//歌曲名
    public String artist;//艺术家
    public String album;//专辑
    public int trackNumber;//在专辑中的位置
    public int year;//专辑发布年份
    public String path;//歌曲路径

    /**
     * -1 numbers and empty strings mark a placeholder; fields stay public and mutable after
     * construction.
     */
    public Song(){
        id = -1;
        dateAdded = -1;
        duration = -1;
        title = "";
        artist = "";
        album = "";
        trackNumber = -1;
        year = -1;
        path = "";
    }

    /**
     * The parameter order matches the field order, with path last.
     */
    public Song(long id, long dateAdded, long duration, String title, String artist, String album, int trackNumber, int year, String path) {
        this.id = id;
        this.dateAdded = dateAdded;
        this.duration = duration;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.trackNumber = trackNumber;
        this.year = year;
        this.path = path;
    }
}
