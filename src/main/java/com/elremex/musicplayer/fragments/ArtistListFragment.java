/*
 * Lists every artist in one, two or three columns, chosen from the menu and saved in preferences,
 * with sort options that save a new order and query the list again. onCreateView builds the layout
 * manager from the saved mode and starts AdapterLoadTask, which creates the adapter in the
 * background and then attaches it, its decoration and theming. Later reloads go through
 * loadArtists, which only updates an adapter that already exists. registerMessageHandler calls
 * onRefresh when the shared artistsDirty flag is set, and onRefresh clears the flag before
 * reloading. Changing the mode rebuilds the adapter and decoration, and the fast scroller is shown
 * only in single-column mode.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.ArtistAdapter;
import com.elremex.musicplayer.media.ArtistStore;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;
import com.afollestad.appthemeengine.ATE;

import java.util.List;

public class ArtistListFragment extends HandlerFragment
{
	private RecyclerView recyclerView;
	private ArtistAdapter artistAdapter;
	private FastScroller fastScroller;
	private AppPreferences prefs;
	private ThemeResources.ViewMode viewMode;
	private GridLayoutManager layoutManager;
	View noSongsLayout;
	/**
	 * The one decoration currently attached; applyGridSpan removes it before updateItemDecoration
	 * adds a replacement, so modes never stack two.
	 */
	private RecyclerView.ItemDecoration itemDecoration;

	public ArtistListFragment()
	{
		new Runnable() {
			@Override
			public void run() {
				if (artistAdapter != null) {
					artistAdapter.rebuildItems();
					artistAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Callers set viewMode first, because the decoration and scroller both follow it. For example,
	 * choosing Grid 3 sets GRID3, queries a fresh adapter, sets span 3, adds the spacing
	 * decoration and hides the scroller.
	 */
	private void applyGridSpan(int spanCount) {
		recyclerView.removeItemDecoration(itemDecoration);
		recyclerView.setAdapter(artistAdapter = new ArtistAdapter(getActivity(), ArtistStore.getAllArtists(getActivity())));
		layoutManager.setSpanCount(spanCount);
		layoutManager.requestLayout();
		updateItemDecoration();

		if(viewMode == ThemeResources.ViewMode.GRID2 || viewMode == ThemeResources.ViewMode.GRID3)
			fastScroller.setVisibility(View.GONE);
		else {
			fastScroller.setVisibility(View.VISIBLE);
			fastScroller.setRecyclerView(recyclerView);
		}
	}

	/**
	 * Queries artists off the main thread and hands them to the adapter on it. Before
	 * AdapterLoadTask has made the adapter there is none to update.
	 */
	private void loadArtists()
	{
		TaskExecutor.execute(new AsyncTask<Void, Void, List<AlbumSummary>>() {
			@Override
			protected List<AlbumSummary> doInBackground(Void... voids) {
				return ArtistStore.getAllArtists(getActivity());
			}

			@Override
			protected void onPostExecute(List<AlbumSummary> artistList) {
				// If AdapterLoadTask has not finished yet, the result is dropped, because there is
				// no adapter to fill.
				if (artistAdapter == null)
					return;
				artistAdapter.setArtists(artistList);
				// The empty view follows the whole song library, not the artist list.
				if (MediaLibrary.songs.size() <= 0)
					noSongsLayout.setVisibility(View.VISIBLE);
				else
					noSongsLayout.setVisibility(View.GONE);
				artistAdapter.notifyDataSetChanged();
			}
		}, new Void[0]);
	}

	/**
	 * List mode gets a divider decoration with a 16 dp value; the grid modes get equal padding on
	 * every side, taken from spacing_card_album_grid.
	 */
	private void updateItemDecoration() {
		if(viewMode != ThemeResources.ViewMode.GRID2 && viewMode != ThemeResources.ViewMode.GRID3) {
			itemDecoration = new InsetDividerDecoration(getActivity(), 1, MusicUtils.dpToPx(getContext(), 16.0f));
		}
		else {
			int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
			itemDecoration = new SpacingDecoration(spacing);
		}

		recyclerView.addItemDecoration(itemDecoration);
	}

	/**
	 * Every mode uses a GridLayoutManager, with list mode as one column, so applyGridSpan can
	 * switch modes by changing only the span count.
	 */
	private void setupLayoutManager() {
		if(viewMode == ThemeResources.ViewMode.GRID2) {
			layoutManager = new GridLayoutManager(getActivity(), 2);
			fastScroller.setVisibility(View.GONE);
		}
		else if(viewMode == ThemeResources.ViewMode.GRID3) {
			layoutManager = new GridLayoutManager(getActivity(), 3);
			fastScroller.setVisibility(View.GONE);
		}
		else {
			layoutManager = new GridLayoutManager(getActivity(), 1);
			fastScroller.setVisibility(View.VISIBLE);
			fastScroller.setRecyclerView(recyclerView);
		}

		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected void onRefresh() {
		// The flag is cleared before loading, so one dirty mark triggers one refresh.
		MediaLibrary.artistsDirty = false;
		loadArtists();
	}

	@Override
	public void registerMessageHandler() {
		super.registerMessageHandler();

		if(MediaLibrary.artistsDirty)
			onRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		prefs = AppPreferences.getInstance();
		viewMode = prefs.getArtistGridMode();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);

		menuInflater.inflate(R.menu.artist_sort_by, menu);

		if (MusicUtils.isApi14OrLater())
		{
			menuInflater.inflate(R.menu.menu_show_as, menu);

			int menuItem;
			// The mode is read from preferences rather than from viewMode; any other value returns
			// without checking an item.
			switch (AppPreferences.getInstance().getArtistGridMode())
			{
				case LIST:
					menuItem = R.id.menu_show_as_list;
					break;
				case GRID2:
					menuItem = R.id.menu_show_as_grid2;
					break;
				case GRID3:
					menuItem = R.id.menu_show_as_grid3;
					break;
				default:
					return;
			}

			menu.findItem(menuItem).setChecked(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		// Without storage permission no view is created and nothing loads.
		if (!MusicUtils.hasStoragePermission())
			return null;

		View v = layoutInflater.inflate(R.layout.fragment_recyclerview, viewGroup, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
		fastScroller = (FastScroller) v.findViewById(R.id.fastscroller);
		noSongsLayout = v.findViewById(R.id.no_songs_layout);

		setupLayoutManager();
		setHasOptionsMenu(true);

		if(getActivity() != null)
			TaskExecutor.execute(new AdapterLoadTask(), new String[0]);

		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_show_as_list:
				prefs.setArtistGridMode(ThemeResources.ViewMode.LIST);
				viewMode = ThemeResources.ViewMode.LIST;
				applyGridSpan(1);
				item.setChecked(true);
				return true;

			case R.id.menu_show_as_grid2:
				prefs.setArtistGridMode(ThemeResources.ViewMode.GRID2);
				viewMode = ThemeResources.ViewMode.GRID2;
				applyGridSpan(2);
				item.setChecked(true);
				return true;

			case R.id.menu_show_as_grid3:
				prefs.setArtistGridMode(ThemeResources.ViewMode.GRID3);
				viewMode = ThemeResources.ViewMode.GRID3;
				applyGridSpan(3);
				item.setChecked(true);
				return true;

			case R.id.menu_sort_by_az:
				// Each sort item saves an order string to preferences and then reloads, so the
				// list is queried again.
				prefs.setArtistSortOrder("artist_key");
				loadArtists();
				return true;

			case R.id.menu_sort_by_number_of_albums:
				prefs.setArtistSortOrder("number_of_albums DESC");
				loadArtists();
				return true;

			case R.id.menu_sort_by_number_of_songs:
				prefs.setArtistSortOrder("number_of_tracks DESC");
				loadArtists();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adds the same pixel gap on all four sides of each item. Neighbouring items therefore sit two
	 * gaps apart, and the list edges get one gap.
	 */
	public static class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = spacing;
			outRect.top = spacing;
			outRect.right = spacing;
			outRect.bottom = spacing;
		}
	}

	/**
	 * Builds the first adapter off the main thread; onPostExecute attaches it on the main thread,
	 * together with the empty view and decoration.
	 */
	private class AdapterLoadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... strings)
		{
			if(getActivity() != null)
			{
				artistAdapter = new ArtistAdapter(getActivity(), ArtistStore.getAllArtists(getActivity()));
			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(String s)
		{
			recyclerView.setAdapter(artistAdapter);
			if(MediaLibrary.songs.size() <= 0)
				noSongsLayout.setVisibility(View.VISIBLE);
			else
				noSongsLayout.setVisibility(View.GONE);

			// The decoration and theming are applied only while attached; theming runs one second
			// later through the list's own message queue.
			if (getActivity() != null) {
				updateItemDecoration();
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ATE.apply(recyclerView, AppInfo.getAppTag());
					}
				}, 1000);
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
