package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;
import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.media.AlbumRepository;
import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.Navigator;
import com.elremex.musicplayer.widgets.MusicVisualizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: one flat list of section headers (String) each followed by its songs (Song),
 * albums (SongSummary) or artists (AlbumSummary). A song plays on tap; an album or artist opens
 * its page.
 */
public class SearchAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONG = 1;
    private static final int TYPE_ALBUM = 2;
    private static final int TYPE_ARTIST = 3;

    private final Activity activity;
    private List<Object> results = new ArrayList<>();

    public SearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void updateSearchResults(List<Object> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = results.get(position);
        if (item instanceof Song)
            return TYPE_SONG;
        if (item instanceof SongSummary)
            return TYPE_ALBUM;
        if (item instanceof AlbumSummary)
            return TYPE_ARTIST;
        return TYPE_HEADER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SONG:
                return new SongViewHolder(inflater.inflate(R.layout.item_song_doodle, parent, false));
            case TYPE_ALBUM:
                return new AlbumViewHolder(inflater.inflate(R.layout.item_album_list, parent, false));
            case TYPE_ARTIST:
                return new ArtistViewHolder(inflater.inflate(R.layout.item_artist, parent, false));
            default:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_search_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public class HeaderViewHolder extends BaseViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.section_header);
        }

        @Override
        public void bind(int position) {
            titleView.setText((String) results.get(position));
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * The playing song takes the accent colour and shows the visualizer while playing, as in the
     * song lists.
     */
    public class SongViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView artistView;
        private MusicVisualizer visualizer;
        private Song song;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            visualizer = (MusicVisualizer) itemView.findViewById(R.id.visualizer);
            itemView.findViewById(R.id.popup_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            song = (Song) results.get(position);
            titleView.setText(song.title);
            artistView.setText(song.artist);
            String tag = AppInfo.getAppTag();
            if (MusicPlayer.getCurrentAudioId() == song.id) {
                int color = Config.accentColor(activity, tag);
                titleView.setTextColor(color);
                artistView.setTextColor(color);
                visualizer.setColor(color);
                visualizer.setVisibility(MusicPlayer.isPlaying() ? View.VISIBLE : View.GONE);
            } else {
                titleView.setTextColor(Config.textColorPrimary(activity, tag));
                artistView.setTextColor(Config.textColorSecondary(activity, tag));
                visualizer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            MusicPlayer.playAll(activity, new long[]{song.id}, 0, -1, MusicUtils.GroupType.NA, false);
        }
    }

    public class AlbumViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView artView;
        private SongSummary album;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.album_title);
            artistView = itemView.findViewById(R.id.album_artist);
            artView = itemView.findViewById(R.id.album_art);
            itemView.findViewById(R.id.popup_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            album = (SongSummary) results.get(position);
            titleView.setText(album.title);
            artistView.setText(album.artist);
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(album.id).toString(), artView,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(MusicUtils.getHeadsetIcon(activity, 40))
                            .resetViewBeforeLoading(true).build());
        }

        @Override
        public void onClick(View v) {
            // Forced, since the home tabs are not shown under the search page.
            Navigator.navigateToAlbum(activity, album.id, null, true);
        }
    }

    public class ArtistViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView countView;
        private ImageView artView;
        private AlbumSummary artist;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.artist_name);
            countView = itemView.findViewById(R.id.album_song_count);
            artView = itemView.findViewById(R.id.artistImage);
            itemView.findViewById(R.id.popup_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            artist = (AlbumSummary) results.get(position);
            nameView.setText(artist.name);
            countView.setText(MusicUtils.getQuantityString(activity, R.plurals.Nsongs, artist.trackCount));
            // The art of the artist's first album, as the Artists tab shows it
            List<SongSummary> albums = AlbumRepository.getAlbumsForArtist(activity, artist.id);
            ImageLoader.getInstance().displayImage(albums.isEmpty() ? null : MusicUtils.getAlbumArtUri(albums.get(0).id).toString(), artView,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageForEmptyUri(MusicUtils.getHeadsetIcon(activity, 40))
                            .showImageOnFail(MusicUtils.getHeadsetIcon(activity, 40))
                            .resetViewBeforeLoading(true).build());
        }

        @Override
        public void onClick(View v) {
            Navigator.navigateToArtist(activity, artist.id, null, true);
        }
    }
}
