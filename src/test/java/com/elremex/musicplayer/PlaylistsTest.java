/*
 * Drives MainActivity under Robolectric as a user would, then checks what the screens show and
 * what the media store holds for playlists, search, the album and artist tabs and the smart
 * playlists. setUp indexes three tagged tones: Noon Tone (track 1) and Morning Tone (track 2) by
 * Ann on Sunrise, and Night Tone by Bob on Moonlight. It then starts the activity through a
 * controller that recreate() reuses. Every user step is followed by settle(), which runs the main
 * looper, waits for the search thread and lays out every window so list rows exist for row() and
 * texts(). Dialogs are reached as the latest shown dialog, and playlist contents are read back
 * from the store through column().
 */
package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.elremex.musicplayer.Ui.pick;
import static com.elremex.musicplayer.Ui.texts;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.fragments.AlbumsFragment;
import com.elremex.musicplayer.fragments.ArtistListFragment;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment2;
import com.elremex.musicplayer.fragments.PlaylistListFragment;
import com.elremex.musicplayer.fragments.SearchFragment;
import com.elremex.musicplayer.fragments.SongsFragment;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.host.MediaStoreProvider;
import com.elremex.musicplayer.media.MediaLibrary;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** Playlists, search, the albums and artists tabs and their pages, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * Each test gets a fresh folder for its generated WAV files, and the folder is removed after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Only the activity built in setUp belongs to this controller, so recreate() does not rebuild
     * activities that a test builds later.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        // Each tone is indexed before the activity starts, so the first screens already list it.
        MediaStoreProvider.scan(app, Host.sample(folder.getRoot(), "Morning Tone", "Ann", "Sunrise", 2, 40).getPath());
        MediaStoreProvider.scan(app, Host.sample(folder.getRoot(), "Noon Tone", "Ann", "Sunrise", 1, 40).getPath());
        MediaStoreProvider.scan(app, Host.sample(folder.getRoot(), "Night Tone", "Bob", "Moonlight", 1, 40).getPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Binds the tab lists before any test reads their rows.
        settle();
    }

    @Test
    public void playlistCreatedFilledRenamedDeleted() {
        RecyclerView lists = tab(PlaylistListFragment.class);
        // Row 0 of the playlists tab opens the new-playlist dialog that input() fills.
        lists.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        input("Road");

        // Adding the album opens a chooser whose row 0 again creates a playlist; Walk later shows
        // 0 songs, so creating it from the chooser leaves it empty.
        popup(row(tab(AlbumsFragment.class), "Sunrise"), R.id.popup_list_addto_playlist);
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.recyclerview);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        input("Walk");
        assertEquals("[Road, Walk]", playlists());
        // a taken name or one of spaces makes no playlist
        for (String name : new String[]{"Walk", "  "}) {
            lists.findViewHolderForAdapterPosition(0).itemView.performClick();
            settle();
            input(name);
            assertEquals("Unable to create playlist", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("[Road, Walk]", playlists());
        // the dialogs come back with their songs and playlist when the screen is recreated
        recreate();
        // The chooser and the tab list are fetched again because the views held before belong to
        // the destroyed activity.
        choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.recyclerview);
        lists = tab(PlaylistListFragment.class);
        row(choices, "Road").performClick();
        settle();
        // Sunrise's songs are added in track order, Noon Tone (1) before Morning Tone (2);
        // members() reads playlist id 1, which the test expects to be Road.
        assertEquals("[Noon Tone, Morning Tone]", members());
        row(lists, "Road").performClick();
        settle();
        // The detail page sits among the activity's fragments, not among the home page's child
        // fragments that tab() searches.
        RecyclerView songs = find(activity.getSupportFragmentManager().getFragments(), PlaylistDetailFragment2.class)
                .getView().findViewById(R.id.recyclerview);
        inOrder(texts(songs.getRootView()), "Road (2)", "Noon Tone", "Morning Tone");
        // Removing the song must both update the store and drop the row from the shown list.
        popup(row(songs, "Morning Tone"), R.id.popup_song_remove_playlist);
        assertEquals("[Noon Tone]", members());
        assertFalse(texts(songs).contains("Morning Tone"));
        // Returns to the home screen so that the tab lists are shown and laid out again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();

        popup(row(lists, "Road"), R.id.popup_list_rename);
        // The rename dialog is opened before recreation and filled after it, so it must survive
        // recreation together with the playlist it renames.
        recreate();
        lists = tab(PlaylistListFragment.class);
        input("Trip");
        assertEquals("[Trip, Walk]", playlists());
        // One song reads "1 song" and none reads "0 songs".
        inOrder(texts(lists), "Trip", "1 song", "Walk", "0 songs");
        popup(row(lists, "Trip"), R.id.popup_list_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("[Walk]", playlists());
        assertFalse(texts(lists).contains("Trip"));
        // shuffling the empty playlist leaves the playing queue
        row(tab(SongsFragment.class), "Night Tone").performClick();
        settle();
        popup(row(lists, "Walk"), R.id.popup_list_shuffle_all);
        assertEquals(activity.getString(R.string.no_songs_playlist), ShadowToast.getTextOfLatestToast());
        assertEquals(3, MusicPlayer.getQueueSize());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void playlistsTabOpensWithoutStorageGrant() {
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The activity is built after the denial, so it starts without the grant; it is not the
        // controller's activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The flag is set by hand, so clearing it shows that the page the test opens as pager item
        // 1 reloaded the playlists.
        MediaLibrary.playlistsDirty = true;
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        assertFalse(MediaLibrary.playlistsDirty);
    }

    @Test
    public void searchListsMatchingSongsAlbumsArtists() {
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        settle();
        SearchFragment search = (SearchFragment) find(activity.getSupportFragmentManager().getFragments(), SearchFragment.class);
        SearchView box = search.getView().findViewById(R.id.search_view);
        // "o" is in all three titles, in Moonlight and in Bob, but not in Sunrise or Ann, so Bob's
        // row is found by its "1 song" line.
        box.setQuery("o", false);
        settle();
        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Songs", "Morning Tone", "Noon Tone", "Night Tone",
                "Albums", "Moonlight", "Artists", "1 song")));
        assertFalse(shown.contains("Sunrise"));
        assertNotNull(((ImageView) row(search.getView().findViewById(R.id.recyclerview), "1 song")
                .findViewById(R.id.artistImage)).getDrawable());
        // An empty query must clear the earlier results.
        box.setQuery("", false);
        settle();
        assertFalse(texts(search.getView()).contains("Moonlight"));
        box.setQuery("Moon", false);
        settle();
        // The album result opens its page in fragment_container, where only Night Tone belongs to
        // Moonlight.
        row(search.getView().findViewById(R.id.recyclerview), "Moonlight").performClick();
        settle();
        shown = texts(activity.findViewById(R.id.fragment_container));
        assertTrue(shown.toString(), shown.contains("Night Tone") && !shown.contains("Noon Tone"));
    }

    @Test
    public void albumOpensItsSongs() {
        // the last of the three songs plays first, seen on the now playing page
        row(tab(SongsFragment.class), "Noon Tone").performClick();
        settle();
        // topContainer opens the now playing page and btn_slide_down closes it, so the tabs are
        // shown again before the albums are read.
        activity.findViewById(R.id.topContainer).performClick();
        settle();
        activity.findViewById(R.id.btn_slide_down).performClick();
        settle();
        RecyclerView albums = tab(AlbumsFragment.class);
        assertTrue(texts(albums).containsAll(List.of("Sunrise", "Moonlight")));
        row(albums, "Sunrise").performClick();
        settle();
        List<String> shown = texts(activity.findViewById(R.id.fragment_container));
        // Sunrise lists its songs by track number.
        inOrder(shown, "Noon Tone", "Morning Tone");
        assertFalse(shown.contains("Night Tone"));
        // the album's first song plays from its shorter list
        row(activity.findViewById(R.id.recycler_view_songs), "Noon Tone").performClick();
        settle();
        assertEquals("Noon Tone", MusicPlayer.getTrackName());
    }

    @Test
    public void artistOpensItsPage() {
        RecyclerView artists = tab(ArtistListFragment.class);
        // Each artist row shows its song count below the name.
        inOrder(texts(artists), "Ann", "2 songs", "Bob", "1 song");
        row(artists, "Ann").performClick();
        settle();
        List<String> shown = texts(activity.findViewById(R.id.fragment_container));
        assertTrue(shown.toString(), shown.containsAll(List.of("Morning Tone", "Noon Tone")));
        assertFalse(shown.contains("Night Tone"));
    }

    @Test
    public void artistSortAfterGridSwitch() throws Exception {
        // an artist with the most songs and the last name, read at the launcher's start
        for (int track = 1; track <= 3; track++) {
            // Each Zoe tone lasts one second, with tracks 1 to 3, so Zoe has the most songs and
            // sorts last by name.
            MediaStoreProvider.scan(activity, Host.sample(folder.getRoot(), "Zoe Tone " + track, "Zoe", "Zenith", track, 1).getPath());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecyclerView artists = tab(ArtistListFragment.class);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_show_as_grid3);
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_number_of_songs);
        settle();
        // By song count the order is Zoe (3), Ann (2), Bob (1); the list fetched before the grid
        // switch is still read, so the switch must keep this RecyclerView in place.
        inOrder(texts(artists), "Zoe", "Ann", "Bob");
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_az);
        settle();
        inOrder(texts(artists), "Ann", "Bob", "Zoe");
    }

    @Test
    public void smartPlaylistsFollowPlaysAndClear() {
        // Morning Tone is played twice, Noon Tone once and Night Tone last.
        for (String title : new String[]{"Morning Tone", "Noon Tone", "Morning Tone", "Night Tone"}) {
            row(tab(SongsFragment.class), title).performClick();
            settle();
        }
        // Morning Tone, with two plays, comes before Noon Tone; inOrder leaves Night Tone's place
        // unchecked.
        inOrder(open("Top tracks"), "Top tracks (3)", "Morning Tone", "Noon Tone");
        // Newest play first, and Morning Tone appears once despite its two plays.
        inOrder(open("Recently played"), "Recently played (3)", "Night Tone", "Morning Tone", "Noon Tone");
        RecyclerView lists = tab(PlaylistListFragment.class);
        assertTrue(texts(row(lists, "Last added")).contains("3 songs"));
        // Clearing must empty both the list row's count and the page.
        popup(row(lists, "Last added"), R.id.popup_list_clear);
        assertTrue(texts(row(lists, "Last added")).contains("0 songs"));
        assertTrue(open("Last added").contains("Last added (0)"));
    }

    @Test
    public void panelLikeAddsPlayingSongToFavoritesAndAgainRemoves() {
        row(tab(SongsFragment.class), "Noon Tone").performClick();
        settle();
        // The same button adds the playing song to Favorites and, on the second tap, removes it.
        activity.findViewById(R.id.btn_favorite).performClick();
        settle();
        inOrder(open("Favorites"), "Favorites (1)", "Noon Tone");
        activity.findViewById(R.id.btn_favorite).performClick();
        settle();
        assertTrue(open("Favorites").contains("Favorites (0)"));
    }

    @Test
    public void albumSortMenu() {
        RecyclerView albums = tab(AlbumsFragment.class);
        // Albums start in A–Z order.
        inOrder(texts(albums), "Moonlight", "Sunrise");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_number_of_songs);
        settle();
        // Sunrise (2 songs) now comes before Moonlight (1).
        inOrder(texts(albums), "Sunrise", "Moonlight");
        shadowOf(activity).clickMenuItem(R.id.menu_show_as_grid3);
        settle();
        // In the three-column grid each cell shows its artist after the album name, so the texts
        // interleave.
        inOrder(texts(albums), "Sunrise", "Ann", "Moonlight", "Bob");
    }

    /**
     * Fails unless the texts occur in shown in the given order, with gaps allowed: for shown [A,
     * B, A, C] and texts (A, C), A is found at 0, so at becomes 0; C is then found at 2 in shown,
     * and at becomes 3.
     */
    private static void inOrder(List<String> shown, String... texts) {
        int at = -1;
        for (String text : texts) {
            // The search only looks past the last match, so a text given twice must appear twice.
            int next = shown.subList(at + 1, shown.size()).indexOf(text);
            assertTrue(text + " in order in " + shown, next >= 0);
            at += next + 1;
        }
    }

    /** Opens the playlist row, gives the page's texts and goes back. */
    private List<String> open(String name) {
        row(tab(PlaylistListFragment.class), name).performClick();
        settle();
        // The texts cover the whole container, header included; the method must start from the
        // home screen because tab() needs it.
        List<String> shown = texts(activity.findViewById(R.id.fragment_container));
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
        return shown;
    }

    private void recreate() {
        // Rebuilds the setUp activity through its controller, which lets retained dialogs come
        // back with it.
        activity = controller.recreate().get();
        settle();
    }

    private void settle() {
        // Three rounds, because work done in one round, such as search results or layout, can post
        // more work that the next round handles.
        for (int i = 0; i < 3; i++) {
            LockSupport.parkNanos(100_000_000); // the search runs on its own thread
            // Only the first round moves the looper's clock, by 1.1 s, so delayed posts come due;
            // later rounds run only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 1100 : 0));
            for (View root : roots()) {
                // Every window root, dialogs and popups included, is measured within 1080×1920 and
                // laid out, so RecyclerViews bind the rows that row() and texts() read.
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            // Reads the window manager's private list of root views by reflection, so dialogs and
            // popups are found as well as the activity.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // A copy is returned so that windows opening or closing while settle() loops don't
            // change the list being iterated.
            return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the test.
            throw new AssertionError(e);
        }
    }

    private RecyclerView tab(Class<? extends Fragment> cls) {
        // The tab pages are child fragments of the fragment in fragment_container, so this works
        // only while the home screen is the one shown there; the first fragment of the class is
        // used.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return find(home.getChildFragmentManager().getFragments(), cls).getView().findViewById(R.id.recyclerview);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> cls) {
        // Optional.get throws NoSuchElementException when no fragment is of the class, which fails
        // the test.
        return fragments.stream().filter(cls::isInstance).findFirst().get();
    }

    /** The list row showing the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so the row must have been bound by the last layout;
        // the first row containing the text is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Opens the row's popup menu and clicks the item in the shown popup's list. */
    private void popup(View row, int itemId) {
        // pick opens the row's menu, clicks the item and idles the looper; settle then lays the
        // result out.
        pick(row.findViewById(R.id.popup_menu), itemId);
        settle();
    }

    private void input(String name) {
        // Acts on whatever dialog was shown last, which must be a MaterialDialog with an input
        // field; the positive button submits the text.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private String members() {
        // Titles of the playlist with id 1, which the test expects to be Road, the first one
        // created.
        return column(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), "title");
    }

    private String playlists() {
        return column(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name");
    }

    private String column(android.net.Uri uri, String name) {
        List<String> values = new ArrayList<>();
        // Values are collected in the cursor's order and returned as List.toString, for example
        // "[Road, Walk]", which the assertions compare.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{name}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values.toString();
    }
}
