/*
 * Inflates the licenses layout, sets the support action bar's title to the privacy string, and
 * loads an HTML page bundled in the app's assets into its WebView. The host must be an
 * AppCompatActivity with an action bar set, since the title call is not guarded.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elremex.musicplayer.R;

/**
 * The privacy policy page of the settings, shown like LicensesFragment (same layout).
 */
public class PrivacyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_licenses, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.privacy));
        WebView webView = (WebView) rootView.findViewById(R.id.licenses_webview);
        // Transparent, so the layout's background shows behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The background drawable is made fully transparent as well.
        webView.getBackground().setAlpha(0);
        webView.loadUrl("file:///android_asset/privacy.html");
        return rootView;
    }
}
