package com.elremex.musicplayer.listeners;

/**
 * 歌曲播放过程中的一些事件
 */
public interface PlaybackCallbacks {
    /**
     * 播放开始
     */
    void onPlayStarted();

    /**
     * 播放暂停
     */
    void onPlayPaused();

    /**
     * 歌曲切换
     */
    void onTrackChanged();

    /**
     * 播放停止
     */
    void onStopped();

    /**
     * 播放队列更新
     */
    void onQueueUpdated();
}
