/*
 * Builds the equalizer screen: five band dials, virtualizer and bass-boost sliders, a volume
 * slider, a reverb picker and stored presets. It gets the audio service from
 * PlayerController.getService(), reads each control's starting value from it, and writes every
 * change back to it. Moving a band, bass or virtualizer control turns the screen into an unsaved
 * custom setting. That setting is backed up in tempPreset through dbManager, and the service's
 * preset id is set to -1000. The save and rename dialogs turn that state into a named preset and
 * refuse a title that is already used. initControls creates the sliders before initPresets so
 * applyPreset can move them, and initSwitch runs last so a disabled equalizer releases the levels
 * that were just pushed.
 */
package com.elremex.musicplayer.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.elremex.musicplayer.AudioManagerInterface;
import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.db.TempPreset;
import com.elremex.musicplayer.equalizer.preset.PresetEqualizerAdapter;
import com.elremex.musicplayer.equalizer.preset.PresetListener;
import com.elremex.musicplayer.equalizer.preset.PresetReverbAdapter;
import com.elremex.musicplayer.equalizer.preset.ReverbListener;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.PlayerController;
import com.elremex.musicplayer.widgets.CircleProgress;
import com.elremex.musicplayer.widgets.DropDownPopup;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class EqualizerActivity extends VolumeControlActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer, SeekBar.OnSeekBarChangeListener, PresetListener, ReverbListener{
    private static final String TAG = EqualizerActivity.class.getSimpleName();

    /**
     * Preset storage. It is assigned only in initPresets, so it stays null until initControls
     * reaches that step.
     */
    private DoodleSQliteManager dbManager;

    /**
     * Audio service that each control reads its starting value from and writes changes to. It is
     * fetched once in onCreate.
     */
    private AudioManagerInterface equalizerService;

    /**
     * Overlay that initSwitch shows while the equalizer is off. Because it handles clicks, the
     * controls under it cannot be used.
     */
    private ImageView disableImage;

    private TextView presetTitle;
    private TextView reverbTitle;
    private MaterialIconView editButton;
    private MaterialIconView saveButton;
    private MaterialIconView helpButton;

    private PresetEqualizerAdapter presetAdapter;
    private PresetReverbAdapter reverbAdapter;
    private DropDownPopup presetPopup;
    private DropDownPopup reverbPopup;
    private SeekBar bassSeekBar;
    private SeekBar volumeSeekBar;
    private SeekBar virtualizerSeekBar;
    /**
     * Working copy of the current settings, kept in the database through saveTempPreset so
     * initPresets can restore an unsaved custom setup. It may be null when nothing was stored.
     */
    private TempPreset tempPreset;

    /**
     * Band dials in band order 0 to 4. The index is also the band id given to the service and the
     * Preset field chosen in onStopTrackingTouch (0 is F60, 4 is F14k).
     */
    private ArrayList<CircleProgress> bandViews;
    /**
     * Keeps the long-pressed preset until the delete dialog's positive callback runs. It is
     * cleared after a delete.
     */
    private Preset presetToDelete;
    /**
     * Reverb names, indexed by the same number that applyReverb passes to MusicPlayer.setReverb.
     */
    private String[] reverbNames;
    private MaterialDialog helpDialog;

    @Override
    public int getActivityTheme() {
        return R.style.AppThemeLight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // disable to touch fragments behind equalizer view
        equalizerService = PlayerController.getService();
        disableImage = (ImageView) findViewById(R.id.img_disable);
        // The empty handler still consumes the click, so taps on the overlay do not reach the
        // views behind it.
        disableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        presetTitle = (TextView) findViewById(R.id.tv_preset);
        reverbTitle = (TextView) findViewById(R.id.tv_reverb);
        editButton = (MaterialIconView) findViewById(R.id.btn_edit);
        saveButton = (MaterialIconView) findViewById(R.id.btn_save);
        helpButton = (MaterialIconView) findViewById(R.id.btn_help);
        // Renames the current stored preset. The new title goes to the preset row and to the
        // backup copy.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(EqualizerActivity.this)
                        .title(R.string.dialog_save_title)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input(R.string.dialog_save_guide, 0, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                try {
                                    // Titles are trimmed and then compared exactly and
                                    // case-sensitively. An existing title shows the alert and
                                    // leaves everything unchanged.
                                    String newText = input.toString().trim();
                                    ArrayList<Preset> presets = dbManager.getPresets();
                                    for (int i = 0; i < presets.size(); i++) {
                                        if (presets.get(i).getTitle().equals(newText)) {
                                            Snackbar.make(saveButton, R.string.dialog_save_alert, Snackbar.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    // If the database has no current preset, the next call throws.
                                    // The empty catch then drops the rename without changing the
                                    // title shown.
                                    Preset currentPreset = dbManager.getCurrentPreset();
                                    currentPreset.setTitle(newText);
                                    presetTitle.setText(currentPreset.getTitle());
                                    dbManager.updatePreset(currentPreset);
                                    // When there is no backup yet, one is built from the renamed
                                    // preset so it can still carry the new title.
                                    if (tempPreset == null) {
                                        tempPreset = new TempPreset(currentPreset);
                                    }
                                    tempPreset.setTitle(newText);
                                    dbManager.saveTempPreset(tempPreset);
                                    // False enables rename and disables save, which is the state
                                    // of a named, saved preset.
                                    updateEditButtons(false);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .show();
            }
        });
        // Stores the current control values as a new named preset and makes it the current one.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(EqualizerActivity.this)
                        .title(R.string.dialog_save_title)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input(R.string.dialog_save_guide, 0, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                try {
                                    String newText = input.toString().trim();
                                    ArrayList<Preset> presets = dbManager.getPresets();
                                    for (int i = 0; i < presets.size(); i++) {
                                        if (presets.get(i).getTitle().equals(newText)) {
                                            Snackbar.make(saveButton, R.string.dialog_save_alert, Snackbar.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    // Each band level is progress plus getMinBandLevel(), the same offset
                                    // onProgressChanged adds. The stored values therefore match
                                    // what the service was given.
                                    Preset newPreset = new Preset(newText,
                                            bandViews.get(0).getProgress() + equalizerService.getMinBandLevel(),
                                            bandViews.get(1).getProgress() + equalizerService.getMinBandLevel(),
                                            bandViews.get(2).getProgress() + equalizerService.getMinBandLevel(),
                                            bandViews.get(3).getProgress() + equalizerService.getMinBandLevel(),
                                            bandViews.get(4).getProgress() + equalizerService.getMinBandLevel(),
                                            virtualizerSeekBar.getProgress(),
                                            bassSeekBar.getProgress()
                                    );
                                    // The backup is replaced first, then the preset is stored and
                                    // marked current. After this, a restart resolves to this
                                    // preset by title or id.
                                    tempPreset = new TempPreset(newPreset);
                                    dbManager.saveTempPreset(tempPreset);
                                    dbManager.addPreset(newPreset);
                                    dbManager.setCurrentPreset(newPreset);
                                    presetTitle.setText(newPreset.getTitle());
                                    updateEditButtons(false);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                }
                            }
                        })
                        .show();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog is built once on first tap and then reused.
                if (helpDialog == null) {
                    helpDialog = new MaterialDialog.Builder(EqualizerActivity.this)
                            .title(R.string.help)
                            .content(R.string.equalizer_help_text)
                            .positiveText(R.string.ok)
                            .build();
                }
                helpDialog.show();
            }
        });
        initControls();
    }

    /**
     * Most initializers catch their own exceptions, so one failing control does not stop the later
     * ones. This outer catch mainly covers initSwitch and the reverb string lookup.
     */
    private void initControls() {
        try {
            initBands();
            initVirtualizer();
            initBass();
            initVolume();
            initPresets();
            initReverb();
            initSwitch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSwitch() {
        SwitchCompat aSwitch = (SwitchCompat) findViewById(R.id.switch_eq);
        boolean isEnabled = AppPreferences.getInstance().isEqualizerEnabled();
        aSwitch.setChecked(isEnabled);
        // INVISIBLE keeps the overlay's layout space while letting touches pass to the controls.
        disableImage.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);
        // initPresets pushed the preset's levels, which turns the effects on; with the switch off
        // they are released again.
        if (!isEnabled) {
            PlayerController.applyPreset(false);
        }
        // The listener is attached after setChecked, so restoring the saved state does not re-run
        // the enable and disable logic.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                disableImage.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                // The effects are applied or released first. Then the player's flag and the stored
                // preference are updated, so the next visit's initSwitch sees the same value.
                PlayerController.applyPreset(isChecked);
                MusicPlayer.setEqualizerEnabled(isChecked);
                AppPreferences.getInstance().setEqualizerEnabled(isChecked);
            }
        });
    }

    /**
     * Sets up the reverb drop-down and shows the saved choice. It only changes the title and does
     * not call MusicPlayer.setReverb.
     */
    private void initReverb() {
        reverbNames = getResources().getStringArray(R.array.reverb_name);

        try {
            reverbAdapter = new PresetReverbAdapter(this);
            reverbAdapter.setReverbListener(this);
            reverbPopup = new DropDownPopup(this, R.layout.layout_blzpopup, reverbAdapter);
            reverbTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The measured height is only logged and does not affect how the popup is
                    // shown.
                    int height = reverbPopup.getContentView().getMeasuredHeight();
                    Log.d(TAG, "initReverb: " + height);
                    reverbPopup.showAsDropDown(v);
                    // The adapter is refreshed after the popup opens so the list shows current
                    // data.
                    reverbAdapter.notifyDataSetChanged();
                }
            });
            // select saved reverb
            int savedReverb = AppPreferences.getInstance().getEqualizerReverbIndex();
            // The saved index selects the name. An index outside the array throws, the empty catch
            // drops it, and the title keeps its layout text.
            reverbTitle.setText(reverbNames[savedReverb]);

        } catch (Exception e) {
        }
    }

    /**
     * Exactly five dial rows are filled, matching the five band fields of Preset. The service's
     * band count is only logged.
     */
    private void initBands() {
        try {
            Log.d(TAG, "initEQ: " + equalizerService.getNumberOfBands());
            bandViews = new ArrayList<>();
            int high = equalizerService.getMaxBandLevel(); //upper eq band level
            int low = equalizerService.getMinBandLevel();  //lower eq band level
            RelativeLayout band1 = (RelativeLayout) findViewById(R.id.view_eq_band1);
            RelativeLayout band2 = (RelativeLayout) findViewById(R.id.view_eq_band2);
            RelativeLayout band3 = (RelativeLayout) findViewById(R.id.view_eq_band3);
            RelativeLayout band4 = (RelativeLayout) findViewById(R.id.view_eq_band4);
            RelativeLayout band5 = (RelativeLayout) findViewById(R.id.view_eq_band5);
            List<RelativeLayout> list = new ArrayList<>();
            list.add(band1);
            list.add(band2);
            list.add(band3);
            list.add(band4);
            list.add(band5);
            for (short i = 0; i < 5; i++) {
                // Equalizer band rows
                RelativeLayout bandRow = list.get(i);
                TextView centerFreq = (TextView) bandRow.findViewById(R.id.band_freq);
                // The service value is divided by 1000 before formatting. For example, 60000
                // becomes 60 and shows "60Hz", and 14000000 becomes 14000 and shows "14.0kHz".
                int frequency = equalizerService.getCenterFreq(i) / 1000;
                centerFreq.setText(formatFrequency(frequency));
                CircleProgress bandProgress = (CircleProgress) bandRow.findViewById(R.id.band_seekbar);
                // The dial is added to bandViews only after initBand sets it up, so the list order
                // is the band order.
                initBand(i, high, low, bandProgress);
                bandViews.add(bandProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume is scaled by 100 on the bar. A service volume of 7 with maximum 15 gives progress 700
     * on a bar of 1500.
     */
    private void initVolume() {
        try {
            volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
            volumeSeekBar.setMax(equalizerService.getMaxVolume()*100);
            volumeSeekBar.setProgress(equalizerService.getVolume()*100);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {
                        // Integer division truncates, so any progress from 700 to 799 sends volume
                        // 7. A volume step changes only after a full 100 units of movement.
                        equalizerService.setVolume(progress/100);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPresets() {
        try {
            // dbManager is first assigned here, and the edit, save and preset callbacks use it
            // after this point.
            dbManager = DoodleSQliteManager.getInstance();
            presetAdapter = new PresetEqualizerAdapter(this, dbManager);
            presetAdapter.setPresetListener(this);
            presetPopup = new DropDownPopup(this, R.layout.layout_blzpopup, presetAdapter);
            presetTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    presetPopup.showAsDropDown(v);
                    presetAdapter.notifyDataSetChanged();
                }
            });
            // check if there is a previous preset changes
            tempPreset = dbManager.getTempPreset();
            long currentPresetId = equalizerService.getPresetId();
            Preset currentPreset = dbManager.getPreset(currentPresetId);

            // A service id of -1000, or an id with no stored preset, means the last state was
            // custom. The backup then decides what to restore.
            if (equalizerService == null || equalizerService.getPresetId() == -1000 || currentPreset==null) {
                // With no backup at all, the stored default preset is applied as a named preset.
                if (tempPreset == null) {
                    Preset defaultPreset = dbManager.getDefaultPreset();
                    applyPreset(defaultPreset, false);
                    Log.d(TAG, "initPreset: 3");
                }
                else {
                    Log.d(TAG, "initPreset: " + tempPreset.getTitle());
                    // A backup titled with the custom string is applied as unsaved custom values.
                    // Any other title is looked up as a stored preset by that title.
                    if (tempPreset.getTitle().equals(getText(R.string.preset_custom))) {
                        applyPreset(tempPreset, true);
                    }
                    else {
                        currentPreset = dbManager.getPresetByTitle(tempPreset.getTitle());
                        applyPreset(currentPreset, false);
                    }
                }
            }
            else {
                // The service's active preset exists in storage, so it is applied directly and the
                // backup is ignored.
                applyPreset(currentPreset, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBass() {
        try {
            bassSeekBar = (SeekBar) findViewById(R.id.seekbar_bass);
            // The range is 0 to 1000, and the bar progress is sent unchanged as the bass-boost
            // strength.
            bassSeekBar.setMax(1000);
            bassSeekBar.setProgress(equalizerService.getBassBoostStrength());
            bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {
                        // This also fires when applyPreset sets the bar, so loading a preset sends
                        // its bass value to the service.
                        equalizerService.setBassBoostStrength(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // After stopping touch show edit buttons and save changes.
                    // reset to custom
                    try {
                        presetTitle.setText(R.string.preset_custom);
                        updateEditButtons(true);
                        // backup the changes
                        if (tempPreset != null && dbManager != null) {
                            tempPreset.setTitle(presetTitle.getText().toString());
                            tempPreset.setBass(seekBar.getProgress());
                            dbManager.saveTempPreset(tempPreset);
                            resetToCustom();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like initBass: the progress from 0 to 1000 is the virtualizer strength sent to the
     * service, and releasing the bar turns the screen into custom.
     */
    private void initVirtualizer() {
        try {
            virtualizerSeekBar = (SeekBar) findViewById(R.id.seekbar_vr);
            virtualizerSeekBar.setMax(1000);
            virtualizerSeekBar.setProgress(equalizerService.getVirtualizerStrength());
            virtualizerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {
                        Log.d(TAG, "onProgressChanged: "+progress);
                        equalizerService.setVirtualizerStrength(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // After stopping touch show edit buttons and save changes.
                    // reset to custom
                    try {
                        presetTitle.setText(R.string.preset_custom);
                        updateEditButtons(true);
                        // backup the changes
                        if (tempPreset != null && dbManager != null) {
                            tempPreset.setTitle(presetTitle.getText().toString());
                            // Only the virtualizer field of the backup changes. The band and bass
                            // values already in it are kept.
                            tempPreset.setVr(seekBar.getProgress());
                            dbManager.saveTempPreset(tempPreset);
                            resetToCustom();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // updates the buttons state
    private void updateEditButtons(boolean isEnabled) {
        if (isEnabled) {
            saveButton.setEnabled(true);
            editButton.setEnabled(false);
        } else {
            saveButton.setEnabled(false);
            editButton.setEnabled(true);
        }
    }

    /**
     * Maps the service's level range onto a dial that starts at zero. If low is -1500 and high is
     * 1500, the maximum is 3000, and a level of 0 becomes progress 1500, the middle.
     */
    private void initBand(final int bandId, int high, int low, CircleProgress seekBar) {
        try {
            int bandLevel = equalizerService.getBandLevel(bandId);
            // The stored band id is how the shared listener methods know which service band to
            // change.
            seekBar.setBand(bandId);
            seekBar.setMax(high - low);
            seekBar.setProgress(bandLevel - low);
            // All five dials share this activity as their listener, and onProgressChanged tells
            // them apart with getBand().
            seekBar.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatFrequency(int f) {
        // For values of 1000 or more, division by 1000f gives a float, so 3000 shows as "3.0kHz"
        // and 910 shows as "910Hz".
        return f < 1000 ? f + "Hz" : f / 1000f + "kHz";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the on-screen bar by one volume step (100 units), and its listener
        // sends the new volume. SeekBar clamps the value to its range at either end.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
            try{
                int volume = volumeSeekBar.getProgress();
                int delta = 100;
                delta = delta *(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN?-1:1);
                volumeSeekBar.setProgress(volume+delta);
                // Returning true consumes the key, so the default volume handling does not also
                // run.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets a static flag on MainActivity to false each time this screen pauses.
        MainActivity.rateCheckEnabled = false;
    }

    @Override
    public void onPresetClick(Preset preset) {
        // The chosen preset becomes the stored default, which initPresets falls back to when
        // nothing else can be restored.
        dbManager.setDefaultPreset(preset);
        applyPreset(preset, false);
        presetPopup.dismiss();
        // A fresh backup copied from the chosen preset replaces the old one, so later edits start
        // from these values.
        tempPreset = new TempPreset(preset);
        dbManager.saveTempPreset(tempPreset);
    }

    @Override
    public void onPresetLongClick(final Preset preset) {
        try {
            presetToDelete = preset;
            // The delete runs only after confirmation. The popup is dismissed right away, whatever
            // the user then chooses.
            new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.dialog_delete_guide) + " " + preset.getTitle() + " ?")
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            if (presetToDelete != null) {
                                dbManager.deletePreset(presetToDelete);
                                // Titles are compared as shown. If the deleted preset is the one
                                // on screen, its current levels stay in place as an unsaved custom
                                // setting.
                                if (presetTitle.getText().toString().equals(presetToDelete.getTitle())) {
                                    presetTitle.setText(R.string.preset_custom);
                                    updateEditButtons(true);
                                    // With no backup yet, the backup starts from the deleted preset's values.
                                    if (tempPreset == null) {
                                        tempPreset = new TempPreset(presetToDelete);
                                    }
                                    tempPreset.setTitle(presetTitle.getText().toString());
                                    dbManager.saveTempPreset(tempPreset);
                                    resetToCustom();
                                }
                                presetToDelete = null;
                            }
                        }
                    })
                    .show();
            presetPopup.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPresetNew() {
    }

    /**
     * Moves every control to the preset's values and records which preset is active. The null
     * checks let it run before the views exist.
     */
    private void applyPreset(Preset preset, boolean isCustom) {
        try {
            // A null preset throws here, and the catch leaves the screen unchanged.
            String title = preset.getTitle();
            int minValue;
            if (bandViews != null) {
                minValue = equalizerService.getMinBandLevel();
                // Stored presets hold absolute levels. Subtracting getMinBandLevel() turns them back into
                // bar progress, the inverse of the sum used when saving.
                bandViews.get(0).setProgress(preset.getF60() - minValue);
                bandViews.get(1).setProgress(preset.getF230() - minValue);
                bandViews.get(2).setProgress(preset.getF910() - minValue);
                bandViews.get(3).setProgress(preset.getF3k() - minValue);
                bandViews.get(4).setProgress(preset.getF14k() - minValue);
            }
            if (virtualizerSeekBar != null && bassSeekBar != null) {
                // Setting these bars fires their own listeners, so the virtualizer and bass values
                // also reach the service.
                virtualizerSeekBar.setProgress(preset.getVr());
                bassSeekBar.setProgress(preset.getBass());
            }
            presetTitle.setText(title);
            updateEditButtons(isCustom);
            Log.d(TAG, "setPreset: "+preset.getId());
            // Custom values clear the active id to -1000. A named preset is recorded both in the
            // database and in the service, which initPresets reads on the next visit.
            if (isCustom) {
                resetToCustom();
            } else {
                dbManager.setCurrentPreset(preset);
                equalizerService.setPresetId(preset.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the current values as unsaved: the database drops its current preset and the service
     * gets the -1000 id.
     */
    private void resetToCustom() {
        dbManager.setCurrentPreset(null);
        if(equalizerService!=null){
            try{
                // The same -1000 value is what initPresets tests getPresetId() against to decide
                // that no stored preset is active.
                equalizerService.setPresetId(-1000);
            } catch(RemoteException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (seekBar instanceof CircleProgress) {
                int band = ((CircleProgress) seekBar).getBand();
                // Adding getMinBandLevel() undoes the offset from initBand and applyPreset. This listener
                // also fires for programmatic setProgress calls, so applyPreset pushes every
                // changed band to the service too.
                int level = progress + equalizerService.getMinBandLevel();
                equalizerService.setBandLevel(band, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBar instanceof CircleProgress) {
                int band = ((CircleProgress) seekBar).getBand();
                // The final level is sent again on release, using the same progress-plus-minimum
                // sum as onProgressChanged.
                int level = seekBar.getProgress() + equalizerService.getMinBandLevel();
                equalizerService.setBandLevel(band, level);

                // After stopping touch show edit buttons and save changes.
                // reset to custom
                presetTitle.setText(R.string.preset_custom);
                updateEditButtons(true);
                // backup the changes
                if (tempPreset != null) {
                    tempPreset.setTitle(presetTitle.getText().toString());
                    // The band index picks the Preset field, ordered from lowest to highest centre
                    // frequency. An index outside 0 to 4 matches no case and stores only the
                    // title.
                    switch (band) {
                        case 0:
                            tempPreset.setF60(level);
                            break;
                        case 1:
                            tempPreset.setF230(level);
                            break;
                        case 2:
                            tempPreset.setF910(level);
                            break;
                        case 3:
                            tempPreset.setF3k(level);
                            break;
                        case 4:
                            tempPreset.setF14k(level);
                            break;
                    }
                    dbManager.saveTempPreset(tempPreset);
                }
                // This runs even when no backup exists, so any band drag clears the active preset
                // id.
                resetToCustom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReverbClick(int index) {
        applyReverb(index);
        reverbPopup.dismiss();
        // save selected reverb
        AppPreferences.getInstance().setEqualizerReverbIndex(index);
    }

    /**
     * The same index picks the shown name and goes to MusicPlayer.setReverb, so the name array and
     * the player's reverb indices are tied by position.
     */
    private void applyReverb(int index) {
        reverbTitle.setText(reverbNames[index]);
        MusicPlayer.setReverb(index);
    }
}
