/*
 * Writes edited tags into the Song object shared with the list and leaves a field unchanged when
 * its new value is null, then redraws the adapter. If that song is the current track, MusicPlayer
 * refreshes it and message 3 is sent to the main activity's handler.
 */
package com.elremex.musicplayer.adapters;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.activities.MainActivity;

class TagUpdateRunnable implements Runnable {
  final TagEditorCallback callback;
  final String title;
  final String album;
  final String artist;

  TagUpdateRunnable(TagEditorCallback callback, String title, String album, String artist) {
    this.callback = callback;
    this.title = title;
    this.album = album;
    this.artist = artist;
  }

  @Override
  public void run() {
    if (title != null) {
      callback.song.title = title;
    }
    if (album != null) {
      callback.song.album = album;
    }
    if (artist != null) {
      callback.song.artist = artist;
    }

    callback.menuListener.clickListener.adapter.notifyDataSetChanged();

    if (callback.song.id == MusicPlayer.getCurrentAudioId()) {
      MusicPlayer.refreshSong(callback.song.id);
      MainActivity.getInstance().getMessageHandler().sendEmptyMessage(3);
    }
  }
}
