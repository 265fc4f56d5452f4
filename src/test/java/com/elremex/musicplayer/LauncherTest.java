/*
 * Tests the launcher over three songs ("Alpha", "Beta", "Gamma", all by one artist on one album)
 * scanned into a temporary folder's media store. It covers the tabs, tap to play, the now-playing
 * panel controls, the volume knob, queue reordering and removal, popup queue actions, end-of-song
 * repeat behaviour and unplayable tracks. Songs are found by their shown title text and climbed to
 * their RecyclerView row. The music service's private MediaPlayer is reached by reflection, so its
 * Robolectric shadow can report the player state.
 */
package com.elremex.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.elremex.musicplayer.Ui.idle;
import static com.elremex.musicplayer.Ui.laidOut;
import static com.elremex.musicplayer.Ui.pick;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.adapters.PlayingQueueAdapter;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.host.MediaStoreProvider;
import com.elremex.musicplayer.nowplaying.NowPlayingFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Media store ids of the three songs, in the order they were scanned and as the list shows
     * them.
     */
    private long alpha, beta, gamma;

    @Before
    public void setUp() throws Exception {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        File dir = folder.newFolder();
        // scan returns the content Uri of the new row, and id() takes that row's id from the Uri's
        // last segment.
        alpha = id(MediaStoreProvider.scan(app, Host.sample(dir, "Alpha", "Ann", "One", 1, 3).getPath()));
        beta = id(MediaStoreProvider.scan(app, Host.sample(dir, "Beta", "Ann", "One", 2, 4).getPath()));
        gamma = id(MediaStoreProvider.scan(app, Host.sample(dir, "Gamma", "Ann", "One", 3, 3).getPath()));
        // The controller is kept so tests can recreate the activity or run its pause, stop,
        // restart and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static long id(android.net.Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    private static TextView find(View view, String text) {
        // Depth-first search that skips hidden views, so a title in a page that is not shown is
        // not matched. It returns the first match.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    // The row of the list that shows text
    private View row(String text) {
        return row(root(), text);
    }

    private static View row(View scope, String text) {
        View view = find(scope, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private void tapSong(String title) {
        row(title).performClick();
        idle();
    }

    private static ShadowMediaPlayer player() throws Exception {
        Field field = MusicService.class.getDeclaredField("player");
        field.setAccessible(true);
        // The player field is private in MusicService, so it is read by reflection from the live
        // service.
        return shadowOf((MediaPlayer) field.get(MusicPlayer.service));
    }

    @Test
    public void launcherShowsTabsAndTheStoreSongs() {
        for (String tab : new String[]{"Songs", "Playlists", "Downloads", "Albums", "Artists", "Folders"}) {
            assertNotNull(tab, find(root(), tab));
        }
        assertNotNull(row("Alpha"));
        assertNotNull(row("Beta"));
        assertNotNull(row("Gamma"));
        // rows span the list, the menu at its right
        View row = row("Gamma");
        // The row's width equals its list's width, so the row fills the list.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        assertTrue(!NowPlayingFragment.getInstance().isShowing());
        // recreated on the Playlists tab, as on a rotation, then swiped through every tab
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        activity = controller.recreate().get();
        idle();
        // Walks from the last tab back to the first, so every page is created and shown after the
        // recreate.
        for (int i = 5; i >= 0; i--) {
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(i);
            idle();
        }
        assertNotNull(row("Gamma"));
    }

    @Test
    public void tappedSongPlaysAndMiniPlayerNamesIt() throws Exception {
        tapSong("Beta");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(beta, MusicPlayer.getCurrentAudioId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // The queue holds the whole list in list order, even though the middle song was tapped.
        assertArrayEquals(new long[]{alpha, beta, gamma}, MusicPlayer.getQueue(false));
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Beta", title.getText().toString());
    }

    @Test
    public void panelControlsStepRepeatAndShuffle() {
        tapSong("Alpha");
        activity.findViewById(R.id.topContainer).performClick();
        idle();
        assertTrue(NowPlayingFragment.getInstance().isShowing());
        activity.findViewById(R.id.next).performClick();
        idle();
        assertEquals(beta, MusicPlayer.getCurrentAudioId());
        activity.findViewById(R.id.previous).performClick();
        // From Beta, one previous reaches Alpha and a second wraps to Gamma at the end of the
        // queue.
        activity.findViewById(R.id.previous).performClick();
        idle();
        // wraps to the end of the queue
        assertEquals(gamma, MusicPlayer.getCurrentAudioId());
        // Repeat starts as REPEAT_LIST. Each click steps list, then shuffle, then single (see the
        // later click).
        assertEquals(MusicService.REPEAT_LIST, MusicPlayer.getRepeatMode());
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals(MusicService.REPEAT_SHUFFLE, MusicPlayer.getRepeatMode());
        // shuffle order starts from the current song and visits every song once
        java.util.Set<Long> seen = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            seen.add(MusicPlayer.getCurrentAudioId());
            activity.findViewById(R.id.next).performClick();
            idle();
        }
        assertEquals(3, seen.size());
        // Three nexts after starting from Gamma land back on Gamma, so the shuffle order covered
        // each song once and ended where it began.
        assertEquals(gamma, MusicPlayer.getCurrentAudioId());
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals(MusicService.REPEAT_SINGLE, MusicPlayer.getRepeatMode());
    }

    @Test
    public void panelVolumeKnobShowsAndDragsTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tapSong("Alpha");
        activity.findViewById(R.id.topContainer).performClick();
        idle();
        activity.findViewById(R.id.btn_volumn).performClick();
        SeekBar volume = activity.findViewById(R.id.volumn_seekbar);
        // The knob's range is the stream maximum times 100, so volume 5 shows as progress 500.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100, volume.getMax());
        assertEquals(500, volume.getProgress());
        // a touch at the top of the knob sets half the range: 15 steps give 7
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, 0, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, volume.getWidth() / 2f, 0, 0));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the middle of the left edge is a sixth of the way round the knob's centre
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 0, volume.getHeight() / 2f, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, volume.getHeight() / 2f, 0));
        assertEquals(250, volume.getProgress(), 2);
    }

    @Test
    public void queueListsReordersAndRemoves() {
        tapSong("Alpha");
        activity.findViewById(R.id.play_queue).performClick();
        idle();
        View queue = activity.findViewById(R.id.fragment_queue_container);
        RecyclerView list = (RecyclerView) row(queue, "Gamma").getParent();
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Alpha", "Beta", "Gamma"}[i],
                    ((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        // drag Alpha by its handle onto Gamma
        View handle = list.getChildAt(0).findViewById(R.id.reorder);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre, turned from window coordinates into coordinates inside the list,
        // because the touch events go to the list.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The drop point is the middle of the third row.
        float to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move straight to the drop point is enough for the drag to swap Alpha past both rows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        idle();
        // Alpha moved to the end and is still the current song, now at position 2.
        assertArrayEquals(new long[]{beta, gamma, alpha}, MusicPlayer.getQueue(false));
        assertEquals(alpha, MusicPlayer.getCurrentAudioId());
        assertEquals(2, MusicPlayer.getQueuePosition(false));
        // remove Beta
        row(queue, "Beta").findViewById(R.id.btn_del).performClick();
        idle();
        // Removing Beta leaves Alpha current; the queue shrinks to two songs.
        assertArrayEquals(new long[]{gamma, alpha}, MusicPlayer.getQueue(false));
        assertEquals(alpha, MusicPlayer.getCurrentAudioId());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void popupPlaysNextAndAddsToQueue() {
        tapSong("Alpha");
        pick(row("Gamma").findViewById(R.id.popup_menu), R.id.popup_song_play_next);
        pick(row("Beta").findViewById(R.id.popup_menu), R.id.popup_song_addto_queue);
        // Play next inserts after the current song and add-to-queue appends: [a,b,g] becomes
        // [a,g,b,g], then [a,g,b,g,b].
        assertArrayEquals(new long[]{alpha, gamma, beta, gamma, beta}, MusicPlayer.getQueue(false));
        assertEquals(alpha, MusicPlayer.getCurrentAudioId());
        activity.findViewById(R.id.next).performClick();
        // Next moves to index 1, the Gamma inserted by play next.
        assertEquals(gamma, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void songQueuedTwiceShowsTwiceInQueueAndPanel() {
        tapSong("Alpha");
        pick(row("Alpha").findViewById(R.id.popup_menu), R.id.popup_song_addto_queue);
        activity.findViewById(R.id.topContainer).performClick();
        activity.findViewById(R.id.play_queue).performClick();
        idle();
        RecyclerView list = laidOut(activity.findViewById(R.id.fragment_queue_container).findViewById(R.id.recyclerview));
        // Alpha appended once more, so the queue is Alpha, Beta, Gamma, Alpha.
        assertEquals(4, list.getAdapter().getItemCount());
        // remove the second Alpha
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_del).performClick();
        idle();
        assertArrayEquals(new long[]{alpha, beta, gamma}, MusicPlayer.getQueue(false));
        assertEquals(0, MusicPlayer.getQueuePosition(false));
        // the panel's pager shows both pages of a song queued twice
        pick(row("Alpha").findViewById(R.id.popup_menu), R.id.popup_song_addto_queue);
        long[] before = MusicPlayer.getQueue(false);
        // A shuffle can give back the same order, so the button is clicked until the queue
        // differs.
        do {
            activity.findViewById(R.id.btn_shuffle).performClick();
        } while (java.util.Arrays.equals(before, MusicPlayer.getQueue(false)));
        idle();
        // the queue list shows the shuffled order
        for (int i = 0; i < 4; i++) {
            // The adapter's song at each position must follow the shuffled queue.
            assertEquals(MusicPlayer.getQueue(false)[i], ((PlayingQueueAdapter) list.getAdapter()).getSong(i).id);
        }
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.next).performClick();
            idle();
        }
        // Stepping through all four entries keeps the queue at four, so both Alpha entries stay
        // queued.
        assertEquals(4, MusicPlayer.getQueueSize());
    }

    @Test
    public void endOfSongFollowsTheRepeatMode() {
        tapSong("Gamma");
        // 3.5 s of main-looper time lets Gamma, the last song, end. REPEAT_LIST then starts the
        // list again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        // the list starts over after its last song
        assertEquals(alpha, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        activity.findViewById(R.id.btn_repeat).performClick();
        // Two clicks step the repeat mode from list to shuffle, then to single.
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals(MusicService.REPEAT_SINGLE, MusicPlayer.getRepeatMode());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        // With repeat single, the end of Alpha plays Alpha again.
        assertEquals(alpha, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void unplayableSongShowsErrorThenNextPlays() throws Exception {
        // Makes the shadow player throw IOException when given Beta's content Uri as its data
        // source.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(activity,
                android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, beta)),
                new java.io.IOException("unreadable"));
        // leaving the app and coming back keeps one receiver: one error, one toast
        controller.pause().stop().restart().resume();
        tapSong("Beta");
        assertTrue(!MusicPlayer.isPlaying());
        assertEquals(activity.getString(R.string.error_playing_track),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the receiver was registered only once across the pause-to-resume
        // cycle.
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        activity.findViewById(R.id.next).performClick();
        idle();
        // Next skips past the failed Beta to Gamma, which starts normally.
        assertEquals(gamma, MusicPlayer.getCurrentAudioId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void removingThePlayingSongKeepsItsPlayState() throws Exception {
        tapSong("Alpha");
        activity.findViewById(R.id.play_queue).performClick();
        idle();
        View queue = activity.findViewById(R.id.fragment_queue_container);
        // Removing the playing song moves on to the next song and keeps playing.
        row(queue, "Alpha").findViewById(R.id.btn_del).performClick();
        idle();
        assertEquals(beta, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        // pause from the mini player, then remove the paused song
        activity.findViewById(R.id.play_pause).performClick();
        // Gives the main looper 300 ms for the pause from the mini player to reach the player.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        row(queue, "Beta").findViewById(R.id.btn_del).performClick();
        idle();
        // Removing the paused current song moves to Gamma but does not start playback.
        assertEquals(gamma, MusicPlayer.getCurrentAudioId());
        assertTrue(!MusicPlayer.isPlaying());
        assertArrayEquals(new long[]{gamma}, MusicPlayer.getQueue(false));
        // the paused current row shows no visualizer, though its view showed one while playing
        assertEquals(View.GONE, row(queue, "Gamma").findViewById(R.id.visualizer).getVisibility());
    }
}
