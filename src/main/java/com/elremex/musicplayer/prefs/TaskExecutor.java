/*
 * Starts an AsyncTask with the given parameters on the platform's shared thread pool, so several
 * tasks can run at the same time.
 */
package com.elremex.musicplayer.prefs;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so loaders do not wait behind each other on the
 * serial executor.
 */
public class TaskExecutor {
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
