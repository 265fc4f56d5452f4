/*
 * Shows the songs of the album whose id arrives in the arguments, under a collapsing header with
 * the album's art and name. onCreate reads the id, and onCreateView builds the list from
 * AlbumSongLoader and registers with MainActivity2 as a playback listener; onDestroyView
 * unregisters it. refresh and the shuffle item load the songs again by the same id. The header
 * takes its title from the first song and its picture from the album art URI, with a headset icon
 * when there is no art or no valid id. Only a pause event redraws the list.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.ATE;
import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.AlbumSongAdapter;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.media.AlbumSongLoader;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows one album's songs under its art, as ArtistDetailFragment shows an artist's (same layout).
 * It is a playback listener of the hosting MainActivity2 while its view exists.
 */
public class LibraryFragment extends Fragment implements PlaybackCallbacks {

    ImageView albumArt;
    RecyclerView recyclerView;
    AlbumSongAdapter adapter;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    /**
     * Stays -1 when no arguments were given; showHeader then skips the art lookup and shows the
     * headset icon.
     */
    long albumId = -1;

    // Navigator never asks for a shared-element transition, so only the album id is kept.
    public static LibraryFragment newInstance(long albumId, boolean isTransition, String transitionName) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putLong("album_id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title is the album name of its first song; an album without songs keeps the old one.
     */
    private void showHeader(List<Song> songs) {
        if (songs.size() > 0)
            collapsingToolbar.setTitle(songs.get(0).album);
        // Art is fetched through the shared image loader only for a real id on API 14 or later.
        // The same headset icon stands in both when that fetch fails and on the else branch.
        if (albumId >= 0 && MusicUtils.isApi14OrLater())
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(albumId).toString(), albumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(MusicUtils.getHeadsetIcon(getContext(), 120)).build());
        else
            albumArt.setImageDrawable(MusicUtils.getHeadsetIcon(getContext(), 120));
    }

    /**
     * Re-reads the album's songs, e.g. after a tag edit or a delete from the song menu.
     */
    public void refresh() {
        // Uses the adapter and views made in onCreateView, so it must not run before onCreateView
        // has.
        List<Song> songs = AlbumSongLoader.load(getActivity(), albumId);
        showHeader(songs);
        adapter.setSongs(songs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            albumId = getArguments().getLong("album_id");
        // Without this, onCreateOptionsMenu would not be called and the shuffle item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Borrows the artist detail layout, hence the artist_art id for the album picture.
        View v = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        albumArt = (ImageView) v.findViewById(R.id.artist_art);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        collapsingToolbar = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Song> songs = AlbumSongLoader.load(getActivity(), albumId);
        showHeader(songs);
        adapter = new AlbumSongAdapter((MainActivity2) getActivity(), this, songs, albumId);
        recyclerView.addItemDecoration(new InsetDividerDecoration(getActivity(), 1, MusicUtils.dpToPx(getContext(), 72.0f)));
        recyclerView.setAdapter(adapter);
        // Theming waits until the posted task runs on the UI thread, and is skipped if the
        // fragment has lost its activity by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    ATE.apply(recyclerView, AppInfo.getAppTag());
            }
        });

        ((MainActivity2) getActivity()).addListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onCreateView, so the activity stops calling back into a
        // fragment that has no view.
        super.onDestroyView();
        ((MainActivity2) getActivity()).removeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the shuffle menu, whatever the activity or other fragments
        // added.
        menu.clear();
        inflater.inflate(R.menu.shuffle_menu, menu);
        ATE.applyMenu(getActivity(), AppInfo.getAppTag(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_shuffle) {
            // Reads the album afresh instead of using the adapter's list. An empty album plays
            // nothing, yet the item still counts as handled.
            List<Song> songs = AlbumSongLoader.load(getActivity(), albumId);
            if (songs.size() > 0)
                MusicPlayer.playAll(getContext(), MusicUtils.toIdArray(songs), -1, albumId, MusicUtils.GroupType.Album, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the colours stored under the tag are set again whenever the
        // fragment returns.
        ATE.apply(this, AppInfo.getAppTag());
        // Transparent, so the collapsing art shows through the toolbar.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onPlayPaused() {
        // The playing row's highlight and visualizer follow the play state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTrackChanged() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onQueueUpdated() {
    }
}
