// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, an ad service): a native ad.
// Never fills (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    // An ad that never loads has nothing to show or click.
    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
    }
}
