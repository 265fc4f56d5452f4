/*
 * Lists downloadable tracks, each a ScanItem, behind one fixed license row, and lets the user
 * download, play or inspect each track. setSongs puts the license item at index 0, so position 0
 * always gets a ShuffleViewHolder and every other position a DownloadViewHolder. A download row
 * takes its downloaded state from a set of file names gathered by MediaScanHelper and reattaches
 * to a running download through MediaScanHelper.resumeDownload. It starts new downloads with
 * FileDownloader and registers each task with MediaScanHelper, so later binds can find it. The
 * list is empty, and getItemCount is zero, until setSongs is called.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.DownloadsTabFragment;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.media.SongLoader;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MediaScanHelper;
import com.elremex.musicplayer.prefs.MediaScanHelper.DownloadListener;
import com.elremex.musicplayer.prefs.MediaScanHelper.ScanItem;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.SectionedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class DownloadListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionedAdapter {
    private Activity activity;
    private List<ScanItem> songs;
    /**
     * Holds file names already present in the download folder. Titles are matched against it
     * exactly, so a title must equal the file name for the row to show as downloaded.
     */
    private Set<String> downloadedNames = new HashSet<>();
    private ScanItem shuffleItem;
    private DownloadsTabFragment listener;
    private int listWidth;

    public DownloadListAdapter(final Activity activity, final DownloadsTabFragment listener) {
        this.songs = new ArrayList<ScanItem>();
        this.activity = activity;
        this.listener = listener;

        // Placeholder item that setSongs keeps at index 0. Its title gives the license row the
        // section letter L.
        shuffleItem = new ScanItem();
        shuffleItem.title = "License";
    }

    @Override
    public String getSectionName(int position) {
        // Out-of-range positions yield null. In range, the first character of the title is the
        // section and any digit is folded into '#', so '7 Days.mp3' gives '#' and 'Blue.mp3' gives
        // 'B'.
        if (songs != null && position >= 0 && position < songs.size()) {
            Character sectionName = songs.get(position).title.charAt(0);

            if (Character.isDigit(sectionName)) {
                return "#";
            }

            return Character.toString(sectionName);
        }

        return null;
    }

    /**
     * One track row. The holder is recycled across positions, so bind resets the progress bar,
     * task, icon and title color it shows.
     */
    public class DownloadViewHolder extends BaseViewHolder {
        private TextView titleView;
        private MaterialIconView downloadButton;
        private ImageView licensesButton;
        private ImageView authorButton;
        private ProgressBar progressBar;
        /**
         * The download tied to this row, or null when there is none. It is set when a download
         * starts here and cleared on bind when resumeDownload finds nothing to reattach.
         */
        private com.liulishuo.filedownloader.BaseDownloadTask downloadTask;
        ScanItem song;

        /**
         * Per-holder copy of the downloaded state, which onClick reads to choose between playing
         * and downloading.
         */
        private boolean downloaded;

        public DownloadViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.song_title);
            downloadButton = v.findViewById(R.id.download_btn);
            licensesButton = v.findViewById(R.id.licenses_btn);
            authorButton = v.findViewById(R.id.author_btn);
            progressBar = v.findViewById(R.id.progressBar_1);
            progressBar.setVisibility(View.GONE);

            downloadButton.setOnClickListener(this);
            licensesButton.setOnClickListener(this);
            authorButton.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        /**
         * A checked, colored icon marks a downloaded track, and a faded download arrow marks any
         * other track.
         */
        private void updateDownloadIcon(boolean downloaded) {
            if (downloaded) {
                downloadButton.setIcon(MaterialDrawableBuilder.IconValue.COLOR_SELECT);
                downloadButton.setColorResource(R.color.download_ok);
            } else {
                downloadButton.setIcon(MaterialDrawableBuilder.IconValue.DOWNLOAD);
                downloadButton.setColorResource(R.color.color26_black_transparent);
            }
        }

        public com.liulishuo.filedownloader.BaseDownloadTask getDownloadTask() {
            return downloadTask;
        }

        @Override
        public void bind(int position) {
            song = songs.get(position);

            // Every '.mp3' is removed from the displayed title, so 'Rain.mp3' shows as 'Rain'.
            // song.title itself keeps the extension for building paths and URLs.
            titleView.setText(song.title.replace(".mp3", ""));

            // Show downloaded & downloading state
            downloaded = downloadedNames.contains(song.title);
            updateDownloadIcon(downloaded);
            // When resumeDownload reports false there is nothing to reattach, so the progress bar
            // and task left over from the row's previous item are cleared.
            if (!MediaScanHelper.resumeDownload(song.title, this, DownloadListAdapter.this)) {
                progressBar.setVisibility(View.GONE);
                setDownloadTask(null);
            }

            // Use different theme color for current playing song
            String folder = MediaScanHelper.getDownloadDir();
            // A missing download folder becomes an empty prefix, so the lookup path is the
            // separator followed by the title.
            if (folder == null) {
                folder = "";
            }

            String path = folder + File.separator + song.title;
            Song playingSong = SongLoader.findSongByPath(path, activity);
            // A negative id means the path has no library entry. Only a match whose id equals the
            // playing audio id gets the accent color, and the else branch restores the normal
            // color on recycled rows.
            if (playingSong.id >= 0 && MusicPlayer.getCurrentAudioId() == playingSong.id) {
                int color = com.afollestad.appthemeengine.Config.accentColor(
                        MusicPlayerApp.appContext, AppInfo.getAppTag());
                titleView.setTextColor(color);
            } else {
                titleView.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(
                        activity, AppInfo.getAppTag()));
            }
        }

        /**
         * A total of -1 marks an unknown size and switches the bar to indeterminate. Any other
         * total scales the bar, so current 512 of total 2048 fills a quarter. Indeterminate is
         * turned off first, so a bar reused after an unknown-size download becomes determinate
         * again.
         */
        public void showProgress(int current, int total) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            if (total == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(total);
                progressBar.setProgress(current);
            }
        }

        public void setDownloadTask(com.liulishuo.filedownloader.BaseDownloadTask task) {
            this.downloadTask = task;
        }

        public void showDownloadComplete(String title) {
            progressBar.setVisibility(View.GONE);
            // Only the holder flag changes here; downloadedNames changes only when
            // refreshDownloadedNames runs.
            downloaded = true;
            updateDownloadIcon(downloaded);

            Toast.makeText(activity, activity.getString(R.string.music_download_complete, title), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_view:
                    // A row tap plays the track only when it is downloaded, and the tap is ignored
                    // when there is no download folder.
                    if (downloaded) {
                        String folder = MediaScanHelper.getDownloadDir();
                        if (folder == null) {
                            return;
                        }
                        String path = folder + File.separator + song.title;
                        Song playingSong = SongLoader.findSongByPath(path, activity);

                        // The file has no library entry yet, so the user is told it is not ready.
                        // When MediaScanHelper.isNotConnected() reports true, the file is also
                        // handed to scanFile.
                        if (playingSong.id < 0) {
                            Toast.makeText(activity, R.string.music_not_prepared, Toast.LENGTH_SHORT).show();
                            if (MediaScanHelper.isNotConnected()) {
                                File file = new File(path);
                                MediaScanHelper.scanFile(file);
                            }
                        } else {
                            // The service is bound before playAll, which plays a one-item list
                            // starting at index 0.
                            MusicPlayer.ensureServiceBound();
                            long[] list = {playingSong.id};
                            MusicPlayer.playAll(activity, list, 0, -1, MusicUtils.GroupType.NA, false);
                            MusicPlayer.notifyChange();
                        }
                    }
                    break;

                case R.id.download_btn:
                    if (!downloaded) {
                        String folder = MediaScanHelper.getDownloadDir();

                        // The remote URL is the files base URL plus the title, with only spaces
                        // escaped. For example 'My Song.mp3' becomes 'My%20Song.mp3', and other
                        // characters pass through unchanged.
                        String url = MediaScanHelper.getFilesUrl() + song.title;
                        String escapedUrl = url.replaceAll(" ", "%20");

                        Toast toast;
                        // The escaped URL is the key for a running download, so a second tap while
                        // downloading only shows a toast and does not start a duplicate.
                        if (MediaScanHelper.hasDownload(escapedUrl)) {
                            toast = Toast.makeText(activity, activity.getString(R.string.music_is_downloading, song.title), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            if (folder != null) {
                                String path = folder + File.separator + song.title;
                                // A file already on disk but not yet in downloadedNames is
                                // reported to the user and not downloaded again.
                                if (MediaScanHelper.fileExists(path)) {
                                    toast = Toast.makeText(activity, R.string.music_already_downloaded, Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    // The downloader is set up before getImpl is used. The task is
                                    // registered with MediaScanHelper and stored on this holder
                                    // before it starts, so a rebind can reattach to it.
                                    FileDownloader.setup(activity);
                                    com.liulishuo.filedownloader.BaseDownloadTask task = FileDownloader.getImpl().create(escapedUrl);
                                    MediaScanHelper.addDownload(task);
                                    setDownloadTask(task);

                                    task.setPath(path);
                                    // Forced re-download makes the library fetch the file even if
                                    // a copy exists at the path. The listener is given this holder
                                    // and the adapter, and a failed transfer is retried
                                    // automatically up to two times.
                                    task.setForceReDownload(true);
                                    task.setListener(new DownloadListener(this, DownloadListAdapter.this));
                                    task.setAutoRetryTimes(2);

                                    task.start();
                                }
                            } else {
                                toast = Toast.makeText(activity, R.string.music_folder_not_exists, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    break;

                case R.id.licenses_btn:
                    if (listener != null) {
                        listener.showLicenses();
                    }
                    break;

                case R.id.author_btn:
                    if (activity != null) {
                        // Artist, album and path of the item are formatted into one message, shown
                        // in a cancelable dialog.
                        String message = activity.getString(R.string.music_author_info, song.artist, song.album, song.path);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(message).setCancelable(true);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the license row added by setSongs, and every other position is a
        // track row.
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 reuses the shuffle row layout for the license entry, and any other type gets
        // a download row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_shuffle, parent, false);
            return new ShuffleViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloads_list, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Shows a short toast with the track name formatted into the download error string.
     */
    public void showDownloadError(String name) {
        Toast.makeText(activity, activity.getString(R.string.music_download_error, name), Toast.LENGTH_SHORT).show();
    }

    public void onPositionSelected(int position) {

    }

    /**
     * The license row at position 0. It borrows the shuffle layout but shows a license icon and
     * text, and a tap opens the licenses through the fragment.
     */
    public class ShuffleViewHolder extends BaseViewHolder {
        private TextView shuffleText;
        private MaterialIconView shuffleIcon;

        public ShuffleViewHolder(View view) {
            super(view);
            shuffleIcon = view.findViewById(R.id.shuffle_icon);
            shuffleText = view.findViewById(R.id.shuffle_text);

            shuffleIcon.setIcon(MaterialDrawableBuilder.IconValue.LICENSES);
            shuffleIcon.setColorResource(R.color.color26_black_transparent);
            shuffleText.setText(R.string.copyright_license);
            shuffleText.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(activity, AppInfo.getAppTag()));

            view.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // main text color
            int primaryTextColor = com.afollestad.appthemeengine.Config.accentColor(activity, AppInfo.getAppTag());
            // The accent color is applied with its alpha scaled by 0.87 and its RGB kept, so an
            // alpha of 255 becomes 221. This replaces the primary text color set in the
            // constructor.
            shuffleIcon.setColor(Color.argb((int)(0.87f * Color.alpha(primaryTextColor)), Color.red(primaryTextColor),
                    Color.green(primaryTextColor), Color.blue(primaryTextColor)));
            shuffleText.setTextColor(Color.argb((int)(0.87f * Color.alpha(primaryTextColor)), Color.red(primaryTextColor),
                    Color.green(primaryTextColor), Color.blue(primaryTextColor)));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.showLicenses();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the license row, so N tracks give N + 1 rows once setSongs has run.
        return songs.size();
    }

    /**
     * Rebuilds the list as the license item followed by the given items, then reloads the
     * downloaded names. No change notification is sent here.
     */
    public void setSongs(List<ScanItem> list) {
        songs.clear();
        songs.add(shuffleItem);
        songs.addAll(list);

        refreshDownloadedNames();
    }

    public void setListWidth(int width) {
        listWidth = width;
    }

    public void refreshDownloadedNames() {
        // Clearing first drops names that collectFileNames no longer reports before the set is
        // refilled.
        downloadedNames.clear();
        MediaScanHelper.collectFileNames(downloadedNames);
    }
}
