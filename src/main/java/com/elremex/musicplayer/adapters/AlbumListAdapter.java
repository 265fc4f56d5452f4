/*
 * Shows the playlist list in a RecyclerView. Adapter position 0 is a fixed new-playlist row, and
 * every later position maps to items one index lower through toDataIndex. An ad from AdPool can be
 * spliced into items as a placeholder row, either when items are set or when AdPool calls
 * onAdReady. Binding a playlist row calls getSubtitle, which loads that row's songs and leaves the
 * song count and first album id in two shared fields that bind reads straight away. Each playlist
 * row's menu button opens a popup that plays, queues, adds, clears, renames or deletes the
 * playlist through MusicPlayer, MusicUtils, dialogs and the owning fragment.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.dialogs.NewPlaylistDialog;
import com.elremex.musicplayer.dialogs.RenamePlaylistDialog;
import com.elremex.musicplayer.fragments.PlaylistListFragment;
import com.elremex.musicplayer.media.AllSongsLoader;
import com.elremex.musicplayer.media.GenreLoader;
import com.elremex.musicplayer.media.PlaylistLoader;
import com.elremex.musicplayer.media.PlaylistMembers;
import com.elremex.musicplayer.media.SmartPlaylists;
import com.elremex.musicplayer.media.SongLoader;
import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.Analytics;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.Navigator;
import com.elremex.musicplayer.prefs.PooledAd;
import com.elremex.musicplayer.widgets.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class AlbumListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionedAdapter, AdPool.OnAdLoadedListener {

    /**
     * Backing list filled by setItems. The data index is the adapter position minus one, and the
     * list may hold the ad placeholder at index 4.
     */
    List<Playlist> items = new ArrayList<>();
    Activity activity;
    PlaylistListFragment fragment;
    /**
     * Scratch value that getSubtitle writes during a bind and bind reads right after for the art
     * view tag; -1 when the row has no songs. All rows share it, so it only holds the last bound
     * row's value.
     */
    private long firstAlbumId = -1;
    /**
     * Scratch count that getSubtitle writes and bind reads for the subtitle, shared by all rows
     * like firstAlbumId.
     */
    private int songCount;
    /**
     * Fetched once from AdPool, with this adapter as its load listener, and handed to every
     * AdViewHolder created.
     */
    private PooledAd adPlaylist;

    /**
     * True once the placeholder is in items, so it is inserted at most once per list. setItems
     * resets it because clearing items also drops the placeholder.
     */
    boolean adsAdded=false;

    /**
     * setItems copies the elements, so later changes to playlistList are not seen until setItems
     * is called again.
     */
    public AlbumListAdapter(Activity activity, PlaylistListFragment fragment, List<Playlist> playlistList) {
        this.activity = activity;
        this.fragment = fragment;
        setItems(playlistList);
    }

    @Override
    public String getSectionName(int position) {
        // Position 0 is the new-playlist row and is labelled "A". Other rows use the first
        // character of the name as it is, with no case folding: "90s Mix" gives "#" and "chill"
        // gives "c".
        if (items == null || items.size() == 0 ||position < 0 )
            return "";

        if (position == 0){
            return "A";
        }
        String name = items.get(position - 1).name;
        if (name.isEmpty())
            return "";
        Character first = name.charAt(0);
        if (Character.isDigit(first)) {
            return "#";
        } else {
            return Character.toString(first);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Clearing first removes any earlier placeholder, then the ad is tried again before a single
     * full refresh.
     */
    public void setItems(List<Playlist> playlistList) {
        items.clear();
        items.addAll(playlistList);
        adsAdded=false;
        addAdsIfNeeded();
        notifyDataSetChanged();
    }


    //      PlaylistAds
    @Override
    public void onAdReady() {
        // Called by AdPool once the ad has loaded. It retries the insertion that setItems may have
        // skipped while the ad was not ready, then redraws all rows.
        Log.e("musicplayer", "onNativeAdLoaded: ");
        addAdsIfNeeded();
        notifyDataSetChanged();
    }

    public void onItemChanged(int width) {

    }

    public void addAdsIfNeeded() {
        // Below Honeycomb no ad is fetched or inserted at all.
        if (!MusicUtils.isHoneycombOrLater()){
            return;
        }

        if (!adsAdded) {
            if (adPlaylist == null) {
                adPlaylist = AdPool.getInstance().getAd(this);
            }
            Log.e("musicAds", "updateAds:playlist " + adPlaylist.isReady());
            // Inserts only when the ad is ready and the preference allows it; otherwise onAdReady
            // tries again later.
            if (adPlaylist.isReady() && AppPreferences.getInstance().isEnabledAlways()) {
                // Items index 4 is adapter position 5, the first position whose view type comes
                // from the playlist id, and a negative id there gives type 5 and the ad layout.
                // List.add at index 4 needs at least four items already in the list.
                items.add(4, new Playlist(-1, "Ads", -1));
                adsAdded = true;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the new-playlist entry at position 0, so 6 playlists give 7 rows.
        return items != null ? items.size() + 1 : 0;
    }


    /**
     * Skips the leading new-playlist row: position 1 maps to items[0], and position 0 gives -1,
     * which has no item.
     */
    final int toDataIndex(int listIndex) {
        return listIndex - 1;
    }


    @Override
    public int getItemViewType(int position) {

        // Positions 0 to 4 get their own types without reading items, so RecyclerView only reuses
        // their views within the same position. From position 5 on, a negative id gives type 5
        // (ad) and any other id gives type 6.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        if (position == 2) {
            return 2;
        }
        if (position == 3) {
            return 3;
        }
        if (position == 4) {
            return 4;
        }

        Playlist playlist = items.get(toDataIndex(position));
        if (playlist.id < 0) {
            return 5;
        }
        return 6;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 is the new-playlist row at position 0.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_shuffle, parent, false);
            return new ShuffleViewHolder(view);
        }


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The ad holder shares the adapter's single adPlaylist.
        if (viewType == 5) {
            final View adView = inflater.inflate(R.layout.item_ads_facebook_list, parent, false);
            return new AdViewHolder(activity, adView,adPlaylist);
        }


        // Types 1 to 4 and 6 all use the album row layout.
        final View view = inflater.inflate(R.layout.item_album_list, parent, false);
        return new AlbumViewHolder(view);


    }

    /**
     * Row for one playlist. position holds the data index, not the adapter position, and is set
     * again on each bind.
     */
    public class AlbumViewHolder extends BaseViewHolder {


        protected TextView titleView;
        protected TextView artistView;
        protected ImageView artView;
        protected ImageView menuButton;
        protected int position;


        public AlbumViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.album_title);
            artistView = (TextView) view.findViewById(R.id.album_artist);
            artView = (ImageView) view.findViewById(R.id.album_art);
            menuButton = (ImageView) view.findViewById(R.id.popup_menu);

            // The whole row opens the playlist; only the menu button has its own listener, set in
            // bindPopupMenu.
            view.setOnClickListener(this);
        }

        @Override
        public void bind(int adapterPosition) {
            Playlist playlist = items.get(toDataIndex(adapterPosition));
            this.position = toDataIndex(adapterPosition);

            titleView.setText(playlist.name);
            // Must run before setTag and the song-count text, because it sets firstAlbumId and
            // songCount for this row.
            String coverPath = getSubtitle(this.position, playlist.id);
            // The tag is the first song's album id, or -1 for an empty row. If activity is null,
            // getSubtitle touches neither field, so the tag keeps the previous row's value.
            artView.setTag(firstAlbumId);
            // Negative ids are built-in playlists drawn as a white icon on the accent colour. Id
            // -1 and any negative id not listed keep the recently-added icon.
            if (playlist.id < 0) {
                net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue iconValue = net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.RECENTLY_ADDED;
                switch ((int) playlist.id) {
                    case -2:
                        iconValue = net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.RECENTLY_PLAYED;
                        break;
                    case -3:
                        iconValue = net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.MOST_PLAYED;
                        break;
                    case -4:
                        iconValue = net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.FAVORITE_EMPTY;
                        break;
                }
                artView.setBackgroundColor(com.afollestad.appthemeengine.Config.accentColor(activity, AppInfo.getAppTag()));
                artView.setImageDrawable(
                        net.steamcrafted.materialiconlib.MaterialIconUtils.getDrawable(activity, iconValue, 24, Color.WHITE, 1.0f));
            } else {
                // Load the album cover async and set it
                if (MusicUtils.isApi14OrLater()) {
                    // The path is whatever getSubtitle returned. showImageOnFail puts the headset
                    // icon in place when loading fails, and resetViewBeforeLoading clears the
                    // recycled view's image before the load starts.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(coverPath, artView, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
                            cacheInMemory(MusicUtils.isIceCreamSandwichOrLater()).
                            showImageOnFail(MusicUtils.getHeadsetIcon(activity, 24))
                            .resetViewBeforeLoading(true)
                            .build());
                } else {
                    // Older APIs skip the image loader and always show the headset icon.
                    artView.setImageDrawable(MusicUtils.getHeadsetIcon(activity, 24));
                }
            }
            // songCount both selects the plural form and fills in the number, so in English 1
            // gives the singular text and 12 the plural.
            artistView.setText(activity.getResources().getQuantityString(R.plurals.Nsongs, songCount, songCount));

            if (MusicUtils.isLollipopOrLater()) {
                // Set a different transition name so we can animate the correct album art
                artView.setTransitionName("transition_album_art" + adapterPosition);
            }

            // Runs on every bind so the menu acts on the playlist now shown in this recycled row.
            bindPopupMenu(this, adapterPosition);
        }


        @Override
        public void onClick(View v) {
            // position is the data index stored by the last bind. The check ignores the click if
            // items has since shrunk below it.
            if (position >= 0 && position < items.size()) {
                Playlist playlist = items.get(this.position);

                // Navigation happens for every playlist. Only the built-in ids -1 to -4 are
                // tracked afterwards; user playlists return before tracking.
                Navigator.navigateToPlaylistDetail(activity, playlist.id,String.valueOf(titleView.getText()));

                String name = "";

                if (playlist.id == -1) {
                    name = "Recently_Added";
                } else if (playlist.id == -2) {
                    name = "Recently_Played";
                } else if (playlist.id == -3) {
                    name = "Most_Played";
                } else if (playlist.id == -4) {
                    name = "My_Favorite";
                } else {
                    return;
                }

                Analytics.trackEvent("HomePage", name);

            }
        }
    }

    /**
     * Row at position 0 that opens the new-playlist dialog. Its icon and label are fixed in the
     * constructor, and bind only sets the tint.
     */
    public class ShuffleViewHolder extends BaseViewHolder {

        MaterialIconView icon;
        TextView textView;

        public ShuffleViewHolder(View view) {
            super(view);

            icon = (MaterialIconView) view.findViewById(R.id.shuffle_icon);
            textView = (TextView) view.findViewById(R.id.shuffle_text);

            icon.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.NEW_PLAYLIST);
            textView.setText(activity.getString(R.string.new_playlist));
            view.setOnClickListener(this);
        }

        @Override
        public void bind(int adapterPosition) {
            int color = com.afollestad.appthemeengine.Config.accentColor(activity, AppInfo.getAppTag());

            // Keeps the accent's red, green and blue and scales its alpha to 87%, so a fully
            // opaque accent (alpha 255) becomes alpha 221, truncated from 221.85.
            icon.setColor( Color.argb((int) (Color.alpha(color) * 0.87f), Color.red(color), Color.green(color), Color.blue(color)));
            textView.setTextColor(Color.argb((int) (Color.alpha(color) * 0.87f), Color.red(color), Color.green(color), Color.blue(color)));

        }

        @Override
        public void onClick(View v) {

            Analytics.trackEvent("HomePage", "New_Playlist");

            NewPlaylistDialog dialog = NewPlaylistDialog.create();
            // Shown through the playlist fragment's child fragment manager, so the dialog belongs
            // to that fragment.
            dialog.show(fragment.getChildFragmentManager(), "CREATE_PLAYLIST");
        }
    }

    private void bindPopupMenu(AlbumViewHolder holder, int adapterPosition) {
        // The listener captures the playlist object and adapter position at bind time, so it sees
        // a later change to items only after the next bind.
        Playlist playlist = items.get(toDataIndex(adapterPosition));
        holder.menuButton.setOnClickListener(new PopupMenuClickListener(this, playlist, adapterPosition));
    }


    /**
     * Click listener for the popup menu associated with the playlist.
     */
    class PopupMenuClickListener implements View.OnClickListener {

        final AlbumListAdapter adapter;
        final Playlist playlist;
        /**
         * Adapter position, not data index; the clear action converts it with toDataIndex.
         */
        final int position;

        PopupMenuClickListener(AlbumListAdapter adapter, Playlist playlist, int position) {
            this.adapter = adapter;
            this.playlist = playlist;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A new popup is built on every click.
            PopupMenu popupMenu = new PopupMenu(adapter.activity, view);
            popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));
            popupMenu.inflate(R.menu.popup_list);
            popupMenu.show();

            long id = playlist.id;
            MenuItem clearItem = popupMenu.getMenu().findItem(R.id.popup_list_clear);
            // Built-in playlists (negative id) offer clear but not delete or rename; user
            // playlists offer the reverse.
            if (id < 0) {
                clearItem.setVisible(true);
                popupMenu.getMenu().findItem(R.id.popup_list_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.popup_list_rename).setVisible(false);
            } else {
                clearItem.setVisible(false);
                popupMenu.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.popup_list_rename).setVisible(true);
            }
        }


        /**
         * Click listener for the List dropdown menu popup.
         */
        class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

            final PopupMenuClickListener clickListener;

            PopupMenuItemClickListener(PopupMenuClickListener clickListener) {
                this.clickListener = clickListener;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Only the rename case assigns these three and falls through to the shared show
                // below. Every other case returns first, which keeps them definitely assigned as
                // Java requires.
                androidx.fragment.app.DialogFragment dialog;
                androidx.fragment.app.FragmentManager fragmentManager;
                String tag;

                // Every branch returns false to the popup menu.
                switch (item.getItemId()) {
                    case R.id.popup_list_play: {
                        // If getPlaylistSongs gives null, nothing happens; an empty list shows a
                        // toast instead of starting playback.
                        List<Song> songs = MusicUtils.getPlaylistSongs(clickListener.adapter.activity,
                                clickListener.playlist.id);
                        if (songs != null) {
                            long[] ids = MusicUtils.toIdArray(songs);
                            if (ids.length > 0) {
                                // The last argument is false here and true in the shuffle-all
                                // case, which is otherwise the same call.
                                MusicPlayer.playAll(clickListener.adapter.activity, ids, -1,
                                        -1, MusicUtils.GroupType.NA, false);
                            } else {
                                Toast.makeText(clickListener.adapter.activity, R.string.no_songs_playlist, Toast.LENGTH_SHORT).show();
                            }
                        }
                        return false;
                    }
                    case R.id.popup_list_play_next: {
                        List<Song> songs = MusicUtils.getPlaylistSongs(clickListener.adapter.activity,
                                clickListener.playlist.id);
                        if (songs != null) {
                            long[] ids = MusicUtils.toIdArray(songs);
                            // No length check here, so an empty playlist passes an empty id array
                            // to playNext.
                            MusicPlayer.playNext(clickListener.adapter.activity, ids, -1, MusicUtils.GroupType.NA);
                        }
                        return false;
                    }
                    case R.id.popup_list_share: {
                        // Only the activity is passed, not the chosen playlist.
                        MusicUtils.shareApp(clickListener.adapter.activity);
                        return false;
                    }
                    case R.id.popup_list_addto_playlist: {
                        List<Song> songs = MusicUtils.getPlaylistSongs(clickListener.adapter.activity,
                                clickListener.playlist.id);
                        if (songs == null) {
                            return false;
                        }
                        // The callback redraws this adapter once songs are added. Showing the
                        // dialog casts the activity to AppCompatActivity, which throws
                        // ClassCastException for any other activity type.
                        AddToPlaylistDialog dialog2 = AddToPlaylistDialog.forSongs(MusicUtils.toIdArray(songs));
                        dialog2.setCallback(new AddToPlaylistCallback(this));
                        dialog2.show(((androidx.appcompat.app.AppCompatActivity) clickListener.adapter.activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return false;
                    }
                    case R.id.popup_list_addto_queue: {
                        List<Song> songs = MusicUtils.getPlaylistSongs(clickListener.adapter.activity,
                                clickListener.playlist.id);
                        if (songs != null) {
                            long[] ids = MusicUtils.toIdArray(songs);
                            MusicPlayer.addToQueue(clickListener.adapter.activity, ids, -1, MusicUtils.GroupType.NA);
                        }
                        return false;
                    }
                    case R.id.popup_list_shuffle_all: {
                        List<Song> songs = MusicUtils.getPlaylistSongs(clickListener.adapter.activity,
                                clickListener.playlist.id);
                        if (songs != null) {
                            long[] ids = MusicUtils.toIdArray(songs);
                            // As for play, an empty playlist shows a toast and leaves the queue.
                            if (ids.length > 0) {
                                MusicPlayer.playAll(clickListener.adapter.activity, ids, -1, -1, MusicUtils.GroupType.NA, true);
                            } else {
                                Toast.makeText(clickListener.adapter.activity, R.string.no_songs_playlist, Toast.LENGTH_SHORT).show();
                            }
                        }
                        return false;
                    }
                    case R.id.popup_list_clear: {
                        // Reads the row again from items by the stored adapter position instead of
                        // using the captured playlist. Its id is narrowed to int for
                        // handleSpecialPlaylistAction, and then all rows are redrawn.
                        Playlist playlist = adapter.items.get(clickListener.adapter.toDataIndex(clickListener.position));
                        MusicUtils.handleSpecialPlaylistAction(clickListener.adapter.activity, (int) playlist.id);
                        adapter.notifyDataSetChanged();
                        return false;
                    }
                    case R.id.popup_list_rename: {
                        // Gets the adapter's live items list along with the captured id and name.
                        dialog = RenamePlaylistDialog.newInstance(clickListener.playlist.id,
                                clickListener.playlist.name, clickListener.adapter.items);
                        fragmentManager = clickListener.adapter.fragment.getChildFragmentManager();
                        tag = "RENAME_PLAYLIST";
                        break;
                    }
                    case R.id.popup_list_delete: {
                        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(clickListener.adapter.activity);
                        builder.title("Delete playlist?");
                        builder.content("Are you sure you want to delete playlist " + clickListener.playlist.name + " ?");
                        builder.positiveText("Delete");
                        builder.negativeText("Cancel");
                        // Only the positive button deletes; the negative button just dismisses the
                        // dialog.
                        builder.onPositive(new DeleteDialogListener(this));
                        builder.onNegative(new CancelDialogListener(this));
                        builder.show();
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
                // Reached only from the rename case.
                dialog.show(fragmentManager, tag);
                return false;
            }


            /**
             * Deletes by the playlist id captured at bind time, then asks the fragment to reload
             * its playlists.
             */
            class DeleteDialogListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {

                final PopupMenuItemClickListener itemListener;

                DeleteDialogListener (PopupMenuItemClickListener itemListener) {
                    this.itemListener = itemListener;
                }

                @Override
                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    // Delete the playlist
                    PlaylistLoader.deletePlaylist(itemListener.clickListener.adapter.activity,
                            itemListener.clickListener.playlist.id);
                    itemListener.clickListener.adapter.fragment.reloadPlaylists();
                }
            }

            /**
             * Ignores the listener it is given and only dismisses the dialog.
             */
            class CancelDialogListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {

                CancelDialogListener (PopupMenuItemClickListener itemListener) {
                }

                @Override
                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    dialog.dismiss();
                }
            }


            /**
             * Redraws the whole adapter after the add-to-playlist dialog reports success.
             */
            class AddToPlaylistCallback implements AddToPlaylistDialog.Callback {

                final PopupMenuItemClickListener itemListener;

                AddToPlaylistCallback(PopupMenuItemClickListener itemListener) {
                    this.itemListener = itemListener;
                }

                @Override
                public void onPlaylistAdded() {
                    itemListener.clickListener.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * type is the row's data index. Indexes 0 to 3 map to fixed song sources in that order, and
     * any other index loads the members of playlistId. Sets songCount and firstAlbumId as a side
     * effect.
     */
    private String getSubtitle(int type, long playlistId) {
        List<Song> songs;
        if (activity != null) {
            // Reset before loading so that a source with no songs leaves -1.
            firstAlbumId = -1;
            // The switch is on the data index, not the id, so the first four rows show their fixed
            // source's count and cover whichever playlist sits there.
            switch (type) {
                case 0: {
                    songs = GenreLoader.load(activity);
                    songCount = songs.size();
                    // An empty source returns the "nosongs" marker, with songCount at 0 and
                    // firstAlbumId at -1.
                    if (songCount == 0) {
                        return "nosongs";
                    }
                    break;
                }
                case 1: {
                    songs = SongLoader.cursorToSongs(SmartPlaylists.queryPlaylist(activity,
                            SmartPlaylists.Source.RecentSongs));
                    songCount = songs.size();
                    if (songCount == 0) {
                        return "nosongs";
                    }
                    break;
                }
                case 2: {
                    songs = SongLoader.cursorToSongs(SmartPlaylists.queryPlaylist(activity,
                            SmartPlaylists.Source.TopTracks));
                    songCount = songs.size();
                    if (songCount == 0) {
                        return "nosongs";
                    }
                    break;
                }
                case 3: {
                    songs = AllSongsLoader.load();
                    songCount = songs.size();
                    if (songCount == 0) {
                        return "nosongs";
                    }
                    break;
                }
                default: {
                    // Example: data index 5 holding playlist 12 with 3 songs loads those 3 songs
                    // and sets songCount to 3.
                    songs = PlaylistMembers.loadPlaylistSongs(activity, playlistId);
                    songCount = songs.size();
                    if (songCount == 0) {
                        return "nosongs";
                    }
                    break;
                }
            }
            // The list is non-empty here because every empty case has already returned. The first
            // song's albumId is what gets stored in firstAlbumId and turned into the art URI.
            firstAlbumId = songs.get(0).albumId;
            // Continuing the example, if the first song's albumId is 7, firstAlbumId becomes 7 and
            // the result is getAlbumArtUri(7) as a string.
            return MusicUtils.getAlbumArtUri(firstAlbumId).toString();
        }
        // With a null activity both shared fields keep their previous values, so the row shows the
        // previous row's count.
        return null;
    }
}
