/*
 * Handles the song popup menu. Each choice reads the Song at the tapped position from the
 * adapter's items and passes its id or object to MusicPlayer, MusicUtils or a dialog. The choices
 * that break out of the switch log one analytics event named by action. Playlist removal instead
 * redraws the list and returns early without logging. Every path returns false.
 */
package com.elremex.musicplayer.adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.dialogs.EditTagDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.Analytics;
import com.elremex.musicplayer.prefs.MusicUtils;

class SongMenuItemListener implements PopupMenu.OnMenuItemClickListener {
  final PopupMenuClickListener clickListener;

  SongMenuItemListener(PopupMenuClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    long[] songIds;
    Song song;

    String action;

    switch (item.getItemId()) {

      case R.id.popup_song_play_next:
        action = "Play_Next";
        songIds = new long[] {((Song) clickListener.adapter.items.get(clickListener.position)).id};
        MusicPlayer.playNext(
            clickListener.adapter.activity, songIds, -1, MusicUtils.GroupType.NA);
        break;

      case R.id.popup_song_addto_queue:
        action = "Add_To_Queue";

        songIds = new long[] {((Song) clickListener.adapter.items.get(clickListener.position)).id};
        MusicPlayer.addToQueue(
            clickListener.adapter.activity, songIds, -1, MusicUtils.GroupType.NA);
        break;

      case R.id.popup_song_addto_playlist:
        action = "Add_To_Playlist";

        AddToPlaylistDialog.forSong((Song) clickListener.adapter.items.get(clickListener.position))
            .show(clickListener.adapter.activity.getSupportFragmentManager(), "ADD_PLAYLIST");
        break;

      case R.id.popup_song_remove_playlist:
        long songId = ((Song) clickListener.adapter.items.get(clickListener.position)).id;
        // A negative playlistId here is the favorites list, because the remove item is shown only
        // for Favorite or non-negative ids.
        if (clickListener.adapter.playlistId < 0) {
          //收藏歌曲多移除
          if (songId >= 0) {
            // The row is dropped only for a non-negative id that has a favorite record; otherwise
            // the list is only redrawn.
            FavoriteSong favoriteSong =
                DoodleSQliteManager.getInstance().queryFavoriteSong(songId);
            if (favoriteSong != null) {
              DoodleSQliteManager.getInstance()
                  .deleteFavoriteSong(
                      clickListener.adapter.activity,
                      MediaLibrary.findSongById(songId),
                      favoriteSong);
              clickListener.adapter.removeItem(clickListener.position);
            }
          }
        } else {
          MusicUtils.removeFromPlaylist(
              clickListener.adapter.activity, songId, clickListener.adapter.playlistId);
          clickListener.adapter.removeItem(clickListener.position);
        }
        // Runs in every removal case, including when nothing was removed.
        clickListener.adapter.notifyDataSetChanged();
        return false;

      case R.id.popup_song_tag:
        action = "Tag_Editor";

        song = (Song) clickListener.adapter.items.get(clickListener.position);

        // The callback keeps this same Song object, so edited tags are written into the list row
        // itself.
        EditTagDialog.newInstance(song, new TagEditorCallback(this, song))
            .show(clickListener.adapter.activity.getSupportFragmentManager(), "EDIT_TAG");

        break;
      case R.id.popup_song_set_ringtone:
        action = "Set_As_Ringtone";

        MusicUtils.setAsRingtone(
            clickListener.adapter.activity,
            ((Song) clickListener.adapter.items.get(clickListener.position)).id);
        break;
      case R.id.popup_song_share:
        action = "Share";

        MusicUtils.shareSong(
            clickListener.adapter.activity,
            ((Song) clickListener.adapter.items.get(clickListener.position)).id);
        break;

      case R.id.popup_song_delete:
        action = "Delete";

        song = (Song) clickListener.adapter.items.get(clickListener.position);
        songIds = new long[] {song.id};
        // DeleteSongRunnable is passed so that MusicUtils can drop the row from the list when it
        // runs it.
        MusicUtils.confirmDeleteSongs(
            clickListener.adapter.activity, song.title, songIds, new DeleteSongRunnable(this));
        break;
      default:
        return false;
    }

    // Reached by each case that breaks, and each of them has set action.
    Analytics.trackEvent("Song_Operation", action);
    return false;
  }


}
