/*
 * Persists the music player's user settings in the app's default shared preferences and reads them
 * back with a fixed default for each key. Callers reach one lazily created instance through
 * getInstance. Each setter opens an editor, writes one key and applies it. Some keys are string
 * literals, and others come from string resources so they match the keys used by resource-defined
 * settings.
 */
package com.elremex.musicplayer.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;

public final class AppPreferences {
	
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static AppPreferences instance;
	/**
	 * Static, so every constructor call rebinds it for all instances, including the singleton.
	 */
	private static SharedPreferences prefs;
	
	public AppPreferences(final Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		context.getSharedPreferences("download_pref", Context.MODE_PRIVATE);
	}
	
	/**
	 * Builds the instance on first use from the application context, so MusicPlayerApp.appContext
	 * must already be set by then.
	 */
	public static final AppPreferences getInstance()
	{
		if(null==instance)
			instance = new AppPreferences(MusicPlayerApp.appContext);
		return instance;
	}
	
	/**
	 * apply updates the in-memory values at once and writes to disk in the background, so a getter
	 * called right after sees the new value.
	 */
	private void putString(final String key, final String value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * Reads the stored count and writes it back plus one; the default is 0, so the first call
	 * stores 1.
	 */
	public void incrementShowRateFalseCount(){
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showRateFalseCount", getShowRateFalseCount() + 1);
		editor.apply();
	}
	
	public void setColorSelectionIndex(final int index)
	{
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("color_selection_index", index);
		editor.apply();
	}

	public void setLastAddedCutoff(final long time) {
		prefs.edit().putLong("last_added_cutoff", time).apply();
	}
	
	/**
	 * Stores the enum ordinal, so reordering or inserting ViewMode constants changes what saved
	 * values mean.
	 */
	public void setAlbumGridMode(final ThemeResources.ViewMode viewMode) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("toggle_album_grid", viewMode.ordinal());
		editor.apply();
	}
	
	public void setAlbumSortOrder(final String order) {
		putString("album_sort_order", order);
	}
	
	public void setEqualizerEnabled(final boolean enabled) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("equalizer_enable", enabled);
		editor.apply();
	}
	
	/**
	 * Used when no album song order has been stored.
	 */
	public final String getAlbumSongSortOrder() {
		return prefs.getString("album_song_sort_order", "track, title_key");
	}
	
	public void setEqualizerReverbIndex(final int index) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("equalizer_reverb_index", index);
		editor.apply();
	}
	
	public void setArtistGridMode(final ThemeResources.ViewMode viewMode) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("toggle_artist_grid", viewMode.ordinal());
		editor.apply();
	}
	
	public void setArtistSortOrder(final String order) {
		putString("artist_sort_order", order);
	}
	
	public final String getAlbumSortOrder() {
		return prefs.getString("album_sort_order", "album_key");
	}
	
	public void setKeyOpenTime(final int keyOpenTime)
	{
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("key_open_time", keyOpenTime);
		editor.apply();
	}
	
	public void setSongSortOrder(final String order) {
		putString("song_sort_order", order);
	}
	
	public ThemeResources.ViewMode getAlbumGridMode() {
		// Indexes values() with the stored int, so a stored number outside the enum's range throws
		// ArrayIndexOutOfBoundsException. With nothing stored, it picks the second constant on API
		// 14 or later and the first below that.
		return ThemeResources.ViewMode.values()[prefs.getInt("toggle_album_grid", MusicUtils.isApi14OrLater() ? 1 : 0)];
	}
	
	/**
	 * The key is resolved from a string resource on every call, the same way getShowAudioType
	 * resolves it, so both use the same key.
	 */
	public void setShowAudioType(final int type){
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(MusicPlayerApp.appContext.getString(R.string.key_show_audio_type), type);
		editor.apply();
	}
	
	public final String getArtistSongSortOrder() {
		return prefs.getString("artist_song_sort_order", "title_key");
	}
	
	public void setShowRateFalseCount(final int value){
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showRateFalseCount", value);
		editor.apply();
	}
	
	public final String getArtistSortOrder() {
		return prefs.getString("artist_sort_order", "artist_key");
	}
	
	public void setStartPageIndex(final int index)
	{
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("start_page_index", index);
		editor.apply();
	}
	
	public ThemeResources.ViewMode getArtistGridMode() {
		// Uses the same decoding and default rule as getAlbumGridMode, but with the artist key.
		return ThemeResources.ViewMode.values()[prefs.getInt("toggle_artist_grid", MusicUtils.isApi14OrLater() ? 1 : 0)];
	}
	
	public int getColorSelectionIndex() {
		return prefs.getInt("color_selection_index", 0);
	}

	public int getEqualizerReverbIndex() {
		return prefs.getInt("equalizer_reverb_index", 0);
	}
	
	public long getLastAddedCutoff() {
		return prefs.getLong("last_added_cutoff", 0);
	}
	
	public int getKeyOpenTime()
	{
		return prefs.getInt("key_open_time", 0);
	}
	
	public int getShowAudioType(){
		return prefs.getInt(MusicPlayerApp.appContext.getString(R.string.key_show_audio_type), 0);
	}
	
	public int getShowRateFalseCount(){
		return prefs.getInt("showRateFalseCount", 0);
	}
	
	public long getShowRateFalseTime(){
		// Defaults to 0 when postponeRateDialog has never run, so any current time is past it.
		return prefs.getLong("showRateFalseTime", 0);
	}
	
	public final String getSongSortOrder() {
		return prefs.getString("song_sort_order", "title_key");
	}

	public boolean isHeadsetAllowed() {
		return prefs.getBoolean(MusicPlayerApp.appContext.getString(R.string.key_headset_allowed), true);
	}
	
	public boolean isEqualizerEnabled() {
		return prefs.getBoolean("equalizer_enable", true);
	}

	/**
	 * Shares the key "everPlayer" with setEverPlayed, which can only set it to true.
	 */
	public boolean isEverPlayed(){
		return prefs.getBoolean("everPlayer", false);
	}
	
	public boolean isLockscreenEnabled() {
		return prefs.getBoolean(MusicPlayerApp.appContext.getString(R.string.key_lockscreen), true);
	}
	
	public boolean isEnabledAlways(){
		// Returns a constant and reads no preference.
		return true;
	}
	
	public boolean isStartPageLastOpened(){
		return prefs.getBoolean("start_page_preference_latopened", true);
	}
	
	public boolean isPauseEarphoneEnabled(){
		return prefs.getBoolean(MusicPlayerApp.appContext.getString(R.string.key_pause_earphone), true);
	}
	
	public boolean isPlayEarphoneEnabled(){
		return prefs.getBoolean(MusicPlayerApp.appContext.getString(R.string.key_play_earphone), false);
	}
	
	public void setRateShowed(){
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("key_rate_showed", true);
		editor.apply();
	}
	
	public void setEverPlayed(){
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("everPlayer", true);
		editor.apply();
	}
	
	// Next rate prompt no earlier than two days from now
	public void postponeRateDialog(){
		final SharedPreferences.Editor editor = prefs.edit();
		// 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms; this is calculated in int and fits, then
		// widened when added to the long timestamp.
		editor.putLong("showRateFalseTime", System.currentTimeMillis()+ 2 * 24 * 60 * 60 * 1000);
		editor.apply();
	}
}
