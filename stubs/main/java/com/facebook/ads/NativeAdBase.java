// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, an ad service): a native ad.
// There is no ad service here: every load reports "no fill" and no ad content is ever held.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener listener;

    /**
     * Context and placement id are dropped, while the SDK keeps them for its ad request.
     */
    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    // Answers later on the main thread, as a request to the service would.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    // No ad is ever loaded, so it has no text.
    public String getAdvertiserName() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    // Nothing was registered: no ad is ever loaded.
    public void unregisterView() {
    }
}
