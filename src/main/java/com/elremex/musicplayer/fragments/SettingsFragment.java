/*
 * Shows the app's settings from an XML preference resource and reacts to taps by matching the
 * tapped preference's key. Toggle keys forward their stored value to MusicPlayer. The audio-type
 * key opens a drop-down picker that saves the choice and flags the media caches dirty. Help opens
 * a feedback email, and privacy and licenses each replace the container with their own fragment on
 * the back stack. The audio-type summary is set from the stored index at creation and after each
 * pick.
 */
package com.elremex.musicplayer.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.prefs.ATETextPreference;
import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.widgets.DropDownPopup;

public class SettingsFragment extends PreferenceFragmentCompat {

	private ATETextPreference audioTypePref;
	/**
	 * Built on the first audio-type tap and reused, together with its labels, for later taps.
	 */
	private DropDownPopup audioTypePopup;
	private String[] audioTypeLabels;

	public SettingsFragment() {
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	/**
	 * Every branch falls through to the superclass call at the end, so its default handling still
	 * runs for the tapped preference.
	 */
	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		String key = preference.getKey();
		String versionName = "";
		if (key.equals(getString(R.string.key_share))) {
			MusicUtils.shareApp(getContext());
		} else if (key.equals(getString(R.string.key_lockscreen))) {
			MusicPlayer.setLockscreenEnabled(AppPreferences.getInstance().isLockscreenEnabled());
		} else if (key.equals(getString(R.string.key_show_audio_type))) {
			// Changing how the audio type is shown affects the cached album, song and artist
			// lists, so all three are flagged for reload.
			MediaLibrary.albumsDirty = true;
			MediaLibrary.songsDirty = true;
			MediaLibrary.artistsDirty = true;
			if (audioTypePopup == null) {
				// Labels are resolved once, in the same order as audioTypeLabelIds, so a list
				// position equals the stored index.
				audioTypeLabels = new String[ThemeResources.audioTypeLabelIds.length];
				for (int i = 0; i < ThemeResources.audioTypeLabelIds.length; i++) {
					audioTypeLabels[i] = getString(ThemeResources.audioTypeLabelIds[i]);
				}
				audioTypePopup = new DropDownPopup(getActivity(), R.layout.layout_blzpopup, audioTypeLabels, DropDownPopup.Mode.SELECT_BACKGROUND);
			}
			// The stored value is used as an index into audioTypeLabelIds, here and at creation. It
			// must stay within 0 to length - 1.
			audioTypePopup.setSelectedPosition(AppPreferences.getInstance().getShowAudioType());
			// A pick stores the position, shows its label as the summary, closes the popup and
			// calls MediaLibrary.onScanFinished.
			audioTypePopup.setOnItemClickListener(new DropDownPopup.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					AppPreferences.getInstance().setShowAudioType(position);
					audioTypePref.setSummary(ThemeResources.audioTypeLabelIds[position]);
					audioTypePopup.dismiss();
					MediaLibrary.onScanFinished();
				}
			});
			// Finds the list row bound to this preference through the adapter's position callback,
			// so the popup can be anchored to it.
			RecyclerView.ViewHolder holder = this.getListView().findViewHolderForAdapterPosition(((PreferenceGroup.PreferencePositionCallback) this.getListView().getAdapter()).getPreferenceAdapterPosition(preference));
			// The y offset of minus the row height shifts the popup up by one row, so it covers
			// the row instead of opening below it.
			audioTypePopup.showAsDropDown(holder.itemView, 0, -holder.itemView.getHeight());
		} else if (key.equals(getString(R.string.key_play_earphone))) {
			MusicPlayer.setPlayEarphoneEnabled(AppPreferences.getInstance().isPlayEarphoneEnabled());
		} else if (key.equals(getString(R.string.key_help))) {
			// If the version lookup fails, versionName stays empty and the subject is still
			// formatted, just without a version.
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				if (pInfo.versionName != null && pInfo.versionName.length() > 0) {
					versionName = pInfo.versionName;
				}
			} catch (Exception ex) {
				// the subject is sent without a version
			}
			// ACTION_SENDTO with a mailto URI targets email apps. The subject is the
			// feedback_title format filled with the version.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:feedback@mail.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_title), versionName));
			startActivity(intent);
		} else if (key.equals(getString(R.string.key_privacy))) {
			PrivacyFragment fragment = new PrivacyFragment();
			FragmentManager fragmentManager = ((AppCompatActivity) this.getActivity()).getSupportFragmentManager();
			// Replacing the container and adding the transaction to the back stack lets back
			// return to these settings, with fade animations in both directions.
			fragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out)
					.replace(R.id.fragment_container, fragment)
					.addToBackStack(null)
					.commit();
		} else if (key.equals(getString(R.string.key_licenses))) {
			FragmentManager fragmentManager = ((AppCompatActivity) this.getActivity()).getSupportFragmentManager();
			// Same navigation as privacy: a fade transition to the licenses screen, with back
			// returning here.
			FragmentTransaction ft = fragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out)
					.replace(R.id.fragment_container, new LicensesFragment())
					.addToBackStack(null);
			ft.commit();
		}

		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Preferences are loaded here rather than in onCreatePreferences, which is left empty.
		this.addPreferencesFromResource(R.xml.preferences_doodle);

		String key = this.getString(R.string.key_show_audio_type);
		audioTypePref = (ATETextPreference) this.findPreference(key);
		AppPreferences.getInstance();
		// Shows the current audio-type choice as the summary before any tap.
		audioTypePref.setSummary(ThemeResources.audioTypeLabelIds[AppPreferences.getInstance().getShowAudioType()]);

        // Below Honeycomb the lockscreen preference is shown but disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.findPreference(this.getString(R.string.key_lockscreen)).setEnabled(false);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// Theme colours are applied once to the inflated preference list.
		com.afollestad.appthemeengine.ATE.apply(view, AppInfo.getAppTag());
		return view;
	}

	/**
	 * Resets the action bar title each time the fragment resumes, e.g. when returning from the
	 * privacy or licenses screens.
	 */
	public void onResume() {
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.settings));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
