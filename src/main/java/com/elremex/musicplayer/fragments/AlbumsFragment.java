package com.elremex.musicplayer.fragments;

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

import com.afollestad.appthemeengine.ATE;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.AlbumAdapter;
import com.elremex.musicplayer.media.AlbumRepository;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums tab: all albums as a list or a 2- or 3-column grid, as ArtistListFragment shows the
 * artists. AlbumAdapter reads the mode when it is built, so a mode switch builds a new adapter.
 */
public class AlbumsFragment extends HandlerFragment {
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private FastScroller fastScroller;
    private AppPreferences prefs;
    private ThemeResources.ViewMode viewMode;
    private GridLayoutManager layoutManager;
    private View noSongsLayout;
    private RecyclerView.ItemDecoration itemDecoration;

    private boolean isGrid() {
        return viewMode == ThemeResources.ViewMode.GRID2 || viewMode == ThemeResources.ViewMode.GRID3;
    }

    /**
     * The fast scroller is shown only in list mode.
     */
    private void applyFastScroller() {
        if (isGrid()) {
            fastScroller.setVisibility(View.GONE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
            fastScroller.setRecyclerView(recyclerView);
        }
    }

    private void applyGridSpan(int spanCount) {
        recyclerView.removeItemDecoration(itemDecoration);
        albumAdapter = new AlbumAdapter(getActivity(), AlbumRepository.getAllAlbums(getActivity()));
        recyclerView.setAdapter(albumAdapter);
        layoutManager.setSpanCount(spanCount);
        layoutManager.requestLayout();
        updateItemDecoration();
        applyFastScroller();
    }

    private void updateItemDecoration() {
        if (!isGrid()) {
            itemDecoration = new InsetDividerDecoration(getActivity(), 1, MusicUtils.dpToPx(getContext(), 16.0f));
        } else {
            int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
            itemDecoration = new ArtistListFragment.SpacingDecoration(spacing);
        }
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void updateEmptyView() {
        noSongsLayout.setVisibility(MediaLibrary.songs.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Queries the albums off the main thread and notifies on it.
     */
    private void loadAlbums() {
        TaskExecutor.execute(new AsyncTask<Void, Void, List<SongSummary>>() {
            @Override
            protected List<SongSummary> doInBackground(Void... voids) {
                return AlbumRepository.getAllAlbums(getActivity());
            }

            @Override
            protected void onPostExecute(List<SongSummary> albums) {
                albumAdapter.setAlbums(albums);
                albumAdapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }, new Void[0]);
    }

    @Override
    protected void onRefresh() {
        MediaLibrary.albumsDirty = false;
        loadAlbums();
    }

    @Override
    public void registerMessageHandler() {
        super.registerMessageHandler();

        // Picks up album changes that happened while no handler was registered.
        if (MediaLibrary.albumsDirty)
            onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance();
        viewMode = prefs.getAlbumGridMode();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.album_sort_by, menu);

        if (MusicUtils.isApi14OrLater()) {
            menuInflater.inflate(R.menu.menu_show_as, menu);
            int menuItem = viewMode == ThemeResources.ViewMode.GRID2 ? R.id.menu_show_as_grid2
                    : viewMode == ThemeResources.ViewMode.GRID3 ? R.id.menu_show_as_grid3 : R.id.menu_show_as_list;
            menu.findItem(menuItem).setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Without storage permission no view is created at all, as in the other tabs.
        if (!MusicUtils.hasStoragePermission())
            return null;

        View v = layoutInflater.inflate(R.layout.fragment_recyclerview, viewGroup, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) v.findViewById(R.id.fastscroller);
        noSongsLayout = v.findViewById(R.id.no_songs_layout);

        layoutManager = new GridLayoutManager(getActivity(), viewMode == ThemeResources.ViewMode.GRID2 ? 2
                : viewMode == ThemeResources.ViewMode.GRID3 ? 3 : 1);
        recyclerView.setLayoutManager(layoutManager);
        applyFastScroller();
        setHasOptionsMenu(true);

        albumAdapter = new AlbumAdapter(getActivity(), new ArrayList<SongSummary>());
        recyclerView.setAdapter(albumAdapter);
        updateItemDecoration();
        loadAlbums();
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    ATE.apply(recyclerView, AppInfo.getAppTag());
            }
        }, 1000);

        return v;
    }

    private boolean setViewMode(ThemeResources.ViewMode mode, int spanCount, MenuItem item) {
        prefs.setAlbumGridMode(mode);
        viewMode = mode;
        applyGridSpan(spanCount);
        item.setChecked(true);
        return true;
    }

    private boolean setSortOrder(String order) {
        // loadAlbums re-queries so the new stored sort order takes effect.
        prefs.setAlbumSortOrder(order);
        loadAlbums();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show_as_list:
                return setViewMode(ThemeResources.ViewMode.LIST, 1, item);
            case R.id.menu_show_as_grid2:
                return setViewMode(ThemeResources.ViewMode.GRID2, 2, item);
            case R.id.menu_show_as_grid3:
                return setViewMode(ThemeResources.ViewMode.GRID3, 3, item);
            case R.id.menu_sort_by_az:
                return setSortOrder("album_key");
            case R.id.menu_sort_by_artist:
                return setSortOrder("artist");
            case R.id.menu_sort_by_year:
                return setSortOrder("minyear DESC");
            case R.id.menu_sort_by_number_of_songs:
                return setSortOrder("numsongs DESC");
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
