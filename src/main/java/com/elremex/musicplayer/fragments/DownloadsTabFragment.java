/*
 * Shows a song list read line by line from a remote text file and offers a licenses dialog.
 * onCreateView finds the views and starts LoadDownloadsTask through TaskExecutor. The task fills
 * downloadSongs and builds the adapter on a background thread. Its onPostExecute then hides the
 * progress bar and attaches the adapter through setupList. While its view exists, the fragment is
 * registered with MainActivity2 as a playback listener. Of the callbacks, only onPlayPaused does
 * anything: it redraws the list.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.DownloadListAdapter;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MediaScanHelper;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadsTabFragment extends HandlerFragment implements PlaybackCallbacks {


    private FastScroller fastScroller;
    private RecyclerView recyclerView;
    private DownloadListAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Belongs to the fragment instance, so it outlives a destroyed view. The adapter is handed
     * this same list object.
     */
    private List<MediaScanHelper.ScanItem> downloadSongs = new ArrayList<>();

    /**
     * Called only from onPostExecute, once per load, after the adapter has been built.
     */
    private void setupList() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Inside post, the width is read after the view has been laid out. For example, a
                // 1080px list with 16px padding on each side gives 1048.
                adapter.setListWidth(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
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

    /**
     * The adapter stays null until the background task has built it, so a pause before that does
     * nothing.
     */
    @Override
    public void onPlayPaused() {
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
    protected void onRefresh() {

    }

    public void showLicenses() {
        // The custom view must be built into the dialog before findViewById can reach the WebView
        // inside it.
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext());
        builder.title(R.string.copyright_license);
        builder.customView(R.layout.layout_download_licenses, true);

        com.afollestad.materialdialogs.MaterialDialog dialog = builder.build();
        WebView webView = (WebView) dialog.getCustomView().findViewById(R.id.licenses_webview);
        // The layout gives the WebView a background drawable, so getBackground() on the next
        // line is non-null. Setting its alpha to 0 lets the dialog show through behind the
        // page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        // The license page is bundled in the app's assets, so it is not fetched over the network.
        webView.loadUrl("file:///android_asset/licenses_download.html");
        dialog.show();
    }


    private class LoadDownloadsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Without this clear, a second load for a recreated view would append every entry
            // again after the old ones.
            downloadSongs.clear();
            // The reader is closed however the reading ends.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new URL(MediaScanHelper.getListUrl()).openStream(), "utf-8"))) {

                // Each line holds ';'-separated fields
                String content = br.readLine();
                while (content != null) {
                    // Each line needs at least five fields. For "T;A;B;P;X", the title is T, the
                    // artist A, the album B and the path P. A shorter line throws out of the loop
                    // into the catch, so reading stops but the entries added so far stay.
                    String[] split = content.split(";");
                    MediaScanHelper.ScanItem scanItem = new MediaScanHelper.ScanItem();
                    scanItem.title = split[0];
                    scanItem.artist = split[1];
                    scanItem.album = split[2];
                    scanItem.path = split[3];
                    String extra = split[4];
                    downloadSongs.add(scanItem);

                    content = br.readLine();
                }
            } catch (Exception e) {
                // A network error, an unreadable stream or a short line ends the read here, and
                // the method goes on with what was collected, possibly nothing.
                e.printStackTrace();
            }

            // The adapter is built even after a failed read, so the list can be shown empty
            // instead of never.
            adapter = new DownloadListAdapter(getActivity(), DownloadsTabFragment.this);

            adapter.setSongs(downloadSongs);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden whatever the read produced.
            progressBar.setVisibility(View.GONE);
            // If the fragment was detached while loading, there is no Context for the divider or
            // theming, so the list is not set up.
            if(getContext() != null) {
                setupList();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloads_tab, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_download);

        // Runs each time the view is created, and each run reloads the whole list.
        TaskExecutor.execute(new LoadDownloadsTask(), new String[0]);

        ((MainActivity2) getActivity()).addListener(this);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity2) getActivity()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on every resume.
        com.afollestad.appthemeengine.ATE.apply(this, AppInfo.getAppTag());
    }


}
