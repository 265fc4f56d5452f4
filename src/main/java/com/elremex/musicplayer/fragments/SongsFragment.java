/*
 * Lists the songs in MediaLibrary in a RecyclerView with a fast scroller, and shows an empty-state
 * layout instead when there are none. The view is built only when storage permission is granted. A
 * LoadSongsTask then creates the adapter off the UI thread and attaches it. Picking a sort order
 * from the menu stores a MediaStore sort clause, reloads the library and redraws through
 * updateSongList. The HandlerFragment hooks also redraw whenever MediaLibrary.songsDirty is set.
 * Once the view is built, the fragment is registered with MainActivity2 for playback events and
 * redraws rows when playback pauses.
 */
package com.elremex.musicplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.SongListAdapter;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.Analytics;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

public class SongsFragment extends HandlerFragment implements PlaybackCallbacks {

	private RecyclerView recyclerView;
	private SongListAdapter adapter;

	private AppPreferences settings;

	private FastScroller fastScroller;
	View emptyView;

	public SongsFragment() {
		new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.rebuildItems();
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Does nothing until LoadSongsTask has created the adapter. Otherwise it switches between the
	 * scroller and the empty view by song count and rebinds the current MediaLibrary.songs.
	 */
	private void updateSongList() {
		if (adapter != null) {
			if (MediaLibrary.songs.size() <= 0) {
				fastScroller.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				fastScroller.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			adapter.setSongs(MediaLibrary.songs);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * updateSongList runs as the completion callback of MediaLibrary.reload, so the list is
	 * redrawn with the re-sorted songs.
	 */
	private void reloadSongs() {
		MediaLibrary.reload(new Runnable() {
			@Override
			public void run() {
				updateSongList();
			}
		});
	}

	@Override
	public void onPlayStarted() {
	}

	@Override
	public void onPlayPaused() {
		if (adapter != null)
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

	@Override
	protected void onRefresh() {
		// The flag is cleared before redrawing, so the next registerMessageHandler refreshes again
		// only if something has set it anew.
		MediaLibrary.songsDirty = false;
		updateSongList();
	}

	@Override
	public void registerMessageHandler() {
		super.registerMessageHandler();

		// Picks up changes made while the handler was unregistered, such as SettingsFragment
		// flagging songs dirty.
		if (MediaLibrary.songsDirty)
			onRefresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		settings = AppPreferences.getInstance();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.song_sort_by, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without storage permission no view is created, so adapter stays null and the update
        // paths skip their work.
        if (!MusicUtils.hasStoragePermission())
            return null;

		View workingView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
		recyclerView = (RecyclerView) workingView.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		fastScroller = (FastScroller)workingView.findViewById(R.id.fastscroller);
		fastScroller.setRecyclerView(recyclerView);
		emptyView = workingView.findViewById(R.id.no_songs_layout);

		// The adapter is created off the UI thread and attached in onPostExecute.
		TaskExecutor.execute(new LoadSongsTask(), new String[0]);

		((MainActivity2) getActivity()).addListener(this);
		// Enables the sort menu inflated in onCreateOptionsMenu.
		setHasOptionsMenu(true);

		return workingView;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each sort item stores its clause, reloads, and logs one Header_Navigation event with its
	 * label. Unknown items go to the superclass and are not tracked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		String label = null;
		switch (itemId) {
			case R.id.menu_sort_by_album:
				settings.setSongSortOrder(MediaStore.Audio.Media.ALBUM);
				reloadSongs();
				label = "Sort_By_Album";
				break;
			case R.id.menu_sort_by_artist:
				settings.setSongSortOrder(MediaStore.Audio.Media.ARTIST);
				reloadSongs();
				label = "Sort_By_Artist";
				break;
			case R.id.menu_sort_by_duration:
				// DESC puts the longest songs first. The year order below likewise puts the newest
				// first.
				settings.setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
				reloadSongs();
				label = "Sort_By_Duration";
				break;
			case R.id.menu_sort_by_name:
				settings.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
				reloadSongs();
				label = "Sort_By_Name";
				break;
			case R.id.menu_sort_by_year:
				settings.setSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
				reloadSongs();
				label = "Sort_By_Year";
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		//track the order by navigation event
		Analytics.trackEvent("Header_Navigation", label);

		return true;
	}

	/**
	 * Builds the adapter in the background, then on the UI thread attaches it, sets the empty
	 * state and adds the divider and theming.
	 */
	private class LoadSongsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("SongsFragment", "doInBackground: " + getActivity());
			// Skipped if the fragment was detached before the task ran, which leaves adapter null.
			if (getActivity() != null)
				adapter = new SongListAdapter((MainActivity2) getActivity(), MediaLibrary.songs, false, -1L);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("SongsFragment", "onPostExecute: " + getActivity());
			// Posted so the list has been measured. The value passed is the inner width: e.g. 1080
			// wide with 24 padding on each side gives 1032.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					// A fragment detached during the load has no adapter to attach.
					if (adapter != null) {
						adapter.onItemSwiped(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
						recyclerView.setAdapter(adapter);
					}
				}
			});

			// Same empty-state rule as updateSongList: zero songs hides the scroller and shows
			// emptyView.
			if (MediaLibrary.songs.size() <= 0) {
				fastScroller.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				fastScroller.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			if (getActivity() != null) {
				RecyclerView.ItemDecoration itemDecoration =
						new InsetDividerDecoration(getActivity(), 1, MusicUtils.dpToPx(getContext(), 16.0F));
				recyclerView.addItemDecoration(itemDecoration);
				// Theme colours are applied a second later, after the posted adapter attachment
				// above has run.
				recyclerView.postDelayed(new Runnable() {
					public void run() {
						com.afollestad.appthemeengine.ATE.apply(recyclerView, AppInfo.getAppTag());
					}
				}, 1000);
			}
		}
	}
}
