/*
 * Lets the user pick where one song or a set of song ids should go: a new playlist, the favorites,
 * or one of the existing playlists. The factories store the targets both in fields and in the
 * fragment arguments. onCreateDialog reads the targets back from the arguments and loads the
 * playlists into a RecyclerView adapter. Tapping the favorites row or a playlist row writes the
 * songs, sets MediaLibrary.playlistsDirty, dismisses the dialog and then notifies the optional
 * callback. The new-playlist row opens NewPlaylistDialog as a child fragment, which calls
 * refresh() on this dialog after creating a playlist so the list shows it.
 */
package com.elremex.musicplayer.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.media.PlaylistLoader;
import com.elremex.musicplayer.media.PlaylistMembers;
import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;

import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class AddToPlaylistDialog extends LoggingDialogFragment {
    PlaylistAdapter adapter;
    /**
     * Each factory sets one of song and songIds and clears the other. The click handlers check
     * song first and write nothing to storage if both are null.
     */
    Song song;
    long[] songIds;
    /**
     * Optional; when it is null, the notification after adding is skipped. It is held only in this
     * field and is not stored in the arguments.
     */
    private Callback callback;

    public static AddToPlaylistDialog forSong(Song song) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        dialog.song = song;
        dialog.songIds = null;
        // Kept in the arguments too, so a dialog recreated by the system still has its songs.
        Bundle args = new Bundle();
        args.putSerializable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    public static AddToPlaylistDialog forSongs(long[] songIds) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        dialog.song = null;
        dialog.songIds = songIds;
        Bundle args = new Bundle();
        args.putLongArray("ids", songIds);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reloads the playlists and swaps them into the adapter; a child NewPlaylistDialog calls this
     * after creating a playlist. It depends on onCreateDialog having run, because the adapter is
     * created there.
     */
    public void refresh() {
        List<Playlist> playlists = PlaylistLoader.load(getActivity(), false);
        adapter.setItems(playlists);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The targets are restored from the arguments rather than taken from the fields, which are
        // empty when the system recreates the fragment. A missing key reads as null.
        song = (Song) getArguments().getSerializable("song");
        songIds = getArguments().getLongArray("ids");
        List<Playlist> playlists = PlaylistLoader.load(getActivity(), false);

        adapter = new PlaylistAdapter(playlists);

        com.afollestad.materialdialogs.MaterialDialog.Builder db = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        db.title("Add to playlist");

        db.customView(R.layout.layout_addplaylist_recycler, false);
        // Assigned to the dialog field inherited from LoggingDialogFragment.
        dialog = db.build();

        View view = dialog.getCustomView();
        // Applies the app theme to the custom view before the list is wired in.
        com.afollestad.appthemeengine.ATE.apply(view, AppInfo.getAppTag());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return dialog;
    }

    public static interface Callback {
        public void onPlaylistAdded();
    }

    public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
        private List<Playlist> items;

        public PlaylistAdapter(List<Playlist> items) {
            this.items = items;
        }

        // Row 0 creates a new playlist, row 1 is the favorites, the rest are the playlists.
        @Override
        public int getItemCount() {
            return items.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so onCreateViewHolder can pick the layout from
            // the type alone: 0 and 1 get the fixed rows, and any type of 2 or more gets a
            // playlist row. As a result, a holder is only reused for the same position.
            return position;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemHolder holder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addplaylist_material, parent, false);
                holder = new NewPlaylistHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addplaylist_material, parent, false);
                holder = new FavoriteHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addplaylist_image, parent, false);
                holder = new SongHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Each holder reads what it needs from the position. Only SongHolder uses it,
            // subtracting 2.
            holder.bind(position);
        }

        public void setItems(List<Playlist> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public abstract class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ItemHolder(View itemView) {
                super(itemView);
                // Every row is clickable; each subclass's onClick decides what the click does.
                itemView.setOnClickListener(this);
            }

            public abstract void bind(int position);
        }

        public class FavoriteHolder extends ItemHolder {
            MaterialIconView icon;
            TextView title;

            public FavoriteHolder(View itemView) {
                super(itemView);
                icon = (MaterialIconView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.text);
            }

            @Override
            public void bind(int position) {
                // The accent color comes from the app theme engine for the app tag.
                int color = com.afollestad.appthemeengine.Config.accentColor(getContext(), AppInfo.getAppTag());

                icon.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.FAVORITE_EMPTY);
                icon.setSizeDp(24);
                // Drawn on the background color set next.
                icon.setColor(Color.WHITE);
                icon.setBackgroundColor(color);
                title.setText(R.string.playlist_favorite);
                title.setTextColor(getResources().getColor(R.color.color87_black_transparent));
            }

            @Override
            public void onClick(View v) {
                // Favorites accept either the single song or the id array, depending on which
                // factory built the dialog.
                if (song != null)
                    DoodleSQliteManager.getInstance().insertFavoriteSong(getContext(), song);
                else if (songIds != null) {
                    DoodleSQliteManager.getInstance().insertFavoriteSong(getContext(), songIds);
                }
                // Marks the shared playlist data as stale. The flag is set even when neither song
                // nor songIds was present.
                MediaLibrary.playlistsDirty = true;

                // The dialog is dismissed before the callback runs.
                dismiss();
                if (callback != null) {
                    callback.onPlaylistAdded();
                }
            }
        }

        public class NewPlaylistHolder extends ItemHolder {
            MaterialIconView icon;
            TextView title;

            public NewPlaylistHolder(View itemView) {
                super(itemView);
                icon = (MaterialIconView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.text);
            }

            @Override
            public void bind(int position) {
                int color = com.afollestad.appthemeengine.Config.accentColor(getContext(), AppInfo.getAppTag());
                icon.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.NEW_PLAYLIST);
                icon.setSizeDp(24);
                icon.setColor(color);
                title.setText(R.string.new_playlist);
                title.setTextColor(color);
            }

            @Override
            public void onClick(View v) {
                // Shown through the child fragment manager so that NewPlaylistDialog sees this
                // dialog as its parent fragment and can call refresh(). This dialog stays open
                // meanwhile.
                NewPlaylistDialog.create().show(getChildFragmentManager(), "CREATE_PLAYLIST");
            }
        }

        public class SongHolder extends ItemHolder {
            AppCompatImageView icon;
            TextView title;
            Playlist playlist;

            public SongHolder(View itemView) {
                super(itemView);
                icon = (AppCompatImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.text);
            }

            private String getArtPath() {
                // Loads every song of the playlist only to use the first one's album art. An empty
                // playlist yields an empty string.
                List<Song> songs = PlaylistMembers.loadPlaylistSongs(getContext(), playlist.id);
                return songs.size() > 0 ? MusicUtils.getAlbumArtUri(songs.get(0).albumId).toString() : "";
            }

            @Override
            public void bind(int position) {
                // Positions 0 and 1 are the fixed rows, so position 2 maps to items[0] and
                // position 5 maps to items[3].
                playlist = items.get(position - 2);
                String artPath = getArtPath();
                // With no art, or when the API check fails, the headset icon is set directly.
                // Otherwise the image loader shows the headset icon only if loading fails.
                if (artPath.isEmpty() || !MusicUtils.isApi14OrLater()) {
                    icon.setImageDrawable(MusicUtils.getHeadsetIcon(getContext(), 24));
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                    options.cacheInMemory(MusicUtils.isIceCreamSandwichOrLater());
                    options.showImageOnFail(MusicUtils.getHeadsetIcon(getContext(), 24));
                    // Clears the previous image first, so a rebound row does not show another
                    // playlist's art while loading.
                    options.resetViewBeforeLoading(true);
                    imageLoader.displayImage(artPath, icon, options.build());
                }

                title.setText(playlist.name);
                title.setTextColor(getResources().getColor(R.color.color87_black_transparent));
            }

            @Override
            public void onClick(View v) {
                if (song != null)
                    MusicPlayer.addToPlaylist(getActivity(), new long[]{song.id}, playlist.id, playlist.name);
                else if (songIds != null)
                    MusicPlayer.addToPlaylist(getActivity(), songIds, playlist.id, playlist.name);

                MediaLibrary.playlistsDirty = true;

                dismiss();
                if (callback != null) {
                    callback.onPlaylistAdded();
                }
            }
        }
    }
}
