package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.media.AlbumRepository;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.media.SongRepository;
import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.Navigator;
import com.elremex.musicplayer.prefs.PooledAd;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.widgets.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist list whose items mix AlbumSummary rows with Integer ad markers. Each marker is an index
 * into visibleAds.
 */
public class ArtistAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionedAdapter,
        AdPool.OnAdLoadedListener {

    private Activity activity;
    private List<AlbumSummary> artists;
    private List<Object> items;
    private ThemeResources.ViewMode layoutStyle;

    // AdPool Fields
    private static final int[] adFirstIndex = { 4, 3, 5 };
    private static final int[] adInterval = { 12, 8, 9 };
    /**
     * ads keeps every ad requested so far across rebuilds. visibleAds is the ready subset for the
     * current items.
     */
    private List<PooledAd> ads = new ArrayList<PooledAd>();
    private List<PooledAd> visibleAds = new ArrayList<PooledAd>();


    public ArtistAdapter(Activity activity, List<AlbumSummary> artists) {
        this.activity = activity;
        // The adapter keeps its own copies, so later changes to the caller's list do not show
        // until setArtists is called again.
        this.artists = new ArrayList<>();
        this.items = new ArrayList<>();
        layoutStyle = AppPreferences.getInstance().getArtistGridMode();
        setArtists(artists);
    }

    /**
     * Gets the String value to sort each row by.
     * Used to put a fast scroll popup bubble.
     */
    @Override
    public String getSectionName(int position) {
        // An empty or null list gives an empty section name.
        if (items == null || items.size() == 0) {
            return "";
        }
        Object item = items.get(position);
        if (item instanceof AlbumSummary) {
            // Assumes a non-empty name; charAt(0) throws on an empty one.
            Character first = ((AlbumSummary) item).name.charAt(0);
            // All names starting with a digit share the "#" bubble.
            if (Character.isDigit(first)) {
                return "#";
            } else {
                return Character.toString(first);
            }
        } else if (item instanceof Integer) {
            return "Ad";
        }
        return "@";
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    /**
     * artists must be non-null. Like setSongs elsewhere, this rebuilds items but does not notify
     * the RecyclerView.
     */
    public void setArtists(List<AlbumSummary> artists) {
        this.artists.clear();
        this.artists.addAll(artists);
        rebuildItems();
    }

    /**
     * Called when an ad becomes ready; rebuilds the items with the ready ads.
     */
    @Override
    public void onAdReady() {
        // Rebuilding lets a newly ready ad enter visibleAds and the item list.
        rebuildItems();
        // The full reset is needed because ad insertion shifts every later position.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the displayed items from the artists, inserting ready ads
     * at regular intervals.
     */
    public void rebuildItems() {
        // Clear previous data and populate fresh artists.
        items.clear();
        items.addAll(artists);
        // On older platforms the list holds artists only and no ads are requested.
        if (!MusicUtils.isHoneycombOrLater()) {
            return;
        }

        // First, guess how many ads do we need:
        int adsCount =
                (items.size() == 0? 0 :
                        ((items.size() - adFirstIndex[layoutStyle.ordinal()]) /
                                (adInterval[layoutStyle.ordinal()] - adFirstIndex[layoutStyle.ordinal()] - 1) + 1));
        // Don't use more than three ads.
        if (adsCount > 3) adsCount = 3;

        // If needed ads are more than we have on current ad list, request more ads
        // to load for our ad list.
        if (adsCount > ads.size()) {
            // The pool only grows; ads are never released when the list shrinks.
            int diff = adsCount - ads.size();
            for (int i = 0; i < diff; i++) {
                // This adapter is the listener, so each ad that becomes ready triggers onAdReady
                // and a rebuild.
                ads.add(AdPool.getInstance().getAd(this));
            }
        }

        // Now count which of those ads are really loaded, these will be displayed.
        visibleAds.clear();
        // Ready ads keep their order in ads, so marker 0 is always the first ready one.
        for(int i = 0; i < ads.size(); i++)
            if (ads.get(i).isReady()) visibleAds.add(ads.get(i));

        // The number of found ready ads.
        int actuallyReadyAds = visibleAds.size();

        // Bail out now if no ads loaded, or none of artists are loaded yet, or ads should be hidden.
        if (actuallyReadyAds <= 0 || items.size() <= 0 || !AppPreferences.getInstance().isEnabledAlways()) return;

        // Ready ads are reused in rounds when more slots than ads exist.
        int injections = 0;

        // Short list: append a single ad at the end.
        if ((items.size() - 1) < adFirstIndex[layoutStyle.ordinal()]) {
            // On a List<Object> this is add(Object): it appends the Integer marker 0 at the end,
            // not an insert at index 0. It runs when the list holds no more items than the
            // first-ad index, e.g. 4 or fewer.
            items.add(0);
        } else {

            // Insert ready ads at recurrent intervals starting at the first ad index.
            for (int i = adFirstIndex[layoutStyle.ordinal()]; i <= items.size(); i += adInterval[layoutStyle.ordinal()]) {
                // Markers cycle through the ready ads (0,1,0,1… with two ready), so long lists
                // reuse them. The count is not limited by adsCount.
                items.add(i, injections % actuallyReadyAds);
                injections++;
            }

        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof AlbumSummary) {
            return 1;
        } else {
            // Each ad marker gets its own view type, 2000 + marker, which onCreateViewHolder
            // reverses to pick the ad. Artist rows are type 1.
            return 2000 + ((Integer) item);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Choose the layout based on the view mode
        if (layoutStyle == ThemeResources.ViewMode.GRID2 || layoutStyle == ThemeResources.ViewMode.GRID3) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Artist row or ad row
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.item_artist_grid, parent, false);
                // Create and return a new ArtistViewHolder using the inflated view
                return new ArtistViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_ads_facebook_grid, parent, false);
                // viewType-2000 recovers the marker. It is valid only while visibleAds matches the
                // markers built in the same rebuildItems call.
                return new AdViewHolder(activity, view, visibleAds.get(viewType-2000));
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                // Inflate the artist row layout
                View view = inflater.inflate(R.layout.item_artist, parent, false);
                // Return the new holder instance containing the inflated view
                return new ArtistViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_ads_facebook_list, parent, false);
                return new AdViewHolder(activity, view, visibleAds.get(viewType-2000));
            }

        }


    }

    /**
     * Artist row holder. A tap opens the artist with a shared-element transition on its art.
     */
    public class ArtistViewHolder extends BaseViewHolder {
        protected int position;
        protected TextView nameView;
        protected TextView countView;
        protected ImageView artView;
        protected ImageView menuView;
        protected View footerView;


        /**
         * Constructor for the ArtistViewHolder.
         *
         * @param itemView The view that represents a list item in the RecyclerView.
         */
        public ArtistViewHolder(View itemView) {
            super(itemView);
            // Initialize views
            nameView = (TextView) itemView.findViewById(R.id.artist_name);
            countView = (TextView) itemView.findViewById(R.id.album_song_count);
            artView = (ImageView) itemView.findViewById(R.id.artistImage);
            menuView = (ImageView) itemView.findViewById(R.id.popup_menu);
            footerView = itemView.findViewById(R.id.footer);

            // Set up the click listener for the container view
            itemView.setOnClickListener(this);
        }

        /**
         * Binds the artist data to the view at the specified position.
         *
         * @param position The position of the item in the list.
         */
        @Override
        public void bind(int position) {
            // Get the artist object for the given position
            AlbumSummary artist = (AlbumSummary) items.get(position);

            this.position = position;
            // Set the artist name
            this.nameView.setText(artist.name);

            // Set the song count text with proper pluralization
            String songCount = MusicUtils.getQuantityString(activity, R.plurals.Nsongs, artist.trackCount);
            this.countView.setText(songCount);

            // Queried on every bind. Only the first album's art is used as the artist image.
            ArrayList<SongSummary> albums = AlbumRepository.getAlbumsForArtist(activity, artist.id);

            // Load the art of the artist's first album if there is one
            if (albums.size() > 0) {
                if (layoutStyle == ThemeResources.ViewMode.GRID2 || layoutStyle == ThemeResources.ViewMode.GRID3) {
                    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    String artUri = MusicUtils.getAlbumArtUri(albums.get(0).id).toString();
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                    optionsBuilder.cacheInMemory(MusicUtils.isIceCreamSandwichOrLater());
                    optionsBuilder.showImageOnFail(MusicUtils.getHeadsetIcon(activity, 72));
                    imageLoader.displayImage(artUri, this.artView, optionsBuilder.build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // The footer is recoloured only in grid modes and only when a bitmap
                            // arrived.
                            if ((layoutStyle == ThemeResources.ViewMode.GRID2 || layoutStyle == ThemeResources.ViewMode.GRID3)
                                    && loadedImage != null) {
                                // Color the footer and texts from the image
                                new androidx.palette.graphics.Palette.Builder(loadedImage).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(androidx.palette.graphics.Palette palette) {
                                        int defaultColor = Color.parseColor("#66000000");
                                        int backgroundColor = palette.getVibrantColor(defaultColor);
                                        footerView.setBackgroundColor(backgroundColor);

                                        int textColor;
                                        androidx.palette.graphics.Palette.Swatch swatch = palette.getVibrantSwatch();
                                        if (swatch != null) {
                                            // The text colour is forced fully opaque whatever
                                            // alpha the swatch colour carries.
                                            textColor = withOpaqueAlpha(swatch.getTitleTextColor());
                                        } else {
                                            // White text when no swatch is found.
                                            textColor = Color.WHITE;
                                        }
                                        nameView.setTextColor(textColor);
                                        countView.setTextColor(textColor);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            // Reset to theme colors if loading fails
                            if (layoutStyle == ThemeResources.ViewMode.GRID2 || layoutStyle == ThemeResources.ViewMode.GRID3) {
                                // Resets the footer to 0 (fully transparent) so a recycled holder
                                // does not keep a previous artist's colours.
                                footerView.setBackgroundColor(Color.TRANSPARENT);
                                if (activity != null) {
                                    int themeColor = com.afollestad.appthemeengine.Config.textColorPrimary(activity, AppInfo.getAppTag());
                                    nameView.setTextColor(themeColor);
                                    countView.setTextColor(themeColor);
                                }
                            }
                        }

                    });
                } else if (MusicUtils.isApi14OrLater()) {
                    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    String artUri = MusicUtils.getAlbumArtUri(albums.get(0).id).toString();
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                    optionsBuilder.cacheInMemory(MusicUtils.isIceCreamSandwichOrLater());
                    optionsBuilder.showImageOnFail(MusicUtils.getHeadsetIcon(activity, 24));
                    imageLoader.displayImage(artUri, this.artView, optionsBuilder.build());
                } else {
                    // Older platforms show only the icon and load no art.
                    artView.setImageDrawable(MusicUtils.getHeadsetIcon(activity, 24));
                }
            } else {
                // Without albums, the icon size still follows the layout: 72 in grid modes, 24 in
                // list modes.
                if (layoutStyle == ThemeResources.ViewMode.GRID2 || layoutStyle == ThemeResources.ViewMode.GRID3) {
                    artView.setImageDrawable(MusicUtils.getHeadsetIcon(activity, 72));
                    // As when loading fails, a recycled holder drops the previous artist's colours.
                    footerView.setBackgroundColor(Color.TRANSPARENT);
                    int themeColor = com.afollestad.appthemeengine.Config.textColorPrimary(activity, AppInfo.getAppTag());
                    nameView.setTextColor(themeColor);
                    countView.setTextColor(themeColor);
                } else {
                    artView.setImageDrawable(MusicUtils.getHeadsetIcon(activity, 24));
                }
            }
            if (MusicUtils.isLollipopOrLater()) {
                // The name includes the position so each row's shared element is unique. onClick
                // builds the same string and must stay in sync.
                artView.setTransitionName("transition_artist_art"+position);
            }
            bindPopupMenu(this, position);
        }

        @Override
        public void onClick(View v) {
            // Skips stale positions after the items were rebuilt shorter.
            if (position >= 0 && position < items.size()) {
                // Pass the artist id and transition pair to Navigator.navigateToArtist
                Navigator.navigateToArtist(activity, ((AlbumSummary) items.get(this.position)).id,
                        new Pair<View, String>(artView, "transition_artist_art"+this.position), false);
            }

        }
    }

    /**
     * ORs 0xff into the alpha byte and keeps RGB, e.g. 0x3312AB34 becomes 0xFF12AB34.
     */
    public static int withOpaqueAlpha(int color) {
        return color | (0xff << 24);
    }

    /**
     * The artist is captured at bind time. Each action loads that artist's songs only when the
     * item is chosen, and a null result does nothing.
     */
    private void bindPopupMenu(ArtistViewHolder viewHolder, final int position) {
        // Retrieve the artist object for the given position
        final AlbumSummary artist = (AlbumSummary) items.get(position);
        // Set a click listener for the popup menu view
        viewHolder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new PopupMenu object
                PopupMenu popup = new PopupMenu(activity, view);
                // Set a listener for menu items
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_list_play_next:
                                // Get the song IDs for the artist and handle "Play Next" action
                                ArrayList<Song> songs = SongRepository.getSongsForArtist(activity, artist.id);
                                if(songs != null) {
                                    long[] ids = MusicUtils.toIdArray(songs);
                                    MusicPlayer.playNext(activity, ids, artist.id, MusicUtils.GroupType.Artist);
                                }
                                break;
                            case R.id.popup_list_play:
                                // Get the song IDs for the artist and handle "Play" action
                                ArrayList<Song> songs2 = SongRepository.getSongsForArtist(activity, artist.id);
                                if(songs2 != null) {
                                    long[] ids = MusicUtils.toIdArray(songs2);
                                    MusicPlayer.playAll(activity, ids, -1, artist.id, MusicUtils.GroupType.Artist, false);
                                }
                                break;
                            case R.id.popup_list_addto_queue:
                                // Get the song IDs for the artist and handle "Add to Queue" action
                                ArrayList<Song> songs3 = SongRepository.getSongsForArtist(activity, artist.id);
                                if(songs3 != null) {
                                    long[] ids = MusicUtils.toIdArray(songs3);
                                    MusicPlayer.addToQueue(activity, ids, artist.id, MusicUtils.GroupType.Artist);
                                }
                                break;
                            case R.id.popup_list_addto_playlist:
                                // Get the song IDs for the artist and handle "Add to Playlist" action
                                ArrayList<Song> songs4 = SongRepository.getSongsForArtist(activity, artist.id);
                                if(songs4 != null) {
                                    long[] ids = MusicUtils.toIdArray(songs4);
                                    final AddToPlaylistDialog dialog = AddToPlaylistDialog.forSongs(ids);
                                    dialog.setCallback(new AddToPlaylistDialog.Callback() {
                                        @Override
                                        public void onPlaylistAdded() {
                                            // Redraws the list after songs were added to a
                                            // playlist.
                                            notifyDataSetChanged();
                                        }
                                    });
                                    final FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                                    dialog.show(fm,"ADD_PLAYLIST");
                                }
                                break;
                            case R.id.popup_list_shuffle_all:
                                // Get the song IDs for the artist and handle "Shuffle All" action
                                ArrayList<Song> songs5 = SongRepository.getSongsForArtist(activity, artist.id);
                                if(songs5 != null) {
                                    long[] ids = MusicUtils.toIdArray(songs5);
                                    MusicPlayer.playAll(activity, ids, -1, artist.id, MusicUtils.GroupType.Artist, true);
                                }
                                break;


                            case R.id.popup_list_delete:
                                // Songs are loaded before confirmation. The delete callback
                                // removes exactly this captured list.
                                final List<Song> songsByArtist = SongRepository.getSongsForArtist(activity, artist.id);

                                com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
                                builder.title("Delete artist?");
                                builder.content("Are you sure you want to delete artist " + artist.name + " ?");
                                builder.positiveText("Delete");
                                builder.negativeText("Cancel");
                                // This callback deletes the captured songs, then calls
                                // MediaLibrary.onScanFinished.
                                builder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                                        long[] ids = MusicUtils.toIdArray(songsByArtist);
                                        MusicUtils.deleteSongs(activity, ids);
                                        MediaLibrary.onScanFinished();
                                    }
                                });
                                builder.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;

                            case R.id.popup_list_share:
                                // Handle "Share" action by sharing the app
                                MusicUtils.shareApp(activity);
                                break;
                        }
                        // Returns false for every item, including handled ones.
                        return false;
                    }
                });

                // Inflate the popup menu and customize it
                popup.inflate(R.menu.popup_list);
                // The shared list menu is adjusted for artists: clear and rename hidden, delete
                // shown.
                popup.getMenu().findItem(R.id.popup_list_clear).setVisible(false);
                popup.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                popup.getMenu().findItem(R.id.popup_list_rename).setVisible(false);
                popup.show();
            }
        });
    }

}
