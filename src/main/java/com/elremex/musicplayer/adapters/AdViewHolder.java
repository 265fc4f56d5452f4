/*
 * Fills a list row with a native ad from a pooled ad manager and ties the row to the ad SDK for
 * clicks. bind does nothing until the manager exists and reports ready. It then fills the title,
 * call-to-action and ad options views and registers the container with the ad.
 */
package com.elremex.musicplayer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.prefs.PooledAd;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

public class AdViewHolder extends BaseViewHolder {

    Context context;
    RelativeLayout container;
    /**
     * These view fields are assigned by bindAdViews, not by the constructor, so they stay null
     * until a bind has found the ad ready.
     */
    AdIconView adIcon;
    TextView adTitle;
    TextView adCallToAction;
    PooledAd adManager;

    public AdViewHolder(Context context, View view, PooledAd manager) {
        super(view);
        this.context = context;
        container = view.findViewById(R.id.container);

        adManager = manager;
    }

    /**
     * Looks up the ad views inside the container on every call and fills them from the manager's
     * current ad. It must run before registerViewForInteraction in bind, because that call uses
     * the icon, title and call-to-action views assigned here.
     */
    private void bindAdViews() {
        NativeAdBase ad = adManager.getNativeAd();

        NativeAdLayout nativeAdLayout = (NativeAdLayout) container.findViewById(R.id.nativeadlayout);
        LinearLayout adChoicesMarkContainer = (LinearLayout) container.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, nativeAdLayout);

        // Clearing first keeps a rebound row from stacking a second options view beside the old
        // one.
        adChoicesMarkContainer.removeAllViews();
        adChoicesMarkContainer.addView(adOptionsView, 0);

        adIcon = (AdIconView) container.findViewById(R.id.native_ad_icon);
        adTitle = (TextView) container.findViewById(R.id.native_ad_title);
        adCallToAction = (TextView) container.findViewById(R.id.native_ad_call_to_action);

        adTitle.setText(ad.getAdvertiserName());
        adCallToAction.setText(ad.getAdCallToAction());
    }

    @Override
    public void bind(int position) {
        if (adManager != null && adManager.isReady()) {
            bindAdViews();

            NativeAd ad = adManager.getNativeAd();

            if (ad != null) {
                // Detaches the ad from any view it was registered on before, so it can be
                // registered on this row's container.
                ad.unregisterView();

                List<View> views = new ArrayList<>();
                views.add(adTitle);
                views.add(adCallToAction);
                // Title and call-to-action are the clickable views, and the icon view is passed
                // separately for the ad icon.
                ad.registerViewForInteraction(container, this.adIcon, views);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
