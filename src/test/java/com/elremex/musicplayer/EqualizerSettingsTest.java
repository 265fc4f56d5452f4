/*
 * Drives the app's screens by clicks and checks the results in the effects service, the music
 * service, the preset database and the preferences. Every test starts from a MainActivity with one
 * sampled song scanned into the media store. started() consumes the next recorded activity intent
 * and builds that activity, so each click that opens a screen must be followed by one started()
 * call. popupRow and row return laid-out rows of popup or screen lists, answer fills and confirms
 * the latest MaterialDialog, and field reads private state of the service or views by reflection.
 */
package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.content.Context.AUDIO_SERVICE;
import static android.media.AudioManager.STREAM_MUSIC;
import static com.elremex.musicplayer.Ui.idle;
import static com.elremex.musicplayer.Ui.laidOut;
import static com.elremex.musicplayer.Ui.pick;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.activities.ColorSelectionActivity;
import com.elremex.musicplayer.activities.EqualizerActivity;
import com.elremex.musicplayer.activities.LockScreenActivity;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.SettingsActivity;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.fragments.LicensesFragment;
import com.elremex.musicplayer.fragments.PrivacyFragment;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.host.MediaStoreProvider;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.PlayerController;
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.widgets.CircleProgress;
import com.elremex.musicplayer.widgets.CircularSeekBar;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EqualizerSettingsTest {
    /**
     * The process-wide application instance, which is shared by all tests rather than created per
     * test.
     */
    private MusicPlayerApp app;
    /**
     * Launcher activity built in setUp. Tests click its buttons and menu to reach the other
     * screens.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = MusicPlayerApp.getInstance();
        // The app keeps its singletons in statics, which outlive each test's application here.
        new AppPreferences(app);
        // This sampled file is the only song in the store, so play() and the lock screen both use
        // it ("Night Tone").
        File song = Host.sample(new File("target/eq-music"), "Night Tone", "Eq Artist", "Eq Album", 1, 3);
        // Scanning inserts the file into the audio content provider that play() queries.
        MediaStoreProvider.scan(app, song.getAbsolutePath());
        // setup() runs create, start and resume. idle() then runs the work those steps posted to
        // the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void play() {
        // The query has no filter. setUp scanned exactly one song, so the first row is that song.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        MusicPlayer.playAll(main, new long[]{cursor.getLong(cursor.getColumnIndex("_id"))}, 0, -1, MusicUtils.GroupType.NA, false);
        cursor.close();
        idle();
        // Guards every caller: later pause, stop and timer checks depend on playback having
        // started.
        assertTrue(MusicPlayer.isPlaying());
    }

    private <T extends android.app.Activity> T started(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so calling it twice reads two
        // different starts. The assert fails if the last click opened another screen or none.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // laidOut makes the list measure and bind its rows. findViewHolderForAdapterPosition
        // returns null for a row that is not bound, so the position must fit on screen.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private EqualizerActivity openEqualizer() {
        main.findViewById(R.id.btn_equalizer).performClick();
        return started(EqualizerActivity.class);
    }

    private View popupRow(EqualizerActivity screen, int title, int position) {
        screen.findViewById(title).performClick();
        // Clicking the title opens a popup window whose list holds the choices. The row is taken
        // from the latest popup, so the last opened popup is the one used.
        return row((RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview), position);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void answer(String input, DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A null input leaves the text field alone, as needed for dialogs that only ask for
        // confirmation.
        if (input != null) {
            dialog.getInputEditText().setText(input);
        }
        dialog.getActionButton(button).performClick();
        // Runs the work that the button's callback posted, so database and UI changes are visible
        // to the asserts that follow.
        idle();
    }

    @Test
    public void equalizerScreenAppliesPickedPreset() throws Exception {
        EqualizerActivity screen = openEqualizer();
        // The popup lists presets in the same order as getPresets, so popup row 3 is this preset.
        Preset preset = DoodleSQliteManager.getInstance().getPresets().get(3);
        popupRow(screen, R.id.tv_preset, 3).performClick();
        AudioManagerInterface effects = PlayerController.getService();
        // Picking a row applies the preset to the effects service at once; there is no separate
        // apply step.
        assertEquals(preset.getId(), effects.getPresetId());
        int[] levels = {preset.getF60(), preset.getF230(), preset.getF910(), preset.getF3k(), preset.getF14k()};
        for (int band = 0; band < 5; band++) {
            assertEquals(levels[band], effects.getBandLevel(band));
        }
        assertEquals(preset.getTitle(), text(screen, R.id.tv_preset));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void equalizerSwitchReachesEffectsServiceAndReverbReachesPlayer() throws Exception {
        play();
        EqualizerActivity screen = openEqualizer();
        Preset preset = DoodleSQliteManager.getInstance().getPresets().get(3);
        popupRow(screen, R.id.tv_preset, 3).performClick();
        SwitchCompat toggle = screen.findViewById(R.id.switch_eq);
        // The switch starts on, so this first click turns the equalizer off.
        toggle.performClick();
        Host.runStartedServices(app);
        // off released the effects: a new equalizer starts flat
        assertEquals(0, PlayerController.getService().getBandLevel(0));
        // the screen opened again with the switch off leaves them flat
        screen = openEqualizer();
        Host.runStartedServices(app);
        assertEquals(0, PlayerController.getService().getBandLevel(0));
        toggle = screen.findViewById(R.id.switch_eq);
        // Turning the switch back on restores the picked preset's levels, so the choice survived
        // both the off state and the reopen.
        toggle.performClick();
        Host.runStartedServices(app);
        assertEquals(preset.getF60(), PlayerController.getService().getBandLevel(0));
        // Reverb row 2 is picked with the equalizer on and playback running, so the music service
        // holds a player to attach it to.
        popupRow(screen, R.id.tv_reverb, 2).performClick();
        PresetReverb reverb = (PresetReverb) field(MusicPlayer.service, "reverb");
        // ThemeResources.reverbPresets maps a popup row to a PresetReverb preset value, so row 2
        // must give entry 2.
        assertEquals(ThemeResources.reverbPresets[2], reverb.getPreset());
        // The player's aux effect id equals the reverb's id, which shows the reverb is attached to
        // the playing MediaPlayer.
        assertEquals(reverb.getId(), shadowOf((MediaPlayer) field(MusicPlayer.service, "player")).getAuxEffect());
    }

    @Test
    public void volumeKeyOnEqualizerStepsMusicVolume() {
        EqualizerActivity screen = openEqualizer();
        AudioManager audio = (AudioManager) app.getSystemService(AUDIO_SERVICE);
        int volume = audio.getStreamVolume(STREAM_MUSIC);
        // A true result means the screen handled the key itself, and the music stream rose by
        // exactly one step.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void editedBandsSavedAsPresetComeBackOnReopenAndTakenTitleIsRefused() throws Exception {
        EqualizerActivity screen = openEqualizer();
        CircleProgress band = screen.findViewById(R.id.view_eq_band1).findViewById(R.id.band_seekbar);
        // Progress is the level plus 1500 (see the recreate test), so a progress of 2000 is a
        // level of 500. The saved F60 checked below must therefore be 500.
        band.setProgress(2000);
        // Called directly because setProgress alone does not end a drag. The end of the drag is
        // what applies the band and switches the title to Custom.
        screen.onStopTrackingTouch(band);
        idle();
        assertEquals("Custom", text(screen, R.id.tv_preset));
        screen.findViewById(R.id.btn_save).performClick();
        answer("Mine", DialogAction.POSITIVE);
        assertEquals(500, DoodleSQliteManager.getInstance().getPresetByTitle("Mine").getF60());
        // The screen is closed and opened anew, so "Mine" and its level must come from stored
        // state, not from the old activity.
        screen.finish();
        EqualizerActivity again = openEqualizer();
        assertEquals("Mine", text(again, R.id.tv_preset));
        assertEquals(500, PlayerController.getService().getBandLevel(0));
        again.findViewById(R.id.btn_edit).performClick();
        // "Flat" is the title of a seeded preset, so the rename is refused and both the screen and
        // the current preset keep "Mine".
        answer("Flat", DialogAction.POSITIVE);
        assertEquals("Mine", text(again, R.id.tv_preset));
        assertEquals("Mine", DoodleSQliteManager.getInstance().getCurrentPreset().getTitle());
        // a rename shows in the preset list
        again.findViewById(R.id.btn_edit).performClick();
        answer("Trip", DialogAction.POSITIVE);
        // Popup row 0 is the newest preset, which is the one saved as "Mine" in this test, so it
        // must show the new title.
        assertEquals("Trip", ((TextView) popupRow(again, R.id.tv_preset, 0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void recreatedScreenKeepsThePresetAndItsLevels() throws Exception {
        main.findViewById(R.id.btn_equalizer).performClick();
        // The controller is kept because recreate() needs it; openEqualizer would only return the
        // activity.
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(
                EqualizerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        Preset preset = DoodleSQliteManager.getInstance().getPresets().get(2);
        popupRow(controller.get(), R.id.tv_preset, 2).performClick();
        // Recreating destroys the activity and builds a new one from its saved state, as a
        // rotation does.
        controller.recreate();
        idle();
        assertEquals(preset.getTitle(), text(controller.get(), R.id.tv_preset));
        assertEquals(preset.getF60(), PlayerController.getService().getBandLevel(0));
        assertEquals(preset.getF14k(), PlayerController.getService().getBandLevel(4));
        CircleProgress band = controller.get().findViewById(R.id.view_eq_band5).findViewById(R.id.band_seekbar);
        // The knob's progress is the level shifted by 1500, so a level of -1500 is progress 0 and
        // a level of 0 is progress 1500.
        assertEquals(preset.getF14k() + 1500, band.getProgress());
    }

    @Test
    public void deletingShownPresetKeepsItsLevelsAsCustomAndReverbChoiceIsKept() throws Exception {
        EqualizerActivity screen = openEqualizer();
        Preset preset = DoodleSQliteManager.getInstance().getPresets().get(3);
        popupRow(screen, R.id.tv_preset, 3).performClick();
        // A long click on the same row asks to delete that preset. The confirmation has no input,
        // hence the null below.
        popupRow(screen, R.id.tv_preset, 3).performLongClick();
        answer(null, DialogAction.POSITIVE);
        assertNull(DoodleSQliteManager.getInstance().getPresetByTitle(preset.getTitle()));
        assertEquals("Custom", text(screen, R.id.tv_preset));
        // The service reports -1000 as its preset id once the levels no longer belong to a stored
        // preset.
        assertEquals(-1000, PlayerController.getService().getPresetId());
        // The reverb is picked after the delete, to check that a reverb choice made while Custom
        // is shown survives a reopen.
        popupRow(screen, R.id.tv_reverb, 2).performClick();
        screen.finish();
        EqualizerActivity again = openEqualizer();
        assertEquals("Custom", text(again, R.id.tv_preset));
        assertEquals(preset.getF60(), PlayerController.getService().getBandLevel(0));
        assertEquals(app.getResources().getStringArray(R.array.reverb_name)[2], text(again, R.id.tv_reverb));
        // the deleted default gives way to a preset that is left
        assertEquals(app.getString(R.string.preset_flat), DoodleSQliteManager.getInstance().getDefaultPreset().getTitle());
    }

    @Test
    public void settingsTogglesReachPlaybackService() {
        PreferenceFragmentCompat fragment = settings();
        // Per the asserts below, this click turns the lock screen off and the next turns on
        // resuming playback when earphones are plugged in.
        fragment.findPreference(app.getString(R.string.key_lockscreen)).performClick();
        fragment.findPreference(app.getString(R.string.key_play_earphone)).performClick();
        play();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The lock screen is off, so the screen-off broadcast starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        MusicPlayer.playOrPause();
        assertFalse(MusicPlayer.isPlaying());
        // A "state" extra of 1 marks a headset being plugged in. With the earphone setting on, the
        // paused player resumes.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(MusicPlayer.isPlaying());
    }

    private PreferenceFragmentCompat settings() {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // SettingsActivity hosts the preference fragment in fragment_container, and the menu click
        // must start that activity.
        return (PreferenceFragmentCompat) started(SettingsActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @Test
    public void settingsAudioTypeChoiceIsKeptAndPagesOpen() {
        PreferenceFragmentCompat fragment = settings();
        Preference type = fragment.findPreference(app.getString(R.string.key_show_audio_type));
        // Lays out the preference list so its rows are bound before the preference is clicked. The
        // returned row itself is not used.
        row(fragment.getListView(), 1);
        type.performClick();
        // Row 1 of the popup stores audio type 1, whose summary reads as the "all" string.
        row((RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview), 1).performClick();
        assertEquals(1, AppPreferences.getInstance().getShowAudioType());
        assertEquals(app.getString(R.string.audio_type_all), type.getSummary().toString());
        fragment.findPreference(app.getString(R.string.key_share)).performClick();
        // The share click starts a chooser, and the share intent itself travels in its
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        fragment.findPreference(app.getString(R.string.key_help)).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, help.getAction());
        assertEquals("mailto", help.getData().getScheme());
        // The help mail subject is the feedback_title string formatted with the version name
        // "1.0".
        assertEquals(app.getString(R.string.feedback_title, "1.0"), help.getStringExtra(Intent.EXTRA_SUBJECT));
        fragment.findPreference(app.getString(R.string.key_privacy)).performClick();
        idle();
        assertTrue(fragment.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrivacyFragment);
        // Pops the privacy page so the settings fragment is back before the licenses preference is
        // clicked.
        fragment.getFragmentManager().popBackStackImmediate();
        fragment.findPreference(app.getString(R.string.key_licenses)).performClick();
        idle();
        assertTrue(fragment.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof LicensesFragment);
    }

    @Test
    public void chosenColourShowsOnAnotherScreen() {
        shadowOf(main).clickMenuItem(R.id.menu_colors);
        ColorSelectionActivity colors = started(ColorSelectionActivity.class);
        // Picks the swatch after the currently chosen one, so position - 1 is the swatch that held
        // the check mark.
        int position = AppPreferences.getInstance().getColorSelectionIndex() + 1;
        RecyclerView swatches = colors.findViewById(R.id.color_tab);
        row(swatches, position).findViewById(R.id.color_tab_view).performClick();
        idle();
        // the check mark moves to the chosen swatch
        assertEquals(View.VISIBLE, row(swatches, position).findViewById(R.id.color_tab_icon).getVisibility());
        assertEquals(View.GONE, row(swatches, position - 1).findViewById(R.id.color_tab_icon).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = started(SettingsActivity.class);
        // A fresh screen's toolbar uses the colour at the same index as the swatch, which shows
        // the choice was stored, not only drawn.
        assertEquals(ContextCompat.getColor(app, ThemeResources.primaryColorIds[position]),
                ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    private MaterialDialog openSleepTimer() {
        // pick opens btn_setting's popup menu and selects the sleep timer item, which opens the
        // dialog returned below.
        pick(main.findViewById(R.id.btn_setting), R.id.popup_song_sleep_timer);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() {
        play();
        MaterialDialog dialog = openSleepTimer();
        ((CircularSeekBar) dialog.getCustomView().findViewById(R.id.timer_seekbar)).setProgress(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(MusicPlayer.isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(MusicPlayer.isPlaying());
    }

    private static void slide(View view, float to) {
        // Down at x = 10 and up at x = to, both at y = 500, with nothing in between. The
        // one-second idle runs the animations the release posts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 500, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void lockScreenShowsOnScreenOffAndOnlyAFullSlideCloses() throws Exception {
        play();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(
                LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LockScreenActivity lock = screen.get();
        idle();
        assertEquals("Night Tone", text(lock, R.id.song_title));
        // each track change cross-fades from the art shown, not from the earlier fades
        for (int i = 0; i < 3; i++) {
            lock.findViewById(R.id.next).performClick();
            for (int wait = 0; wait < 20; wait++) {
                Thread.sleep(50);
                idle();
            }
        }
        TransitionDrawable art = (TransitionDrawable) ((ImageView) lock.findViewById(R.id.albumartblur)).getDrawable();
        // Layer 0 is a plain drawable. If each fade started from the last fade, layer 0 would be a
        // nested TransitionDrawable.
        assertFalse(art.getDrawable(0) instanceof TransitionDrawable);
        lock.findViewById(R.id.play_pause).performClick();
        assertFalse(MusicPlayer.isPlaying());
        // a player error stops playback again: the icon offers play
        lock.findViewById(R.id.play_pause).performClick();
        idle();
        // Raises error code 1 (MEDIA_ERROR_UNKNOWN) on the service's private player to check that
        // the lock screen's icon follows the stop.
        shadowOf((MediaPlayer) field(MusicPlayer.service, "player")).invokeErrorListener(1, 0);
        idle();
        assertEquals(MaterialDrawableBuilder.IconValue.PLAY_STATUSBAR, field(lock.findViewById(R.id.play_pause), "icon"));
        // A slide to x = 50 is not a full slide, so the screen stays open. Back is then consumed
        // without finishing.
        slide(lock.findViewById(R.id.under_view), 50);
        assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lock.isFinishing());
        // A slide to x = 900 counts as full and finishes the screen.
        slide(lock.findViewById(R.id.under_view), 900);
        assertTrue(lock.isFinishing());
        // closing unbinds the lock screen; the mini player still reaches the service
        screen.destroy();
        idle();
        main.findViewById(R.id.play_pause).performClick();
        // Gives the main looper 300 ms for the mini player's toggle to reach the service after the
        // lock screen has unbound.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void stoppedSleepTimerLeavesPlaybackOn() throws Exception {
        play();
        MusicPlayer.setSleepTimer(60);
        // back closes the dialog and its polling thread ends
        openSleepTimer().onBackPressed();
        idle();
        // Waits real time rather than looper time, because the dialog's polling thread runs on its
        // own. Each live thread's stack is then searched for the dialog's class name.
        Thread.sleep(1100);
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> java.util.Arrays.toString(thread.getStackTrace()).contains("SleepTimerDialog")));
        openSleepTimer();
        // NEGATIVE stops the timer, so after 61 seconds of main-looper time the song still plays.
        answer(null, DialogAction.NEGATIVE);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(MusicPlayer.isPlaying());
    }
}
