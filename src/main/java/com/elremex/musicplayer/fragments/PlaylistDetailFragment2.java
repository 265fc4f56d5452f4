/*
 * Shows the songs of one playlist id in a themed list with a shuffle menu item. onCreateView
 * chooses a loader runnable by id and runs it. That runnable starts an AsyncTask whose background
 * step fills the shared songs and adapter fields. The task's post step calls setupList on the main
 * thread to attach the adapter, set the title and toggle the empty layout. Between onCreateView
 * and onDestroyView the fragment is registered with MainActivity2 as a playback listener, and it
 * redraws its rows when playback pauses.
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
import com.elremex.musicplayer.media.AllSongsLoader;
import com.elremex.musicplayer.media.GenreLoader;
import com.elremex.musicplayer.media.PlaylistMembers;
import com.elremex.musicplayer.media.SmartPlaylists;
import com.elremex.musicplayer.media.SongLoader;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

import com.afollestad.appthemeengine.ATE;

import java.util.HashMap;
import java.util.List;

public class PlaylistDetailFragment2 extends Fragment implements PlaybackCallbacks {

    Toolbar toolbar;
    long playlistId;
    View noSongsLayout;
    private RecyclerView recyclerView;
    /**
     * Written by whichever load task ran, on its background thread; it stays null until then,
     * which the shuffle item checks.
     */
    List<Song> songs;
    /**
     * Filled in onCreateView; any id not present as a key falls back to playlistAction in
     * runActionForId.
     */
    HashMap<Long, Runnable> actionsById = new HashMap<>();
    private FastScroller fastScroller;
    private SongListAdapter adapter;
    private String playlistName;

    private Handler handler = new Handler();
    /**
     * Each of these runnables only starts its load task through TaskExecutor with an empty
     * argument array; the tasks ignore their arguments.
     */
    Runnable genreAction = new Runnable() {
        @Override
        public void run() {
            TaskExecutor.execute(new GenreSongsTask(), new String[0]);
        }
    };
    Runnable recentAction = new Runnable() {
        @Override
        public void run() {
            TaskExecutor.execute(new RecentSongsTask(), new String[0]);
        }
    };
    Runnable topTracksAction = new Runnable() {
        @Override
        public void run() {
            TaskExecutor.execute(new TopTracksTask(), new String[0]);
        }
    };
    Runnable allSongsAction = new Runnable() {
        @Override
        public void run() {
            TaskExecutor.execute(new AllSongsTask(), new String[0]);
        }
    };
    Runnable playlistAction = new Runnable() {
        @Override
        public void run() {
            TaskExecutor.execute(new PlaylistSongsTask(), new String[0]);
        }
    };
    /**
     * Registered only by AllSongsTask and PlaylistSongsTask, so only those lists retitle
     * themselves on a full data change. The title then uses the adapter's song count rather than
     * songs.size().
     */
    RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateTitle(adapter.getSongCount());
        }
    };

    private Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Stores the id and name under playlist_id and playlist_name, which onCreate reads back; the
     * argument bundle is kept by the framework when it recreates the fragment.
     */
    public static PlaylistDetailFragment2 newInstance(long playlistId, String playlistName) {
        PlaylistDetailFragment2 playlistDetailFragment = new PlaylistDetailFragment2();

        Bundle args = new Bundle();
        args.putLong("playlist_id", playlistId);
        args.putString("playlist_name", playlistName);
        playlistDetailFragment.setArguments(args);

        return playlistDetailFragment;
    }

    /**
     * For example, a name of Chill with 12 songs gives the title Chill (12). toolbar is assigned
     * in onCreateView, so this must not run before it.
     */
    private void updateTitle(int count) {
        toolbar.setTitle(playlistName + " (" + count + ")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments playlistId stays 0, which has no special action and loads as playlist
        // id 0, and playlistName stays null, which the title concatenation prints as null.
        if (getArguments() != null) {
            playlistId = getArguments().getLong("playlist_id");
            playlistName = getArguments().getString("playlist_name");
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu before inflating the shuffle item, then tints the menu
        // with the app theme.
        menu.clear();
        inflater.inflate(R.menu.shuffle_menu, menu);
        ATE.applyMenu(getActivity(), AppInfo.getAppTag(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);
        // The toolbar becomes the activity's action bar, so the up arrow and this fragment's
        // options menu appear in it.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noSongsLayout = rootView.findViewById(R.id.no_songs_layout);

        // Negative ids are special lists; any other id loads the playlist's own songs
        actionsById.put(-1L, genreAction);
        actionsById.put(-2L, recentAction);
        actionsById.put(-3L, topTracksAction);
        actionsById.put(-4L, allSongsAction);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        // The load starts only after the recycler and fast scroller are bound, because setupList
        // touches both when the task finishes.
        runActionForId();
        ((MainActivity2) getActivity()).addListener(this);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity2) getActivity()).removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_shuffle:
                // Does nothing before a load has finished or when the loaded list is empty.
                if (songs != null && songs.size() > 0) {
                    long[] ids = MusicUtils.toIdArray(songs);
                    // The whole loaded list is passed to the player as a Playlist group under this
                    // playlistId.
                    MusicPlayer.playAll(getContext(), ids, -1, playlistId, MusicUtils.GroupType.Playlist, true);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // true marks the shuffle item as handled; any other item falls through to the base class.
        return true;
    }

    private void runActionForId() {
        // The lookup uses the boxed long id: -1 to -4 find the special actions, while any other
        // id, including 0, gets null and falls back to playlistAction.
        Runnable action = actionsById.get(playlistId);
        if (action == null) {
            action = playlistAction;
        }
        action.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        ATE.apply(this, AppInfo.getAppTag());
    }

    /**
     * Runs on the main thread from each task's onPostExecute, after songs and adapter have been
     * assigned.
     */
    private void setupList() {
        // Posting defers the hookup until after layout, so getWidth returns the measured width.
        // For example, a 1080 pixel list with 16 pixels of padding on each side passes 1048 to the
        // adapter before it is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int width = recyclerView.getWidth()
                        - recyclerView.getPaddingLeft()
                        - recyclerView.getPaddingRight();
                adapter.onItemSwiped(width);
                recyclerView.setAdapter(adapter);
            }
        });

        // The divider is inset by 16 dp converted to pixels for this device.
        RecyclerView.ItemDecoration itemDecoration = new InsetDividerDecoration(getContext(), 1,
                MusicUtils.dpToPx(getContext(), 16f), 1);
        recyclerView.addItemDecoration(itemDecoration);

        // The first title comes from songs.size(); later changes arrive through observer for the
        // lists that register it.
        updateTitle(songs.size());

        if (getActivity() != null) {
            // Themes the recycler again after a one second delay.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ATE.apply(recyclerView, AppInfo.getAppTag());
                }
            }, 1000);
        }

        // size() is never negative, so only an empty list takes this branch, hiding the fast
        // scroller and showing the no songs layout.
        if (songs.size() <= 0) {
            fastScroller.setVisibility(View.GONE);
            noSongsLayout.setVisibility(View.VISIBLE);
        }
        else {
            fastScroller.setVisibility(View.VISIBLE);
            noSongsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPlayStarted() {

    }

    /**
     * Redraws every row so the adapter can reflect the paused state; the other playback callbacks
     * do nothing here.
     */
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


    /**
     * Every load task follows the same pattern: read songs and build the adapter in
     * doInBackground, off the main thread, then hand over to setupList in onPostExecute.
     * getContext is cast to MainActivity2, so the fragment must be hosted by that activity.
     */
    private class GenreSongsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            songs = GenreLoader.load(getContext());
            adapter = new SongListAdapter((MainActivity2)getContext(), songs, true, playlistId);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            setupList();
        }
    }

    private class RecentSongsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            // Recent songs come from a smart playlist cursor that SongLoader turns into Song
            // objects; top tracks below work the same way.
            songs = SongLoader.cursorToSongs(SmartPlaylists.queryPlaylist(getContext(), SmartPlaylists.Source.RecentSongs));
            adapter = new SongListAdapter((MainActivity2)getContext(), songs, true, playlistId);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            setupList();
        }
    }

    private class TopTracksTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            songs = SongLoader.cursorToSongs(SmartPlaylists.queryPlaylist(getContext(), SmartPlaylists.Source.TopTracks));
            adapter = new SongListAdapter((MainActivity2)getContext(), songs, true, playlistId);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            setupList();
        }
    }

    private class AllSongsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            songs = AllSongsLoader.load();
            adapter = new SongListAdapter((MainActivity2)getContext(), songs, true, playlistId);
            // The genre, recent and top tracks tasks do not register observer; only this task and
            // PlaylistSongsTask make the title follow the adapter's count.
            adapter.registerAdapterDataObserver(observer);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            setupList();
        }
    }

    private class PlaylistSongsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            // Loads the members of the real playlist with this id, for every id that has no
            // special action.
            songs = PlaylistMembers.loadPlaylistSongs(getContext(), playlistId);
            adapter = new SongListAdapter((MainActivity2)getContext(), songs, true, playlistId);
            adapter.registerAdapterDataObserver(observer);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            setupList();
        }
    }

}
