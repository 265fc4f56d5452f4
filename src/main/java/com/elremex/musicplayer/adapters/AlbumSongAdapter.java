package com.elremex.musicplayer.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.dialogs.EditTagDialog;
import com.elremex.musicplayer.fragments.LibraryFragment;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.MusicVisualizer;

import java.util.List;

/**
 * Lists the songs of one album. A row tap plays the whole album's id array, starting at that row,
 * so songIds must stay index-aligned with songs.
 */
public class AlbumSongAdapter extends RecyclerView.Adapter<AlbumSongAdapter.SongViewHolder> {

    private List<Song> songs;
    private long[] songIds;
    private MainActivity2 activity;
    private LibraryFragment fragment;
    private long albumId;

    public AlbumSongAdapter(MainActivity2 activity, LibraryFragment fragment, List<Song> songs, long albumId) {
        this.songs = songs;
        this.activity = activity;
        this.fragment = fragment;
        // songs must be assigned before this call because buildSongIds reads it. albumId is not
        // used there, so it can follow.
        this.songIds = buildSongIds();
        this.albumId = albumId;
    }

    // Replaces the list of songs and rebuilds the id array
    public void setSongs(List<Song> songs) {
        // Does not notify the RecyclerView; whoever calls this must trigger the redraw.
        this.songs = songs;
        // Rebuilt together with songs so a row index still maps to the same song in both.
        this.songIds = buildSongIds();
    }

    /**
     * Element i is the id of row i. A null song list yields an empty array, so the click guard
     * rejects every position.
     */
    public long[] buildSongIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return (songs != null) ? songs.size() : 0;
    }


    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the song row layout
        View view = inflater.inflate(R.layout.item_album_song, parent, false);
        // Return the new holder instance containing the inflated view
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        // Get the Song object at the current position
        Song song = songs.get(position);

        // Position at bind time, read later by the click handler. It goes stale if rows shift
        // without a rebind, which is why onClick checks it against songIds.
        holder.position = position;
        // Bind the song title to the TextView in the ViewHolder
        holder.titleView.setText(song.title);
        // Bind the song duration to the TextView in the ViewHolder, formatted using MusicUtils
        holder.durationView.setText(MusicUtils.formatDuration(activity, song.duration / 1000));

        // Get the track number of the song
        int trackNumber = song.trackNumber;
        // If the track number is zero, set the track view text to "-"
        if (trackNumber == 0) {
            // A zero track number shows "-" instead of "0".
            holder.trackView.setText("-");
        } else {
            // Otherwise, set the track view text to the actual track number
            holder.trackView.setText(String.valueOf(trackNumber));
        }

        // Get the application tag
        String tag = AppInfo.getAppTag();

        // If the current song's ID matches the one stored in the Music Player
        if (MusicPlayer.getCurrentAudioId() == song.id) {
            // Highlight the playing song with the accent color
            int accentColor = com.afollestad.appthemeengine.Config.accentColor(activity, tag);
            // The title keeps 87% of the colour's alpha and the duration 54%: an opaque alpha of
            // 255 gives 221 and 137.
            holder.titleView.setTextColor(Color.argb((int) (Color.alpha(accentColor) * 0.87F), Color.red(accentColor),
                    Color.green(accentColor), Color.blue(accentColor)));
            holder.durationView.setTextColor(Color.argb((int) (Color.alpha(accentColor) * 0.54F), Color.red(accentColor),
                    Color.green(accentColor), Color.blue(accentColor)));
            // Show the visualizer only while playing
            if (MusicPlayer.isPlaying()) {
                // The colour is set before the view is shown so it never appears with a previous
                // row's colour.
                holder.visualizerView.setColor(accentColor);
                holder.visualizerView.setVisibility(View.VISIBLE);
            } else {
                holder.visualizerView.setVisibility(View.GONE);
            }
        } else {
            // Otherwise, use the theme text colors based on the tag
            holder.titleView.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(activity, tag));
            holder.durationView.setTextColor(com.afollestad.appthemeengine.Config.textColorSecondary(activity, tag));
            // Both branches set colours and visibility because holders are recycled. Otherwise a
            // reused row would keep the playing highlight or visualizer.
            holder.visualizerView.setVisibility(View.GONE);
        }

        // Rebound on every bind so the menu acts on this row's current position, not the one the
        // holder had before recycling.
        bindPopupMenu(holder, position);
    }

    /**
     * Row holder. A tap anywhere on the row starts playback.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected int position;
        protected TextView titleView;
        protected TextView durationView;
        protected TextView trackView;
        protected ImageView menuView;
        private MusicVisualizer visualizerView;

        public SongViewHolder(View itemView) {
            super(itemView);

            // Initialize the song title TextView from the itemView
            this.titleView = (TextView) itemView.findViewById(R.id.song_title);

            // Initialize the song duration TextView from the itemView
            this.durationView = (TextView) itemView.findViewById(R.id.song_duration);

            // Initialize the track number TextView from the itemView
            this.trackView = (TextView) itemView.findViewById(R.id.trackNumber);

            // Initialize the popup menu ImageView from the itemView
            this.menuView = (ImageView) itemView.findViewById(R.id.popup_menu);

            // Initialize the music visualizer from the itemView
            this.visualizerView = (MusicVisualizer) itemView.findViewById(R.id.visualizer);

            // Set the click listener for the entire itemView
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps whose stored position no longer fits songIds, e.g. after setSongs shrank
            // the list.
            if (position >= 0 && position < songIds.length) {
                // The full album id array is passed with the tapped index, so playback continues
                // through the rest of the album.
                MusicPlayer.playAll(activity, songIds, position, albumId, MusicUtils.GroupType.Album, false);
            }
        }
    }

    /**
     * Binds a listener to the given popup menu view.
     *
     * @param viewHolder The view holder for the song item.
     * @param position   The song position in the list.
     */
    private void bindPopupMenu(SongViewHolder viewHolder, final int position) {
        // Set an OnClickListener on the popup menu view.
        viewHolder.menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Create a new PopupMenu object.
                PopupMenu popup = new PopupMenu(activity, v);

                // Set a MenuItem.OnMenuItemClickListener on the popup menu.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    // Each action reads songs.get(position) when the item is chosen, so it uses
                    // the list as it is then, not as it was at bind time.
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        long[] songIds;
                        DialogFragment frag;
                        FragmentManager fm;
                        String tag;
                        switch (item.getItemId()) {
                            case R.id.popup_song_play_next:
                                // Set the ID for the 'play next' function.
                                songIds = new long[]{
                                        songs.get(position).id
                                };
                                // A single song is queued with no source group (-1, GroupType.NA),
                                // unlike the album playback on row tap.
                                MusicPlayer.playNext(activity, songIds, -1, MusicUtils.GroupType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                // Set the ID for the 'add to queue' function.
                                songIds = new long[]{
                                        songs.get(position).id
                                };
                                MusicPlayer.addToQueue(activity, songIds, -1, MusicUtils.GroupType.NA);
                                break;
                            case R.id.popup_song_addto_playlist:
                                // Create the 'add to playlist' dialog for the song.
                                frag = AddToPlaylistDialog.forSong(songs.get(position));
                                // Show the 'add to playlist' dialog.
                                fm = activity.getSupportFragmentManager();
                                tag = "ADD_PLAYLIST";
                                frag.show(fm, tag);
                                break;
                            case R.id.popup_song_tag:
                                // The Song is captured here so the edit callback still refers to
                                // it even if the list changes before the dialog returns.
                                Song song = songs.get(position);
                                frag = EditTagDialog.newInstance(song,
                                        new EditTagDialog.OnTagEditedListener() {
                                    @Override
                                    public void onTagEdited(String title, String artist, String album) {
                                        // The refresh runs only after the library reload
                                        // completes, so the fragment re-reads the edited tags.
                                        MediaLibrary.reloadAll(new Runnable() {
                                            @Override
                                            public void run() {
                                                fragment.refresh();
                                                // Only the player's own track needs refreshing when
                                                // the edited song is the one currently loaded.
                                                if (song.id == MusicPlayer.getCurrentAudioId()) {
                                                    MusicPlayer.refreshSong(song.id);

                                                    // Notify the main activity
                                                    MainActivity mainActivity = MainActivity.getInstance();
                                                    mainActivity.getMessageHandler().sendEmptyMessage(3);
                                                }
                                            }
                                        });
                                    }
                                }
                                );
                                fm = activity.getSupportFragmentManager();
                                tag = "EDIT_TAG";
                                frag.show(fm, tag);
                                break;
                            case R.id.popup_song_share:
                                // Set the ID for the 'share' function.
                                final long songId = songs.get(position).id;
                                MusicUtils.shareSong(activity, songId);
                                break;
                            case R.id.popup_song_set_ringtone:
                                // Set the ID for the 'set ringtone' function.
                                MusicUtils.setAsRingtone(activity, songs.get(position).id);
                                break;
                            case R.id.popup_song_delete:
                                // Set the ID for the 'delete' function.
                                songIds = new long[]{
                                        songs.get(position).id
                                };
                                // Nothing is deleted until the user confirms. The library reload
                                // and fragment refresh run only on confirmation.
                                MusicUtils.confirmDeleteSongs(activity,
                                        songs.get(position).title, songIds, new Runnable() {
                                            @Override
                                            public void run() {
                                                MediaLibrary.reloadAll(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        fragment.refresh();
                                                    }
                                                });
                                            }
                                        });
                                break;
                        }

                        // Returns false for every item, including handled ones.
                        return false;
                    }

                });

                // Inflate the menu resource.
                popup.inflate(R.menu.popup_song);

                // Show the popup menu.
                popup.show();
            }

        });

    }

}
