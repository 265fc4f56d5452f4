/*
 * Lists the device's playlists in a themed recycler backed by AlbumListAdapter, with a fast
 * scroller and inset dividers. onCreateView returns no view without storage permission. Otherwise
 * it loads the playlists with PlaylistLoader and builds the adapter. When registerMessageHandler
 * is called, the shared MediaLibrary.playlistsDirty flag decides between a full reload and a plain
 * redraw. A later message 8000 on the inherited handler reloads through onRefresh.
 */
package com.elremex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.AlbumListAdapter;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.media.PlaylistLoader;
import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

import com.afollestad.appthemeengine.ATE;

import java.util.ArrayList;
import java.util.List;

public class PlaylistListFragment extends HandlerFragment {

    RecyclerView recyclerView;
    private FastScroller fastScroller;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private AlbumListAdapter adapter;
    private List<Playlist> playlists = new ArrayList<Playlist>();
    private Runnable adsTask = new Runnable() {

        @Override
        public void run() {
            if (adapter != null) {
                adapter.addAdsIfNeeded();
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Called from onCreateView after playlists has been loaded. The adapter is built from that
     * list at once but only attached to the recycler after layout.
     */
    private void setupRecycler() {
        recyclerView.setVisibility(View.VISIBLE);
        setupLayoutManager();
        adapter = new AlbumListAdapter(getActivity(), this, playlists);

        // Posting waits for layout, so the width minus left and right padding is known before the
        // adapter receives it and is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int width = recyclerView.getWidth()
                        - recyclerView.getPaddingLeft()
                        - recyclerView.getPaddingRight();
                adapter.onItemChanged(width);
                recyclerView.setAdapter(adapter);
            }
        });

        // Skipped when the fragment has no activity, since the divider and the theme both need
        // one.
        if (getActivity() != null) {
            addDivider();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ATE.apply(recyclerView, AppInfo.getAppTag());
                }
            }, 1000);
        }
    }

    private void addDivider() {
        // The inset is 16 dp converted to pixels for this device.
        itemDecoration = new InsetDividerDecoration(getActivity(), 1,
                MusicUtils.dpToPx(getContext(), 16f));
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onRefresh() {
        // The flag is cleared before reloading, so a later registerMessageHandler only redraws
        // unless other code sets it again.
        MediaLibrary.playlistsDirty = false;
        reloadPlaylists();
    }

    @Override
    public void registerMessageHandler() {
        super.registerMessageHandler();

        // Reloads when the shared flag is set; otherwise it only redraws the existing rows, if an
        // adapter exists.
        if (MediaLibrary.playlistsDirty) {
            onRefresh();
        }
        else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the playlists on the calling thread, the same way onCreateView does, and swaps them
     * into the adapter.
     */
    public void reloadPlaylists() {
        Log.e("PlaylistFragment", "updatePlaylists:1 " + this);
        playlists = PlaylistLoader.load(getActivity(), true);

        // Without storage permission onCreateView built no adapter, and there is no list to update.
        if (adapter != null) {
            adapter.setItems(playlists);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("PlaylistFragment", "PlaylistFragment onAttach: " + context + " " + this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ATE.apply(this, AppInfo.getAppTag());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves recyclerView, fastScroller and adapter unset, so code that uses
        // them must check for null first.
        if (!MusicUtils.hasStoragePermission())
            return null;

        View rootView = inflater.inflate(R.layout.fragment_playlist_doodle, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        Log.e("PlaylistFragment", "updatePlaylists: " + this);
        // Loaded synchronously before setupRecycler, which builds the adapter from this list.
        playlists = PlaylistLoader.load(getActivity(), true);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        setupRecycler();

        setHasOptionsMenu(true);
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
