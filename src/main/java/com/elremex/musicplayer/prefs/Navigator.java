/*
 * Opens the app's screens: settings and plain activities by intent, and detail screens as
 * fragments pushed over the main container. Each fragment push sets the same custom animations,
 * hides whatever fragment sits in R.id.fragment_container, adds the new one there and records the
 * transaction on the back stack, so Back removes it and shows the hidden one again. A push runs
 * only while HomeFragment.isShown is true, unless an album or artist caller passes force. Every
 * push casts the activity to AppCompatActivity, so other activity types throw ClassCastException.
 */
package com.elremex.musicplayer.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.SettingsActivity;
import com.elremex.musicplayer.fragments.ArtistDetailFragment;
import com.elremex.musicplayer.fragments.HomeFragment;
import com.elremex.musicplayer.fragments.LibraryFragment;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment2;
import com.elremex.musicplayer.fragments.SearchFragment;
import com.elremex.musicplayer.models.Song;

import java.util.List;

public class Navigator {
    /**
     * Builds the intent without starting it; it carries no extras, only the action string.
     */
    public static Intent getNowPlayingIntent(Context context) {
        Intent nowPlayingIntent = new Intent(context, MainActivity.class);
        nowPlayingIntent.setAction("navigate_nowplaying");
        return  nowPlayingIntent;
    }

    /**
     * Pushes a new SearchFragment over the current screen, and does nothing while
     * HomeFragment.isShown is false.
     */
    public static void navigateToNowPlaying(Activity activity) {
        if (HomeFragment.isShown) {
            FragmentActivity duluthActivity = (AppCompatActivity) activity;
            FragmentTransaction ft = duluthActivity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out, R.anim.activity_pop_in, R.anim.activity_pop_out);
            SearchFragment fragment = SearchFragment.newInstance();
            // Hiding rather than replacing keeps the previous fragment and its view state alive
            // underneath, so popping the back stack shows it as it was.
            ft.hide(duluthActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            ft.add(R.id.fragment_container, fragment);
            // Without this entry, Back would not undo the add and the hide.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public static void navigateToAlbum(Activity activity, long albumId,
                                       Pair<View, String> sharedElementPair, boolean force) {
        // force lets a caller open the album screen even while HomeFragment.isShown is false.
        if (HomeFragment.isShown || force) {
            FragmentActivity duluthActivity = (AppCompatActivity) activity;
            FragmentTransaction ft = duluthActivity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out, R.anim.activity_pop_in, R.anim.activity_pop_out);
            LibraryFragment fragment = LibraryFragment.newInstance(albumId, false, null);
            ft.hide(duluthActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * playlistId and playlistName go straight to PlaylistDetailFragment2.newInstance, which builds
     * the pushed screen.
     */
    public static void navigateToPlaylistDetail(Activity activity, long playlistId,
                                                String playlistName) {
        if (HomeFragment.isShown) {
            FragmentActivity duluthActivity = (AppCompatActivity) activity;
            FragmentTransaction ft = duluthActivity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out, R.anim.activity_pop_in, R.anim.activity_pop_out);
            PlaylistDetailFragment2 fragment = PlaylistDetailFragment2.newInstance(playlistId, playlistName);
            ft.hide(duluthActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Starts clazz with a bare explicit intent, with no flags or extras and without the
     * HomeFragment.isShown check that the fragment pushes use.
     */
    public static void startActivity(Activity activity, Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }

    /**
     * Hands the given songs and title to PlaylistDetailFragment.newInstance instead of a playlist
     * id.
     */
    public static void navigateToSongList(Activity activity, String title, List<Song> songs) {
        if (HomeFragment.isShown) {
            FragmentActivity duluthActivity = (AppCompatActivity) activity;
            FragmentTransaction ft = duluthActivity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out, R.anim.activity_pop_in, R.anim.activity_pop_out);
           PlaylistDetailFragment fragment = PlaylistDetailFragment.newInstance(songs, title);
            ft.hide(duluthActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public static void openSettings(Activity activity) {
        Intent settings = new Intent(activity, SettingsActivity.class);
        settings.setAction("navigate_settings");
        activity.startActivity(settings);
    }

    /**
     * Same push as navigateToAlbum, with force bypassing the HomeFragment.isShown check, but the
     * pushed fragment is ArtistDetailFragment.
     */
    public static void navigateToArtist(Activity activity, long artistId,
                                        Pair<View, String> sharedElementPair, boolean force) {
        if (HomeFragment.isShown || force) {
            FragmentActivity duluthActivity = (AppCompatActivity) activity;
            FragmentTransaction ft = duluthActivity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out, R.anim.activity_pop_in, R.anim.activity_pop_out);
            ArtistDetailFragment fragment = ArtistDetailFragment.newInstance(artistId, false, null);
            ft.hide(duluthActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
