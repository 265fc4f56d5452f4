/*
 * Feeds a RecyclerView with albums interleaved with native ad slots. The album list is copied into
 * albums, then refreshItems rebuilds items, where each entry is either a SongSummary or an Integer
 * that indexes visibleAds. getItemViewType turns that entry into type 1 or 2000 plus the index,
 * and onCreateViewHolder uses it to pick a grid or list layout and the ad to show. Ads come from
 * AdPool, which calls onAdReady when one loads, so the list is rebuilt and redrawn. Each album row
 * opens the album on tap and offers a popup menu of play, queue, playlist, delete and share
 * actions on the album's songs.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.media.AlbumSongLoader;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.Navigator;
import com.elremex.musicplayer.prefs.PooledAd;
import com.elremex.musicplayer.prefs.ThemeResources.ViewMode;
import com.elremex.musicplayer.widgets.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Both getSectionName, for SectionedAdapter, and onAdReady, for AdPool's listener, work on the
 * shared items list.
 */
public class AlbumAdapter extends RecyclerView.Adapter<BaseViewHolder> implements
        SectionedAdapter, AdPool.OnAdLoadedListener {

    // Indexed by the view mode's ordinal: position of the first ad and the spacing between ads
    private static final int[] adStartOffsets = {4, 3, 5};
    /**
     * refreshItems divides by interval minus offset minus one, so each interval must exceed its
     * offset by more than one; for ordinal 0 that divisor is 12 - 4 - 1 = 7.
     */
    private static final int[] adIntervals = {12, 8, 9};

    private Activity activity;
    /**
     * Albums as last passed to setAlbums, the source that refreshItems copies from on every
     * rebuild.
     */
    private List<SongSummary> albums;
    /**
     * Rows as shown, in adapter position order: a SongSummary for each album and an Integer for
     * each ad slot.
     */
    private List<Object> items;
    /**
     * Ads requested from AdPool so far; it only grows, up to the current ad limit, and is never
     * trimmed here.
     */
    private List<PooledAd> nativeAds = new ArrayList<>();
    /**
     * The entries of nativeAds that were ready at the last refresh, in the same order; the Integer
     * entries of items index into this list.
     */
    private List<PooledAd> visibleAds = new ArrayList<>();

    /**
     * Read once, in the constructor; it chooses the layouts, the icon size and the ordinal used
     * for ad spacing.
     */
    private ViewMode layoutMode;

    public AlbumAdapter(Activity activity, List<SongSummary> songs)
    {
        this.activity = activity;
        this.albums = new ArrayList<>();
        items = new ArrayList<>();
        // Must be set before setAlbums, because refreshItems uses its ordinal.
        layoutMode = AppPreferences.getInstance().getAlbumGridMode();
        setAlbums(songs);
    }

    public class AlbumViewHolder extends BaseViewHolder {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView artView;
        protected ImageView menuView;
        protected View footerView;
        /**
         * Adapter position recorded at bind time; onClick uses it for the lookup and for the
         * transition name.
         */
        protected int position;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.album_title);
            this.artistView = (TextView) itemView.findViewById(R.id.album_artist);
            this.artView = (ImageView) itemView.findViewById(R.id.album_art);
            this.menuView = (ImageView) itemView.findViewById(R.id.popup_menu);
            this.footerView = itemView.findViewById(R.id.footer);

            // The holder handles its own clicks, through its onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {

            // bind is only reached for type 1 rows, so the entry at this position is an album.
            final SongSummary album = (SongSummary) AlbumAdapter.this.items.get(position);
            this.position = position;

            titleView.setText(album.title);
            artistView.setText(album.artist);

            if (AlbumAdapter.this.layoutMode == ViewMode.GRID2 || AlbumAdapter.this.layoutMode == ViewMode.GRID3)
            {
                // Load the album art; the footer and text colours follow the result
                com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                options.cacheInMemory(MusicUtils.isIceCreamSandwichOrLater());
                // 72 here and 24 in list mode set the size of the fallback headset icon for each
                // layout.
                options.showImageOnFail(MusicUtils.getHeadsetIcon(AlbumAdapter.this.activity, 72));
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(album.id).toString(), artView,
                        options.build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                                if (AlbumAdapter.this.layoutMode == ViewMode.GRID2 || AlbumAdapter.this.layoutMode == ViewMode.GRID3)
                                {
                                    // Holders are reused, so without art the footer and text
                                    // colours are reset here rather than left from an earlier
                                    // album's palette.
                                    footerView.setBackgroundColor(Color.TRANSPARENT);
                                    if (AlbumAdapter.this.activity != null) {
                                        int color = com.afollestad.appthemeengine.Config.textColorPrimary(AlbumAdapter.this.activity, AppInfo.getAppTag());
                                        titleView.setTextColor(color);
                                        artistView.setTextColor(color);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (AlbumAdapter.this.layoutMode == ViewMode.GRID2 || AlbumAdapter.this.layoutMode == ViewMode.GRID3)
                                {
                                    // Take the footer and text colours from the art's palette
                                    new androidx.palette.graphics.Palette.Builder(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(androidx.palette.graphics.Palette palette) {
                                            // Without a vibrant colour the footer falls back to a
                                            // translucent black.
                                            int color = palette.getVibrantColor(Color.parseColor("#66000000"));
                                            footerView.setBackgroundColor(color);

                                            androidx.palette.graphics.Palette.Swatch swatch = palette.getVibrantSwatch();
                                            // withOpaqueAlpha makes the swatch's title colour
                                            // fully opaque; with no vibrant swatch the text is
                                            // white.
                                            int textcolor = swatch != null ?
                                                    withOpaqueAlpha(swatch.getTitleTextColor()) :
                                                    Color.WHITE;
                                            titleView.setTextColor(textcolor);
                                            artistView.setTextColor(textcolor);
                                        }
                                    });
                                }
                            }
                        });
                if (MusicUtils.isLollipopOrLater()) {
                    // Matches the name paired with artView in onClick, so the shared-element
                    // transition can find this view.
                    artView.setTransitionName("transition_album_art" + position);
                }
            }
            else
            {
                // From API 14 the list mode loads the small art; below that it shows only the
                // headset icon.
                if (MusicUtils.isApi14OrLater()) {
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                    options.cacheInMemory(MusicUtils.isIceCreamSandwichOrLater());
                    options.showImageOnFail(MusicUtils.getHeadsetIcon(AlbumAdapter.this.activity, 24));
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(album.id).toString(), artView, options.build());
                }
                else
                    artView.setImageDrawable(MusicUtils.getHeadsetIcon(AlbumAdapter.this.activity,24));
            }

            // The menu listener is set again on every bind, because a reused holder may now show a
            // different album.
            AlbumAdapter.this.setupPopupMenu(this, position);
        }

        @Override
        public void onClick(View v) {
            // The stored position can be stale after items is rebuilt with ads inserted. This
            // check keeps the lookup in range and on an album, though it may then open a
            // different entry.
            if (position >= 0 && position < AlbumAdapter.this.items.size()
                    && AlbumAdapter.this.items.get(position) instanceof SongSummary) {
                Navigator.navigateToAlbum(AlbumAdapter.this.activity, ((SongSummary) AlbumAdapter.this.items.get(position)).id,
                        new Pair<View, String>(artView, "transition_album_art" + position), false);
            }
        }
    }

    /**
     * Puts a popup on the overflow icon. Its actions work on the songs of the album at this
     * position, loaded from AlbumSongLoader when an item is picked.
     */
    private void setupPopupMenu(AlbumViewHolder holder, final int position) {

        // Captured at bind time, so the menu acts on this album even if items is rebuilt before
        // the tap.
        final SongSummary album = (SongSummary)items.get(position);
        holder.menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu menu = new PopupMenu(AlbumAdapter.this.activity, v);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.popup_list_play:
                                ArrayList<Song> songs =
                                        AlbumSongLoader.load(activity, album.id);
                                // A null result from the loader makes this action do nothing.
                                if (songs != null) {
                                    long[] list = MusicUtils.toIdArray(songs);
                                    // Same call as the shuffle item below except for the last
                                    // argument, false here and true there.
                                    MusicPlayer.playAll(AlbumAdapter.this.activity, list, -1, album.id,
                                            MusicUtils.GroupType.Album, false);
                                }
                                break;
                            case R.id.popup_list_delete:
                                // Ask for confirmation before deleting all songs of the album
                                final List<Song> songsToDelete =
                                        AlbumSongLoader.load(activity, album.id);
                                com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(
                                        AlbumAdapter.this.activity);
                                builder.title("Delete album?");
                                builder.content("Are you sure you want to delete album " + album.title + " ?");
                                builder.positiveText("Delete");
                                builder.negativeText("Cancel");
                                builder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                        long[] list = MusicUtils.toIdArray(songsToDelete);
                                        MusicUtils.deleteSongs(AlbumAdapter.this.activity, list);
                                        MediaLibrary.onScanFinished();
                                    }
                                });
                                builder.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;
                            case R.id.popup_list_addto_playlist:
                                ArrayList<Song> songs1 =
                                        AlbumSongLoader.load(activity, album.id);
                                if (songs1 != null) {
                                    long[] list = MusicUtils.toIdArray(songs1);

                                    AddToPlaylistDialog dialog = AddToPlaylistDialog.forSongs(list);
                                    dialog.setCallback(new AddToPlaylistDialog.Callback() {
                                        @Override
                                        public void onPlaylistAdded() {
                                            // Redraws the album list after the songs are added to
                                            // a playlist.
                                            notifyDataSetChanged();
                                        }
                                    });
                                    dialog.show(
                                            ((AppCompatActivity) activity).getSupportFragmentManager(),
                                            "ADD_PLAYLIST");
                                }
                                break;
                            case R.id.popup_list_addto_queue:
                                ArrayList<Song> songs2 =
                                        AlbumSongLoader.load(activity, album.id);
                                if (songs2 != null) {
                                    long[] list = MusicUtils.toIdArray(songs2);
                                    MusicPlayer.addToQueue(AlbumAdapter.this.activity, list, album.id,
                                            MusicUtils.GroupType.Album);
                                }
                                break;
                            case R.id.popup_list_play_next:
                                ArrayList<Song> songs3 =
                                        AlbumSongLoader.load(activity, album.id);
                                if (songs3 != null) {
                                    long[] list = MusicUtils.toIdArray(songs3);
                                    MusicPlayer.playNext(AlbumAdapter.this.activity, list, album.id,
                                            MusicUtils.GroupType.Album);
                                }
                                break;

                            case R.id.popup_list_shuffle_all:
                                ArrayList<Song> songs4 =
                                        AlbumSongLoader.load(activity, album.id);
                                if (songs4 != null) {
                                    long[] list = MusicUtils.toIdArray(songs4);
                                    MusicPlayer.playAll(AlbumAdapter.this.activity, list, -1, album.id,
                                            MusicUtils.GroupType.Album, true);
                                }
                                break;

                            case R.id.popup_list_share:
                                MusicUtils.shareApp(AlbumAdapter.this.activity);
                                break;
                        }
                        return false;
                    }
                });

                menu.inflate(R.menu.popup_list);

                // Albums share the popup_list menu; clear and rename are hidden here and delete is
                // shown.
                menu.getMenu().findItem(R.id.popup_list_clear).setVisible(false);
                menu.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                menu.getMenu().findItem(R.id.popup_list_rename).setVisible(false);
                menu.show();
            }
        });
    }

    /**
     * Sets the alpha byte to 0xff and keeps the RGB bits: 0x80FFFFFF becomes 0xFFFFFFFF.
     */
    public static int withOpaqueAlpha(int color) {
        return color | 0xff000000;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Album and ad holders each bind themselves from items by position.
        holder.bind(position);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter. Neither
     * this method nor refreshItems notifies the RecyclerView.
     */
    public void setAlbums(List<SongSummary> newSongs) {
        albums.clear();
        albums.addAll(newSongs);
        refreshItems();
    }

    @Override
    public void onAdReady() {
        Log.e("AlbumAdapter", "onNativeAdLoaded: ");
        // Rebuilding lets the newly ready ad join visibleAds and get a slot before the full
        // redraw.
        refreshItems();
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds items from albums and the ads that are ready now. Only onAdReady notifies the view
     * afterwards; setAlbums and the constructor do not.
     */
    public void refreshItems()
    {
        items.clear();
        items.addAll(this.albums);

        // Below Honeycomb the list stays albums only.
        if (!MusicUtils.isHoneycombOrLater())
            return;

        // Number of ad slots wanted, capped at 3. With ordinal 0 (offset 4, interval 12) and 30
        // albums: 1 + (30 - 4) / 7 = 1 + 3 = 4, which is cut to 3. Integer division truncates
        // toward zero, so with ordinal 2 (offset 5, interval 9) and 1 album the result is 1 + (-4)
        // / 3 = 0.
        int adLimit = items.size() == 0 ? 0 : 1 +
                (items.size() - adStartOffsets[layoutMode.ordinal()]) / (adIntervals[layoutMode.ordinal()] - adStartOffsets[layoutMode.ordinal()] - 1);
        if (adLimit > 3)
            adLimit = 3;

        // Asks AdPool for one ad per missing slot, passing this as listener so that onAdReady runs
        // when one loads.
        if (adLimit > nativeAds.size()) {
            while (nativeAds.size() != adLimit) {
                nativeAds.add(AdPool.getInstance().getAd(this));
            }
        }

        visibleAds.clear();

        // Ads still loading stay in nativeAds but are left out until a later refresh.
        for (int i = 0; i < nativeAds.size(); i++) {
            if (nativeAds.get(i).isReady()) {
                visibleAds.add(nativeAds.get(i));
            }
        }

        int adCount = visibleAds.size();
        // Ads are placed only when at least one is ready, there is at least one album, and the
        // preference allows it.
        if (adCount > 0 && items.size() > 0 && AppPreferences.getInstance().isEnabledAlways()) {

            // A list no longer than the first offset gets one ad at its end: with offset 4 and 3
            // albums, ad 0 goes to index 3.
            if (items.size() - 1 < adStartOffsets[layoutMode.ordinal()]) {
                items.add(0);
            } else {
                int i = 0;
                // Each insert grows items, and the bound is read again on every pass, so later
                // slots count the earlier ads. With offset 4, interval 12 and 30 albums, ads go to
                // 4, 16 and 28 as the size grows to 31, 32 and 33, then 40 ends the loop. Values
                // cycle through the ready ads, so with two ready they are 0, 1, 0.
                for (int location = adStartOffsets[layoutMode.ordinal()]; location <= items.size();) {
                    items.add(location, i++ % adCount);
                    location += adIntervals[layoutMode.ordinal()];
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof SongSummary)
            return 1;

        // Ad view types are the index of the ad plus 2000
        return 2000 + (int)items.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The two grid modes use the grid layouts; every other mode uses the list layouts.
        if (layoutMode == ViewMode.GRID2 || layoutMode == ViewMode.GRID3) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                View albumView = inflater.inflate(R.layout.item_album_grid, parent, false);
                return new AlbumViewHolder(albumView);
            } else {
                View adView = inflater.inflate(R.layout.item_ads_facebook_grid, parent, false);
                // viewType - 2000 recovers the visibleAds index that refreshItems stored in items;
                // the modulo there keeps it below visibleAds.size().
                return new AdViewHolder(this.activity, adView, visibleAds.get((viewType - 2000)));
            }

        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                View albumView = inflater.inflate(R.layout.item_album_list, parent, false);
                return new AlbumViewHolder(albumView);
            } else {
                View adView = inflater.inflate(R.layout.item_ads_facebook_list, parent, false);
                return new AdViewHolder(this.activity, adView, visibleAds.get((viewType - 2000)));
            }
        }

    }

    @Override
    public String getSectionName(int position) {
        // Returns an empty name when there are no items or the position is negative.
        if (items == null || items.size() == 0 || position < 0) {
            return "";
        }

        Object obj = items.get(position);
        if (obj instanceof SongSummary && !((SongSummary) obj).title.isEmpty()) {

            Character ch = ((SongSummary) obj).title.charAt(0);
            // Albums are grouped by the first character of the title, and all digits share the "#"
            // section.
            return Character.isDigit(ch) ? "#" : Character.toString(ch);
        }
        if (obj instanceof Integer)
            return "Ad";

        // Albums with an empty title and any other entry fall through to "@".
        return "@";
    }
}
