/*
 * Builds a static preview of the main screen for ColorSelectionActivity: a toolbar with a menu
 * icon, five scrollable tabs, and a now-playing card with placeholder art and title. Theming
 * through ATE is applied when the view is created and again on each resume, so colour changes show
 * in the preview. Once the view exists, it is handed to the host if the host is that activity. The
 * host must be an AppCompatActivity, because the toolbar setup casts to it.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.ColorSelectionActivity;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.google.android.material.tabs.TabLayout;
import com.afollestad.appthemeengine.ATE;

public class ColorPickerFragment extends Fragment
{
	private ImageView albumArt;
	private ProgressBar progressBar;
	TextView titleView;

	/**
	 * Tab titles in display order; onCreateView adds one tab for each entry.
	 */
	int[] tabTitles = {R.string.songs, R.string.playlists, R.string.albums, R.string.artists, R.string.folders};

	private void bindViews(View v)
	{
		albumArt = (ImageView) v.findViewById(R.id.album_art_nowplayingcard);
		albumArt.setImageDrawable(MusicUtils.getHeadsetIcon(getContext(), 24));
		progressBar = (ProgressBar) v.findViewById(R.id.song_progress_normal);

		// Set progressBar position beforehand:
		RelativeLayout.LayoutParams progressLayout = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		// measure(0, 0) asks the bar for its size with no limits, since it has not been laid out
		// yet. The negative top margin of half that height then centres the bar on the edge above
		// it; a measured height of 8 px gives a -4 px margin.
		progressBar.measure(0, 0);
		progressLayout.setMargins(0, -(progressBar.getMeasuredHeight() / 2), 0, 0);
		progressBar.setLayoutParams(progressLayout);

		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText("Music title");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		final View v = layoutInflater.inflate(R.layout.fragment_main_color, viewGroup, false);

		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Clicks on the banner are consumed and do nothing.
		v.findViewById(R.id.click_banner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);

		for(int i = 0; i < tabTitles.length; i++)
		{
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText(getString(tabTitles[i]));
			tabLayout.addTab(tab);
		}

		// Scrollable mode lets the five tabs run wider than the screen.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		bindViews(v);

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ATE.apply(this, AppInfo.getAppTag());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
    {
		super.onViewCreated(v, savedInstanceState);

		ATE.apply(this, AppInfo.getAppTag());
		FragmentActivity activity = this.getActivity();
        // Only a ColorSelectionActivity host receives the view; any other host just shows the
        // preview.
        if(activity instanceof ColorSelectionActivity)
            ((ColorSelectionActivity)activity).onViewCreated(v);
    }
}
