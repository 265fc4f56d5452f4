/*
 * Keeps one interstitial ad loaded and shows it on request, limiting how often it appears. init
 * must run before showAd, which does nothing while no instance exists. The listener reloads after
 * each close and records a load failure, so that a later showAd retries the load. The timing and
 * count state is static and shared across calls.
 */
package com.elremex.musicplayer;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    private static final String TAG = "InterstitialAdManager";
    private static InterstitialAdManager instance;

    public InterstitialAd interstitialAd;
    /**
     * Time at which the current window ends, set to one minute after the ad that opened it. It
     * starts at 0, so the first ready ad is shown.
     */
    private static long lastShownTime;
    private static int showCount;
    private static boolean adShowing;
    private boolean adFailed = false;

    private InterstitialAdManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_key));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
                // This flag is cleared only here, so showIfReady stays blocked from the moment an
                // ad is shown until the user closes it.
                adShowing = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e(TAG, "onAdFailedToLoad: inters " + errorCode);
                adFailed = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadAd();
    }

    public static void init(Context context) {
        if(instance == null) {
            instance = new InterstitialAdManager(context);
        }
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    private void loadAd() {
        if(interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showAd() {
        if(instance != null ) {
            instance.showIfReady();
        }
    }

    // Shows at most one extra ad within a one-minute window
    private void showIfReady() {
        if(interstitialAd.isLoaded() && !adShowing) {
            // Example: an ad at time T sets the window end to T + 60000 and the count to 0. A
            // second ad at T + 10000 is allowed because the count is below 1, and it raises the
            // count to 1. A third ad before T + 60000 is refused, and the next ad after that opens
            // a new window.
            if(System.currentTimeMillis() > lastShownTime || showCount < 1) {
                interstitialAd.show();
                adShowing = true;
                int count;
                if(System.currentTimeMillis() > lastShownTime) {
                    lastShownTime = System.currentTimeMillis() + 1000 * 60 * 1;
                    count = 0;
                } else {
                    count = showCount + 1;
                }
                showCount = count;
            }
        } else if(adFailed) {
            loadAd();
        }
    }
}
