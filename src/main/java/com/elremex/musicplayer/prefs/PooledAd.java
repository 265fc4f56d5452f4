/*
 * Wraps one native ad that starts loading asynchronously. The constructor posts a message to the
 * main looper, whose handler calls loadAd, so getNativeAd returns null until that message runs.
 * When loading finishes, only the listener set through setListener at that moment is told; a
 * listener set later is not called back, so callers should also check isReady.
 */
package com.elremex.musicplayer.prefs;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class PooledAd {
    private NativeAd nativeAd;
    private AdPool.OnAdLoadedListener listener;
    private Context context;
    private Handler handler;

    public PooledAd(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
               loadAd();
            }
        };

        // Posting rather than calling loadAd here makes the ad get created and loaded on the main
        // thread, whichever thread builds the PooledAd.
        handler.sendEmptyMessage(0);
    }

    private void loadAd() {
        nativeAd = new NativeAd(context, AdConfig.adPlacementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("musicAds", "onError: "+adError.getErrorMessage()+" "+adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("musicAds", "onAdLoaded: ");
                if (listener != null)
                    listener.onAdReady();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Below this API level the ad is created but never loaded, so isReady stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            nativeAd.loadAd();
            Log.e("musicAds", "loadAd: ");
        }
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setListener(AdPool.OnAdLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return nativeAd != null ? nativeAd.isAdLoaded() : false;
    }

}
