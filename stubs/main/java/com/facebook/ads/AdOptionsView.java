// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, an ad service): the ad choices
// mark of a native ad. Empty: no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    /**
     * Ignores the ad and the layout, from which the SDK's view draws the ad choices icon.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
