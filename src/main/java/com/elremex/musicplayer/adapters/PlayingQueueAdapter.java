/*
 * Binds the current playing queue, one row per song. The row at MusicPlayer's queue position is
 * drawn in the accent colour, with a visualizer shown only while playback runs. A row's delete
 * button removes the track from the player and from this list, then refreshes every row and the
 * fragment's now-playing text. Tapping a row jumps playback to that queue position. The song list
 * is kept by reference, so the public mutators change the caller's list.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.QueueFragment;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.widgets.MusicVisualizer;

import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayingQueueAdapter extends RecyclerView.Adapter<PlayingQueueAdapter.QueueViewHolder> {

    private QueueFragment fragment;
    /**
     * Held by reference, not copied; clear, insertSong and removeSong change the caller's list.
     */
    private List<Song> songs;
    private Activity activity;
    private String themeName;

    public PlayingQueueAdapter(Activity activity, QueueFragment fragment, List<Song> songs) {
        this.fragment = fragment;
        this.songs = songs;
        this.activity = activity;
        // The theme tag is read once, so every colour lookup uses the tag in effect when the
        // adapter was created.
        this.themeName = AppInfo.getAppTag();
    }

    @Override
    public PlayingQueueAdapter.QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.item_playing_queue, parent, false);
        return new QueueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlayingQueueAdapter.QueueViewHolder holder, final int position) {
        final Song currentItem = songs.get(position);
        // Stored for the row click, which uses this bind-time position.
        holder.position = position;

        holder.titleView.setText(currentItem.title);
        holder.artistView.setText(currentItem.artist);

        // The current song is found by index match only, so a queue position outside the list
        // highlights no row.
        int currentItemIndex = MusicPlayer.getQueuePosition(false);
        if (currentItemIndex == position) {
            holder.titleView.setTextColor(com.afollestad.appthemeengine.Config.accentColor(activity, themeName));
            holder.artistView.setTextColor(com.afollestad.appthemeengine.Config.accentColor(activity, themeName));
            if (MusicPlayer.isPlaying()) {
                holder.visualizer.setColor(com.afollestad.appthemeengine.Config.accentColor(activity, themeName));
                holder.visualizer.setVisibility(View.VISIBLE);
            } else {
                // The visualizer is hidden in both non-playing branches, because a recycled row
                // may still show it from an earlier bind.
                holder.visualizer.setVisibility(View.GONE);
            }
        } else {
            holder.titleView.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(activity, themeName));
            holder.artistView.setTextColor(com.afollestad.appthemeengine.Config.textColorSecondary(activity, themeName));
            holder.visualizer.setVisibility(View.GONE);
        }

        bindDeleteButton(holder, position);
    }

    private void bindDeleteButton(QueueViewHolder holder, final int position) {
        // position is the one captured at bind time. The track id is read before the row leaves
        // songs so the player gets the right track.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove song from playing queue
                MusicPlayer.removeTrackAtPosition(songs.get(position).id, position);

                // refresh the playing queue
                songs.remove(position);
                // A full refresh rebinds every row, so the positions captured in later rows shift
                // down by one to match the shortened list.
                notifyDataSetChanged();

                fragment.updateNowPlayingText();
            }
        });
    }

    /**
     * Does not notify the adapter; the caller must refresh the view.
     */
    public void insertSong(int position, Song song) {
        songs.add(position, song);
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public Song getSong(int position) {
        return songs.get(position);
    }

    /**
     * Empties the caller's list too, because it is shared.
     */
    public void clear() {
        songs.clear();
        notifyDataSetChanged();
    }

    /**
     * Like insertSong, this leaves notifying the adapter to the caller.
     */
    public void removeSong(int position) {
        songs.remove(position);
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected TextView artistView;
        protected MaterialIconView deleteButton;
        protected int position;
        private MusicVisualizer visualizer;

        public QueueViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.song_title);
            artistView = (TextView) view.findViewById(R.id.song_artist);
            deleteButton = (MaterialIconView) view.findViewById(R.id.btn_del);
            MaterialIconView reorderIcon = (MaterialIconView) view.findViewById(R.id.reorder);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The bounds check skips a tap whose bind-time position is past the end of a list that
            // has since shrunk.
            if (position >= 0 && position < songs.size()) {
                MusicPlayer.setQueuePosition(position, false);
            }
        }
    }
}
