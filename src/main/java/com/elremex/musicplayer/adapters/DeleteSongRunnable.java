/*
 * Removes the row at the popup's remembered position from the adapter's items and redraws the
 * whole list; confirmDeleteSongs receives it as its callback.
 */
package com.elremex.musicplayer.adapters;

class DeleteSongRunnable implements Runnable {
  final SongMenuItemListener menuListener;

  DeleteSongRunnable(SongMenuItemListener menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void run() {
    menuListener.clickListener.adapter.items.remove(menuListener.clickListener.position);
    menuListener.clickListener.adapter.notifyDataSetChanged();
  }
}
