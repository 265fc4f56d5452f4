/*
 * Builds a folder list from the shared MediaLibrary.songs. LoadFoldersTask creates the
 * FolderListAdapter off the main thread. Its onPostExecute attaches the adapter, adds the divider,
 * applies the theme, and switches between the list and the empty layout. Later reloads come
 * through registerMessageHandler. It calls onRefresh only while MediaLibrary.foldersDirty is set,
 * and onRefresh clears that flag before rebuilding through updateEmptyState.
 */
package com.elremex.musicplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.FolderListAdapter;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

/**
 * Folder list built from MediaLibrary.songs, with an empty-state layout when there are no songs.
 * It reloads when its page is activated while MediaLibrary.foldersDirty is set.
 */
public class FoldersFragment extends HandlerFragment {


    private FastScroller fastScroller;


    private RecyclerView recyclerView;
    private FolderListAdapter adapter;
    View emptyView;
    private Runnable folderUpdater = new Runnable() {
        @Override
        public void run() {

            if (adapter != null) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }

        }
    };


    /**
     * Returns early until the task has built the adapter. This happens, for example, when the view
     * was never created for lack of storage permission.
     */
    private void updateEmptyState() {
        if (adapter == null) {
            return;
        }
        // The folders are rebuilt from the current shared song list, not the one the adapter was
        // created with.
        adapter.setFolders(MediaLibrary.songs);
        adapter.notifyDataSetChanged();
        // An empty library hides the fast scroller and shows the no-songs layout; any song
        // reverses that.
        if (MediaLibrary.songs.size() <= 0) {
            fastScroller.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private class LoadFoldersTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentActivity activity = getActivity();

            // If the fragment has already been detached, the adapter stays null, and onPostExecute
            // returns without touching the views.
            if (activity != null) {
                adapter = new FolderListAdapter(activity, MediaLibrary.songs);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (adapter == null) {
                return;
            }

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The width is read after layout, as in the other list fragments: the list
                    // width minus left and right padding.
                    adapter.setListWidth(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
                    recyclerView.setAdapter(adapter);
                }
            });

            // The divider and the theme need an attached Activity for their Context.
            if (getActivity() != null) {
                setupDecoration();
                com.afollestad.appthemeengine.ATE.apply(recyclerView, AppInfo.getAppTag());
            }
            adapter.notifyDataSetChanged();
            // The fast scroller is bound only here, after the adapter has been set up.
            fastScroller.setRecyclerView(recyclerView);


            if (MediaLibrary.songs.size() <= 0) {
                fastScroller.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                fastScroller.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            if (getActivity() != null) {
                // The theme is applied to the list a second time, one second after loading.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        com.afollestad.appthemeengine.ATE.apply(recyclerView, AppInfo.getAppTag());
                    }
                }, 1000);
            }
        }
    }

    private void setupDecoration() {
        recyclerView.addItemDecoration(new InsetDividerDecoration(getActivity(), 1, MusicUtils.dpToPx(getContext(), 16), 1));
    }


    @Override
    protected void onRefresh() {
        // Cleared first so the next page activation does not reload again unless the library marks
        // the folders dirty once more.
        MediaLibrary.foldersDirty = false;
        updateEmptyState();
    }

    @Override
    public void registerMessageHandler() {
        super.registerMessageHandler();

        if (MediaLibrary.foldersDirty) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without storage permission, no view, list or task exists. A later onRefresh then stops
        // at the null-adapter check in updateEmptyState.
        if (!MusicUtils.hasStoragePermission()) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_folders_doodle, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = rootView.findViewById(R.id.no_songs_layout);

        // The task is started only while attached, because it reads getActivity for the adapter.
        if (getActivity() != null) {
            TaskExecutor.execute(new LoadFoldersTask(), new String[0]);
        }

        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a first creation the adapter is usually still null here, because the task posts its
        // result later.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
