/*
 * Shows one list of songs under a toolbar titled with the given name. newInstance packs a copy of
 * the songs and the title into the arguments, and onCreate reads them back. onCreateView installs
 * the toolbar and starts LoadPlaylistTask, which builds a SongListAdapter off the main thread.
 * setupList then attaches it. The fragment is a playback listener of MainActivity2 between
 * onCreateView and onDestroyView, and it redraws the list when playback pauses. The shuffle menu
 * item passes the song ids to MusicPlayer.playAll.
 */
package com.elremex.musicplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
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
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the songs of one playlist or folder. The song list and the title travel in the argument
 * Bundle.
 */
public class PlaylistDetailFragment extends Fragment implements PlaybackCallbacks {


    private FastScroller fastScroller;
    private String folderName;
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    Toolbar toolbar;

    /**
     * This fragment's own list, read from the arguments in onCreate, so it comes back with the
     * fragment from the back stack or after a recreation, and is set to null in onDestroy.
     */
    private List<Song> songs = null;

    private Handler handler = new Handler();
    private Runnable songUpdater = new Runnable() {
        @Override
        public void run() {


            if (adapter != null) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The songs are copied into the arguments, so each instance keeps its own list.
     */
    public static PlaylistDetailFragment newInstance(List<Song> songs, String folderName) {

        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        // putSerializable needs a Serializable value, which an ArrayList of the songs is.
        args.putSerializable("songs", new ArrayList<>(songs));
        args.putString("folder_name", folderName);
        fragment.setArguments(args);
        return fragment;
    }

    private class LoadPlaylistTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // songs was set in onCreate, which runs before onCreateView starts this task. It is
            // null if the fragment was made without arguments.
            adapter = new SongListAdapter((MainActivity2) getActivity(), songs, true, -1L);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            setupList();
        }
    }

    private void setupList() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Like setListWidth in the other list fragments, this receives the inner width,
                // read after layout.
                adapter.onItemSwiped(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
                recyclerView.setAdapter(adapter);
            }
        });

        // The divider inset is 16dp, converted to pixels by MusicUtils.dpToPx.
        recyclerView.addItemDecoration(new InsetDividerDecoration(getContext(), 1, MusicUtils.dpToPx(getContext(), 16), 1));
        com.afollestad.appthemeengine.ATE.apply(recyclerView, AppInfo.getAppTag());
    }


    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayPaused() {
        // The adapter is null until the task finishes, so an early pause is ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            folderName = getArguments().getString("folder_name");
            // The cast is unchecked, and it holds because newInstance stores an ArrayList of Song
            // under this key.
            songs = (List<Song>) getArguments().getSerializable("songs");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        menu.clear();

        // Clearing the menu first leaves only the shuffle menu's items in this menu.
        inflater.inflate(R.menu.shuffle_menu, menu);
        com.afollestad.appthemeengine.ATE.applyMenu(getActivity(), AppInfo.getAppTag(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // folderName is already set here, because onCreate runs before onCreateView.
        supportActionBar.setTitle(folderName);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        // Each new view starts a fresh load and builds a new adapter.
        TaskExecutor.execute(new LoadPlaylistTask(), new String[0]);

        ((MainActivity2) getActivity()).addListener(this);
        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared together with the fragment. A shuffle after this point finds null and starts
        // nothing.
        songs = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity2) getActivity()).removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item except shuffle goes to the default handling.
        if (itemId != R.id.menu_shuffle) {
            return super.onOptionsItemSelected(item);
        } else {
            // An empty or cleared list starts nothing, but the shuffle item still counts as
            // handled.
            if (songs != null && songs.size() > 0) {
                // Only the song ids are passed to the player, in list order.
                final long[] items = MusicUtils.toIdArray(songs);
                MusicPlayer.playAll(getContext(), items, -1, -1L, MusicUtils.GroupType.NA, true);
            }
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on every resume.
        com.afollestad.appthemeengine.ATE.apply(this, AppInfo.getAppTag());
    }


}
