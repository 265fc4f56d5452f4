/*
 * Shows one artist's page: a collapsing toolbar titled with the artist's name, artwork from the
 * first song's album, a list of that artist's songs, and a menu item that plays them all.
 * newInstance puts the artist id into the arguments, onCreate reads it, and onCreateView looks up
 * the artist, sets up the toolbar and list through loadContent, and registers with the host
 * activity for playback callbacks. reloadArtist refreshes the title, artwork and adapter in place,
 * so it needs onCreateView to have run first. The host must be a MainActivity2, because the
 * fragment casts its activity to that type.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.SongListAdapter;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.media.ArtistStore;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.afollestad.appthemeengine.ATE;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArtistDetailFragment extends Fragment implements PlaybackCallbacks
{
	ImageView artistArt;

	RecyclerView recyclerView;
	SongListAdapter adapter;
	CollapsingToolbarLayout collapsingToolbar;
	Toolbar toolbar;
	/**
	 * Stays -1 until onCreate reads "artist_id", and stays -1 if no arguments were set.
	 */
	long artistId = -1;
	AlbumSummary artist;

	public ArtistDetailFragment()
	{
	}

	/**
	 * The transition name is stored only when isTransition is true, and onCreateView reads it only
	 * then and only on Lollipop or later.
	 */
	public static ArtistDetailFragment newInstance(long artistId, boolean isTransition, String transitionName)
	{
		ArtistDetailFragment fragment = new ArtistDetailFragment();
		Bundle args = new Bundle();
		args.putLong("artist_id", artistId);
		args.putBoolean("transition", isTransition);
		if(isTransition)
			args.putString("transition_name", transitionName);

		fragment.setArguments(args);
		return fragment;
	}

	private void setArtwork(List<Song> songs)
	{
		// Shows the 120-size headset icon when there are no songs, when the first song's album id
		// is negative, or when isApi14OrLater is false.
		if(songs.size() > 0 && songs.get(0).albumId >= 0 && MusicUtils.isApi14OrLater())
			ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(songs.get(0).albumId).toString(), artistArt,
					new DisplayImageOptions.Builder().cacheInMemory(MusicUtils.isIceCreamSandwichOrLater()).showImageOnFail(MusicUtils.getHeadsetIcon(getContext(), 120)).resetViewBeforeLoading(true).build());
		else
			artistArt.setImageDrawable(MusicUtils.getHeadsetIcon(getContext(), 120));
	}

	private void loadSongs()
	{
		List<Song> songList = MediaLibrary.songsByArtist(artistId);

		setArtwork(songList);

		adapter = new SongListAdapter((MainActivity2) getActivity(), songList, false, -1L);

		// Each call adds one more decoration, so running loadSongs twice on the same view would
		// stack two dividers.
		recyclerView.addItemDecoration(new InsetDividerDecoration(getActivity(), 1, MusicUtils.dpToPx(getContext(), 72.0f)));
		recyclerView.setAdapter(adapter);

		// Theming is posted to the current thread's looper so it runs after this pass; the
		// getActivity check skips it if the fragment was detached in the meantime.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(getActivity() != null)
					ATE.apply(recyclerView, AppInfo.getAppTag());
			}
		});
	}

	/**
	 * The title comes from artist.name, so the artist must be loaded first; onCreateView loads it
	 * before calling loadContent.
	 */
	private void setupToolbar()
	{
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		collapsingToolbar.setTitle(artist.name);
	}

	@Override
	public void onPlayStarted()
	{

	}

	/**
	 * Only a pause redraws the song rows; the other playback callbacks do nothing here.
	 */
	@Override
	public void onPlayPaused()
	{
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onTrackChanged()
	{

	}

	@Override
	public void onStopped()
	{

	}

	@Override
	public void onQueueUpdated()
	{

	}

	/**
	 * Queries the artist and songs again and pushes them into the existing adapter rather than
	 * making a new one, so loadSongs must already have created it.
	 */
	public void reloadArtist() {
		artist = ArtistStore.getArtist(getActivity(), artistId);

		collapsingToolbar.setTitle(artist.name);

		List<Song> songList = MediaLibrary.songsByArtist(artistId);

		setArtwork(songList);

		adapter.setSongs(songList);
		adapter.notifyDataSetChanged();
	}

	public void loadContent()
	{
		setupToolbar();
		loadSongs();
	}

	@Override
	public void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getArguments() != null)
			artistId = getArguments().getLong("artist_id");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items other fragments added to the shared menu, so only the
		// shuffle menu remains.
		menu.clear();
		inflater.inflate(R.menu.shuffle_menu, menu);
		ATE.applyMenu(getActivity(), AppInfo.getAppTag(), menu);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		View v = layoutInflater.inflate(R.layout.fragment_artist_detail, viewGroup, false);
		artistArt = (ImageView) v.findViewById(R.id.artist_art);

		// setTransitionName exists only from Lollipop on, so the version check keeps older API
		// levels from calling it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getArguments().getBoolean("transition"))
			artistArt.setTransitionName(getArguments().getString("transition_name"));

		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_songs);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		collapsingToolbar = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
		AppBarLayout appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar);
		toolbar = (Toolbar) v.findViewById(R.id.toolbar);

		// Loaded before loadContent, which reads the artist's name for the toolbar title.
		artist = ArtistStore.getArtist(getActivity(), artistId);

		loadContent();
		((MainActivity2) getActivity()).addListener(this);

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		((MainActivity2) getActivity()).removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId()) {
			case R.id.menu_shuffle:
				// Songs are queried again instead of reusing the adapter's list; with an empty
				// list nothing plays, but the item still counts as handled.
				List<Song> songList = MediaLibrary.songsByArtist(artistId);

				if (songList.size() > 0) {
					MusicPlayer.playAll(getContext(), MusicUtils.toIdArray(songList), -1, artistId, MusicUtils.GroupType.Artist, true);
					return true;
				}

				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Theming is applied again on every resume, and the toolbar is then set transparent.
		ATE.apply(this, AppInfo.getAppTag());
		// Transparent, so the collapsing area shows through the toolbar.
		toolbar.setBackgroundColor(Color.TRANSPARENT);
	}
}
