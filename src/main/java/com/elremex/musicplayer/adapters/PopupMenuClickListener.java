/*
 * Opens the per-song popup menu for one list row and keeps the adapter and row position so the
 * menu handler can act on that row. The remove-from-playlist item is shown only when
 * shuffleEnabled is set and the list is the favorites list or a regular playlist.
 */
package com.elremex.musicplayer.adapters;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.prefs.MusicUtils;

class PopupMenuClickListener implements View.OnClickListener {
  final SongListAdapter adapter;
  final int position;

  PopupMenuClickListener(SongListAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    PopupMenu popup = new PopupMenu(adapter.activity, v);
    // Each click builds a new popup, and its handler reads adapter and position back from this
    // object.
    popup.setOnMenuItemClickListener(new SongMenuItemListener(this));
    popup.inflate(R.menu.popup_song);
    popup.show();

    // -4 is the favorites list, non-negative ids are regular playlists
    if (adapter.shuffleEnabled
        && (adapter.playlistId == MusicUtils.SpecialPlaylist.Favorite.id
            || adapter.playlistId >= 0)) {

      Menu menu = popup.getMenu();
      MenuItem item = menu.findItem(R.id.popup_song_remove_playlist);
      item.setVisible(true);
    }
  }

}
