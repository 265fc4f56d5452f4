/*
 * Turns ads off: getAd returns null, so callers must handle a null ad, and refillPool does
 * nothing.
 */
package com.elremex.musicplayer.prefs;

public class NoOpAdPool extends AdPool {
    @Override
    public synchronized PooledAd getAd(AdPool.OnAdLoadedListener listener) {
        return null;
    }

    @Override
    public synchronized void refillPool() {
    }
}
