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

public class LicensesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_licenses, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.licenses));
        WebView webView = (WebView) rootView.findViewById(R.id.licenses_webview);
        // The layout gives the WebView a background drawable, which the next line makes fully
        // transparent. This lets the layout's background show behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.loadUrl("file:///android_asset/licenses.html");
        return rootView;
    }

}
