/*
 * When the tag dialog reports new values, calls MediaLibrary.reloadAll and gives it a
 * TagUpdateRunnable holding the new title, album and artist for this song.
 */
package com.elremex.musicplayer.adapters;

import com.elremex.musicplayer.dialogs.EditTagDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.media.MediaLibrary;

class TagEditorCallback implements EditTagDialog.OnTagEditedListener {
  final SongMenuItemListener menuListener;
  final Song song;

  TagEditorCallback(SongMenuItemListener menuListener, Song song) {
    this.menuListener = menuListener;
    this.song = song;
  }

  @Override
  public void onTagEdited(final String title, final String album, final String artist) {
    MediaLibrary.reloadAll(new TagUpdateRunnable(this, title, album, artist));
  }
}
