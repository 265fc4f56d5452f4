// Stand-in for Google Mobile Ads (com.google.android.gms.ads, an ad service): a full-screen ad.
// There is no ad service here: every load fails with "no fill" and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    // No service to ask, so the unit is not kept.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Answers later on the main thread, as a request to the service would.
    public void loadAd(AdRequest request) {
        // Unlike the real InterstitialAd, which throws IllegalStateException when no ad unit ID
        // was set, this never checks for one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    // Not loaded, so nothing shows.
    public void show() {
    }
}
