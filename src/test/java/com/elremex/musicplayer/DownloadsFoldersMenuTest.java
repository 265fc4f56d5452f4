/*
 * Each test writes two tagged WAV samples to a temporary folder, registers them through
 * MediaStoreProvider.scan and builds MainActivity. It then clicks through rows, popup menus and
 * dialogs and checks the outcome in the media store, on disk and in the visible lists. The
 * download tests start a local DownloadServer and point the app's properties at it before start.
 * waitFor polls started services and the main looper for asynchronous work, and recreate rebuilds
 * the activity to show that state survives a configuration change.
 */
package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elremex.musicplayer.Ui.idle;
import static com.elremex.musicplayer.Ui.laidOut;
import static com.elremex.musicplayer.Ui.pick;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.fragments.DownloadsTabFragment;
import com.elremex.musicplayer.fragments.FoldersFragment;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment;
import com.elremex.musicplayer.fragments.SongsFragment;
import com.elremex.musicplayer.host.DownloadServer;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.host.MediaStoreProvider;
import com.elremex.musicplayer.media.SongLoader;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The downloads and folders tabs and the song popup menu, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsFoldersMenuTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Holds the sample files. TemporaryFolder creates it afresh for each test, so deletions in one
     * test never reach another.
     */
    private File samples;
    /**
     * Kept so recreate can rebuild the same activity; the activity field is replaced by the new
     * instance each time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void samples() throws Exception {
        samples = temp.newFolder("samples");
        Host.sample(samples, "Alpha Tone", "Sample Artist", "Sample Album", 1, 1);
        Host.sample(samples, "Beta Tone", "Sample Artist", "Sample Album", 2, 1);
        // Set in @Before so every test starts from this value; serve overrides it with the local
        // server's address.
        System.setProperty("musicplayer.downloads.list", "http://127.0.0.1:9/list.txt"); // no list
    }

    private void start() {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        // The files are scanned before the activity is built, so the first load of the lists
        // already contains them.
        for (File file : samples.listFiles()) MediaStoreProvider.scan(app, file.getAbsolutePath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The system recreates the screen, as on a rotation. */
    private void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    private RecyclerView list(Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Searches the top-level fragments and then one level into the children of added ones,
            // such as the tabs inside a host fragment; deeper nesting is not searched.
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.recyclerview);
            for (Fragment tab : f.isAdded() ? f.getChildFragmentManager().getFragments() : List.<Fragment>of()) {
                if (cls.isInstance(tab)) return tab.getView().findViewById(R.id.recyclerview);
            }
        }
        // Fails the test with the missing fragment class as the message.
        throw new AssertionError(cls);
    }

    /** The row of the list whose view of the given id shows the text, or null. */
    private static View row(RecyclerView list, int id, String text) {
        laidOut(list);
        // Only rows currently attached as children are searched, so a row scrolled out of view
        // counts as absent and gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // The first child whose text matches exactly wins.
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    private DownloadServer serve(File folder, String list) throws Exception {
        DownloadServer server = new DownloadServer(folder, list);
        // Set before start so the activity built there reads the server's addresses.
        System.setProperty("musicplayer.downloads.list", server.baseUrl() + "list.txt");
        System.setProperty("musicplayer.downloads.files", server.baseUrl());
        start();
        return server;
    }

    /** Lets the download service, its threads and the main looper run until done holds. */
    private void waitFor(BooleanSupplier done) throws Exception {
        // Runs up to 100 rounds of 50 ms of looper time plus a 50 ms real sleep, about 5 s in all.
        // On timeout it returns quietly and leaves the caller's assert to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Started services are run by hand each round, and the real sleep gives the download
            // threads time to progress between rounds.
            Host.runStartedServices(activity.getApplication());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private String stored(long id, String column) {
        try (Cursor c = activity.getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), new String[]{column}, null, null, null)) {
            // Gives null once the store has no row for the id, which the delete test relies on.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long idOf(String title) {
        // The path is the sample folder plus the title and .wav, so only samples whose file names
        // follow that pattern are found.
        return SongLoader.findSongByPath(new File(samples, title + ".wav").getAbsolutePath(), activity).id;
    }

    @Test
    public void downloadsTabListsServerSongsAndDownloadsIntoStore() throws Exception {
        File served = temp.newFolder("served");
        Host.sample(served, "Night Tone", "Server Artist", "Server Album", 3, 1);
        // The list line names the single served file, and try-with-resources closes the server
        // when the test ends.
        try (DownloadServer server = serve(served, "Night Tone.wav;Server Artist;Server Album;made here;-\n")) {
            View row = row(list(DownloadsTabFragment.class), R.id.song_title, "Night Tone.wav");
            row.findViewById(R.id.download_btn).performClick();
            // The download is expected under the same file name in the public Music directory.
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Night Tone.wav");
            // Polls until the store has a song at the saved path; findSongByPath gives an id below
            // 0 while there is none.
            waitFor(() -> SongLoader.findSongByPath(saved.getAbsolutePath(), activity).id >= 0);
            // A byte length equal to the served file's shows that the whole file was copied.
            assertEquals(served.listFiles()[0].length(), saved.length());
            long id = SongLoader.findSongByPath(saved.getAbsolutePath(), activity).id;
            // Clicking the row itself, rather than its button, plays the downloaded song by its
            // store id.
            row.performClick();
            idle();
            assertEquals(id, MusicPlayer.getCurrentAudioId());
            assertTrue(MusicPlayer.isPlaying());
        }
    }

    @Test
    public void downloadMissingOnServerShowsErrorAndMayBeTriedAgain() throws Exception {
        // The served folder is empty, so the listed file cannot be fetched and the download fails.
        try (DownloadServer server = serve(temp.newFolder("none"), "Lost Tone.wav;A;B;C;-\n")) {
            String error = activity.getString(R.string.music_download_error, "Lost Tone.wav");
            // Two rounds show that a failed download leaves the button usable. The toast is reset
            // each round, so the second round needs a new message.
            for (int i = 0; i < 2; i++) {
                ShadowToast.reset();
                row(list(DownloadsTabFragment.class), R.id.song_title, "Lost Tone.wav").findViewById(R.id.download_btn).performClick();
                waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(error, ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void foldersTabShowsSamplesFolderAndPlaysSong() {
        start();
        row(list(FoldersFragment.class), R.id.folder_title, "samples").performClick();
        idle();
        // Recreating after the folder is opened checks that the opened folder's song list survives
        // a configuration change.
        recreate();
        row(list(PlaylistDetailFragment.class), R.id.song_title, "Beta Tone").performClick();
        idle();
        assertEquals(idOf("Beta Tone"), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void deleteThroughMenuRemovesFromStoreFileAndList() {
        start();
        long id = idOf("Alpha Tone");
        pick(row(list(SongsFragment.class), R.id.song_title, "Alpha Tone").findViewById(R.id.popup_menu), R.id.popup_song_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming runs the delete; idle lets the store and the list catch up before the checks.
        idle();
        // Deletion is checked in three places: the store row, the file on disk and the visible
        // list.
        assertEquals(null, stored(id, "title"));
        assertFalse(new File(samples, "Alpha Tone.wav").exists());
        assertEquals(null, row(list(SongsFragment.class), R.id.song_title, "Alpha Tone"));
    }

    @Test
    public void editTagsThroughDialogWritesFileStoreAndList() throws Exception {
        start();
        // The id is read before the edit, so the later store reads follow the same song after its
        // title changes.
        long id = idOf("Beta Tone");
        pick(row(list(SongsFragment.class), R.id.song_title, "Beta Tone").findViewById(R.id.popup_menu), R.id.popup_song_tag);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.input1)).setText("Gamma Tone");
        ((EditText) dialog.getCustomView().findViewById(R.id.input3)).setText("New Artist");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The file keeps its old name; only the title tag inside it changes, read back with
        // jaudiotagger.
        assertEquals("Gamma Tone", AudioFileIO.read(new File(samples, "Beta Tone.wav")).getTag().getFirst(FieldKey.TITLE));
        assertEquals("New Artist", stored(id, "artist"));
        // The list shows the new title and artist, which shows it was reloaded after the edit.
        View row = row(list(SongsFragment.class), R.id.song_title, "Gamma Tone");
        assertEquals("New Artist", ((TextView) row.findViewById(R.id.song_artist)).getText().toString());
    }

    @Test
    public void blankTagIsRefusedAndDialogStays() throws Exception {
        start();
        pick(row(list(SongsFragment.class), R.id.song_title, "Beta Tone").findViewById(R.id.popup_menu), R.id.popup_song_tag);
        // the dialog comes back with its song when the screen is recreated
        recreate();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beta Tone", ((EditText) dialog.getCustomView().findViewById(R.id.input1)).getText().toString());
        ((EditText) dialog.getCustomView().findViewById(R.id.input2)).setText("  ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The dialog stays open after the refused save, and the album tag on disk keeps its old
        // value.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.edit_tag_empty_not_allow), ShadowToast.getTextOfLatestToast());
        assertEquals("Sample Album", AudioFileIO.read(new File(samples, "Beta Tone.wav")).getTag().getFirst(FieldKey.ALBUM));
    }

    @Test
    public void shareThroughMenuStartsChooserWithSongFile() {
        start();
        long id = idOf("Alpha Tone");
        pick(row(list(SongsFragment.class), R.id.song_title, "Alpha Tone").findViewById(R.id.popup_menu), R.id.popup_song_share);
        // The share goes out as a chooser wrapping ACTION_SEND, whose stream is the song's
        // media-store content URI rather than a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteFolderThroughMenuEmptiesFoldersTab() {
        start();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(5);
        idle();
        pick(row(list(FoldersFragment.class), R.id.folder_title, "samples").findViewById(R.id.popup_menu), R.id.popup_list_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The folder itself remains, but both sample files in it are gone.
        assertEquals(0, samples.listFiles().length);
        assertEquals(null, row(list(FoldersFragment.class), R.id.folder_title, "samples"));
    }

    @Test
    public void setAsRingtoneAsksForGrantThenSets() {
        start();
        long id = idOf("Alpha Tone");
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        // Write-settings is denied first, so choosing ringtone has to send the user to the system
        // settings screen instead of setting the ringtone directly.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        pick(row(list(SongsFragment.class), R.id.song_title, "Alpha Tone").findViewById(R.id.popup_menu), R.id.popup_song_set_ringtone);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // Nothing is set while the grant is still pending.
        assertEquals("0", stored(id, "is_ringtone"));
        // The grant is allowed before the result is delivered, so the activity's result handling
        // finds the permission and finishes setting the ringtone.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // Both the system default ringtone and the store's is_ringtone flag now point to the song.
        assertEquals("1", stored(id, "is_ringtone"));
    }
}
