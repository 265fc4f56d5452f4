/*
 * Runs a live music search as the user types. Each new query text cancels the pending search and
 * starts a SearchTask on a single-thread executor, which gathers matching songs, albums and
 * artists in the background and hands one flat list to the SearchAdapter on the UI thread. While
 * its view exists, the fragment is registered with MainActivity2 for playback events and redraws
 * rows when playback pauses. Submitting a query, pressing back or a touch reaching onTouch hides
 * the keyboard and records the query in SearchHistory. The executor outlives the view and is shut
 * down only in onDestroy.
 */
package com.elremex.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.SearchAdapter;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.media.AlbumRepository;
import com.elremex.musicplayer.media.ArtistStore;
import com.elremex.musicplayer.media.SongLoader;
import com.elremex.musicplayer.models.SongSummary;
import com.elremex.musicplayer.models.AlbumSummary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.provider.SearchHistory;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SearchFragment extends Fragment implements PlaybackCallbacks, SearchView.OnQueryTextListener, View.OnTouchListener {
    /**
     * One worker thread, so searches started for successive queries run one after another and
     * never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    private MaterialIconView backButton;
    private TextView emptyText;
    private InputMethodManager inputMethodManager;
    private SearchView searchView;
    private String query;
    private ImageView searchCloseButton;
    /**
     * The search in flight, or null when none is pending. It is cleared when a search completes or
     * when a newer query cancels it.
     */
    private AsyncTask searchTask = null;
    private List<Object> results = Collections.emptyList();

    /**
     * Builds one flat list for the adapter: a section title string followed by that section's
     * items. Sections are songs (up to 10), albums (up to 7) and artists (up to 7), and any
     * section with no matches is left out.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
        // Taken when the task is made, so a fragment detached while the search runs leaves it a
        // context.
        private final FragmentActivity activity = getActivity();

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // Capacity 27 fits the largest possible result: 10 songs + 7 albums + 7 artists + 3
            // section titles.
            ArrayList<Object> results = new ArrayList<>(27);

            // add the songs
            final List<Song> songs = SongLoader.searchSongs(activity, params[0],
                    10);
            if (!songs.isEmpty()) {
                results.add(activity.getString(R.string.songs));
                results.addAll(songs);
            }

            // Checked between lookups so a cancelled search skips the remaining store queries.
            // cancel(false) does not interrupt a lookup that is already running.
            if (isCancelled()) {
                return null;
            }

            // add the albums
            final List<SongSummary> albums = AlbumRepository.searchAlbums(activity, params[0], 7);
            if (!albums.isEmpty()) {
                results.add(activity.getString(R.string.albums));
                results.addAll(albums);
            }

            if (isCancelled()) {
                return null;
            }

            // add the artists if we have any
            final List<AlbumSummary> artists = ArtistStore.searchArtists(activity, params[0], 7);
            if (!artists.isEmpty()) {
                results.add(activity.getString(R.string.artists));
                results.addAll(artists);
            }
            // The empty-state text is a view, so its visibility is set on the UI thread. A count
            // of 0 means no section had any matches.
            final int count = results.size();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyText.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);
            // Only a task that was not cancelled reaches here, and every newer query cancels the
            // old task, so this task is still the current one.
            searchTask = null;
            if (objects != null) {
                adapter.updateSearchResults(objects);
                adapter.notifyDataSetChanged();
            }

            // Theme colours are reapplied after the adapter refresh so the newly bound rows pick
            // them up.
            com.afollestad.appthemeengine.ATE.apply(recyclerView, AppInfo.getAppTag());
        }
    }

    /**
     * Replaces the SearchView's close icon with a clear icon of size 20. It is black when the
     * theme's primary colour is light and white otherwise, so it contrasts with the bar.
     */
    private void styleCloseButton() {
        int color = com.afollestad.appthemeengine.util.Util.isColorLight(com.afollestad.appthemeengine.Config.primaryColor(getContext(), AppInfo.getAppTag())) ? Color.BLACK : Color.WHITE;
        searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setImageDrawable(net.steamcrafted.materialiconlib.MaterialIconUtils.getDrawable(getContext(),
                net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.SEARCH_CLEAR, 20, color, 1f));
    }

    /**
     * Each new text restarts the search in this order: cancel the old task, remember the text,
     * then either clear the results for blank input or start a new task.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Identical text, such as what onQueryTextSubmit passes after typing, keeps the running
        // search instead of restarting it.
        if (newText.equals(query)) {
            return true;
        }

        // cancel the current search as we have a new query
        if (searchTask != null) {
            // cancel(false) lets the running lookup finish but stops its onPostExecute from
            // replacing newer results.
            searchTask.cancel(false);
            searchTask = null;
        }

        query = newText;
        // Whitespace-only input, e.g. "  ", empties the list without querying the stores.
        if (query.trim().equals("")) {
            results.clear();
            adapter.updateSearchResults(results);
            adapter.notifyDataSetChanged();
        } else {
            // Both branches return the task. On API levels that have executeOnExecutor, the
            // fragment's single-thread executor is used.
            searchTask = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    new SearchTask().executeOnExecutor(executor, query) :
                    new SearchTask().execute(query);
        }

        return true;
    }

    @Override
    public void onPlayStarted() {

    }

    /**
     * Reuses the change path, which does nothing if this text was already searched, then hides the
     * keyboard and stores the query in history.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        dismissSearch();
        return true;
    }

    @Override
    public void onPlayPaused() {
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

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Does nothing before onCreateView has set searchView. The keyboard is hidden only if the
     * input service was obtained.
     */
    public void dismissSearch() {
        if (searchView != null) {
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
            // The last query text is added to SearchHistory each time the search is dismissed.
            SearchHistory.getInstance(getContext()).addSearchString(query);
        }
    }

    /**
     * Builds the search screen: a divided list bound to SearchAdapter, a SearchView expanded at
     * once with no magnifier icon, and a back button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View workingView = inflater.inflate(R.layout.activity_search, container, false);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        backButton = (MaterialIconView) workingView.findViewById(R.id.back);
        emptyText = (TextView) workingView.findViewById(R.id.nothing_found_text);
        recyclerView = (RecyclerView) workingView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new InsetDividerDecoration(getContext(), 1, MusicUtils.dpToPx(getContext(), 16.0F));
        recyclerView.addItemDecoration(itemDecoration);
        searchView = (SearchView) workingView.findViewById(R.id.search_view);
        searchView.setQueryHint(getString(R.string.search));
        // This fragment receives every query change and submit.
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        ImageView searchMagIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchMagIcon.setImageDrawable(null);
        styleCloseButton();
        searchView.setIconified(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSearch();
                // Back first records the query, then pops this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });
        ((MainActivity2) getActivity()).addListener(this);
        // Registered for playback events just above and removed in onDestroyView, so callbacks
        // arrive only while the view exists.
        return workingView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity2) getActivity()).removeListener(this);
        // Cancels an unfinished search so its results are not delivered after the view is gone.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread ends once the searches already handed to it are done.
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.afollestad.appthemeengine.ATE.apply(this, AppInfo.getAppTag());
    }

    /**
     * Returning false leaves the touch to the view's normal handling after the keyboard is
     * dismissed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismissSearch();
        return false;
    }
}
