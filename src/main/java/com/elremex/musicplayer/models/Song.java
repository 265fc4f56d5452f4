/*
 * Mutable record of one track that holds its ids, its title, artist and album names, its duration,
 * its position in the album and its file path. It implements java.io.Serializable, so Java object
 * serialization can write it.
 */
package com.elremex.musicplayer.models;

/**
 * 单曲的记录
 */

public class Song implements java.io.Serializable {
    public long id;//歌曲ID
    public long albumId;
    public long artistId;
    public String title;//歌曲名
    public String artist;//艺术家
    public String album;//专辑
    public long duration;//歌曲时长
    public int trackNumber;//在专辑中的位置
    public String path;//歌曲路径

    /**
     * Gives an empty record: every numeric field is -1 and every String is empty rather than null.
     */
    public Song(){
        id = -1;
        albumId = -1;
        artistId = -1;
        title = "";
        artist = "";
        album = "";
        duration = -1;
        trackNumber = -1;
        path = "";
    }

    /**
     * The parameters follow the field order one to one, so each argument goes straight into the
     * field with the same name.
     */
    public Song(long id, long albumId, long artistId, String title, String artist, String album, long duration, int trackNumber, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
    }
}
