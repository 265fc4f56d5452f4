/*
 * Keeps one process-wide pool of preloading native ads and hands them out one at a time. It
 * creates five more whenever the queue runs dry. init must run before the first getInstance,
 * because getInstance otherwise installs a NoOpAdPool that init will then not replace.
 */
package com.elremex.musicplayer.prefs;

import android.content.Context;
import android.os.Build;

import java.util.LinkedList;
import java.util.Queue;

public class AdPool {
    private static AdPool instance;
    private Queue<PooledAd> adQueue = new LinkedList<>();
    private Context context;

    public AdPool() {

    }

    public AdPool(Context context) {
        this.context = context;

        for (int i = 0; i < 5; i++) {
            adQueue.offer(new PooledAd(this.context));
        }
    }

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (instance == null)
                instance = new AdPool(context);
        } else if (instance == null) instance = new NoOpAdPool();
    }

    public static AdPool getInstance() {
        if (instance == null) {
            instance = new NoOpAdPool();
        }
        return instance;
    }

    /**
     * Synchronized so two callers never poll the same ad; an empty queue is refilled first, so
     * poll has an element to return here.
     */
    public synchronized PooledAd getAd(OnAdLoadedListener listener) {
        if (adQueue.size() <= 0)
            refillPool();

        PooledAd ad = adQueue.poll();
        ad.setListener(listener);
        return ad;
    }

    public void refillPool() {
        for (int i = 0; i < 5; i++) {
            adQueue.offer(new PooledAd(this.context));
        }
    }

    public interface OnAdLoadedListener {
        void onAdReady();
    }
}
