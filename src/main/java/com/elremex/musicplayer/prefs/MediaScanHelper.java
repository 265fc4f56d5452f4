/*
 * Keeps the shared state of the downloads list: a map of running tasks by URL and a count of
 * unanswered media scans, both static. A row starts or reattaches a task through addDownload and
 * resumeDownload. A DownloadListener then updates that row and, on completion, removes the task,
 * scans the file and refreshes the adapter. Every scan result reaches MediaLibrary.onScanFinished.
 * The list and file addresses can be replaced through system properties.
 */
package com.elremex.musicplayer.prefs;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.adapters.DownloadListAdapter;
import com.elremex.musicplayer.media.MediaLibrary;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The downloads tab's helpers: the running downloads, the download folder and scanning finished
 * files into the media library.
 */
public class MediaScanHelper {
    /**
     * Running downloads by their URL; a task leaves on completion, pause or error.
     */
    private static final Map<String, BaseDownloadTask> downloads = new HashMap<>();
    /**
     * Number of scans asked of the media scanner and not yet answered.
     */
    private static int pendingScans = 0;

    /**
     * One downloadable song of the list: title is the file name.
     */
    public static class ScanItem {
        public String title;
        public String artist;
        public String album;
        public String path;
    }

    /**
     * Drives one row's progress bar. Once the row shows another song (its task is no longer this
     * one) only the list is refreshed.
     */
    public static class DownloadListener extends FileDownloadListener {
        private final DownloadListAdapter.DownloadViewHolder holder;
        private final DownloadListAdapter adapter;

        public DownloadListener(DownloadListAdapter.DownloadViewHolder holder, DownloadListAdapter adapter) {
            this.holder = holder;
            this.adapter = adapter;
        }

        /**
         * Compared by identity, so a recycled row that now holds another task stops receiving this
         * task's progress.
         */
        private boolean showsTask(BaseDownloadTask task) {
            return holder.getDownloadTask() == task;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (showsTask(task)) holder.showProgress(soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (showsTask(task)) holder.showProgress(soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // The task leaves the map first, so hasDownload is false before the list redraws. Then
            // the file is scanned and the adapter's names reloaded, and only a row still showing
            // this task switches to its done state.
            downloads.remove(task.getUrl());
            File file = new File(task.getTargetFilePath());
            scanFile(file);
            adapter.refreshDownloadedNames();
            if (showsTask(task)) holder.showDownloadComplete(file.getName());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The row itself is not updated here; only the whole list is redrawn, after the task
            // has left the map.
            downloads.remove(task.getUrl());
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            downloads.remove(task.getUrl());
            // The error is reported by file name, then the list is redrawn.
            adapter.showDownloadError(new File(task.getTargetFilePath()).getName());
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

    /**
     * The download list's address. The system property points it elsewhere, e.g. at a local
     * server in tests.
     */
    public static String getListUrl() {
        // Without the property set, the built-in default address is used.
        return System.getProperty("musicplayer.downloads.list", "https://files.example/musics/download13.txt");
    }

    /**
     * The address the songs are downloaded from, the file name appended.
     */
    public static String getFilesUrl() {
        return System.getProperty("musicplayer.downloads.files", "http://cdn.example/musics/");
    }

    /**
     * Attaches a running download of this title to the row, which then shows its progress.
     * Returns false when the title is not downloading.
     */
    public static boolean resumeDownload(String title, DownloadListAdapter.DownloadViewHolder holder, DownloadListAdapter adapter) {
        // Matches by the target file's name, and the first match wins. The new listener replaces
        // the old one, so progress now goes to this row, and the bar is set at once from the
        // task's current byte counts.
        for (BaseDownloadTask task : downloads.values()) {
            if (new File(task.getTargetFilePath()).getName().equals(title)) {
                holder.setDownloadTask(task);
                task.setListener(new DownloadListener(holder, adapter));
                holder.showProgress(task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
                return true;
            }
        }
        return false;
    }

    /**
     * The public music folder, made if missing; null when it cannot be made.
     */
    public static String getDownloadDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // exists is checked first, so mkdirs runs only for a missing folder; a failed mkdirs
        // returns null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when no scan asked by this helper is still running.
     */
    public static boolean isNotConnected() {
        // Reads the count that scanFile raises and its callback lowers.
        return pendingScans == 0;
    }

    /**
     * Scans the file into the media store, then tells the library's handler, which reloads it.
     */
    public static void scanFile(File file) {
        // Counted before the scan is requested, so every decrement in the callback has a matching
        // increment.
        pendingScans++;
        MediaScannerConnection.scanFile(MusicPlayerApp.appContext, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        pendingScans--;
                        // Notifies the library once per scanned file.
                        MediaLibrary.onScanFinished();
                    }
                });
    }

    public static boolean hasDownload(String url) {
        return downloads.containsKey(url);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void addDownload(BaseDownloadTask task) {
        // A second task with the same URL replaces the first in the map.
        downloads.put(task.getUrl(), task);
    }

    /**
     * Adds the names of the files in the download folder.
     */
    public static void collectFileNames(Set<String> names) {
        String folder = getDownloadDir();
        if (folder == null) {
            return;
        }
        // listFiles gives null when the folder cannot be listed, and then nothing is added; names
        // already in the set stay.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
    }
}
