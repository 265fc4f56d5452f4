/*
 * Keeps one process-wide handle to the equalizer service and sends it preset commands. bind()
 * starts a binding whose callbacks set and clear the static service field, so getService() returns
 * null until the connection arrives and again after a disconnect. applyPreset() does not go
 * through that binding. It sends a start-service intent with the on/off flag and the id of the
 * current preset. The id is read from the database at the moment of the call.
 */
package com.elremex.musicplayer.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elremex.musicplayer.AudioManagerInterface;
import com.elremex.musicplayer.EqualizerService;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;

/**
 * Holds the bound EqualizerService and starts it to apply or release the effects.
 */
public class PlayerController {
    private static AudioManagerInterface service;

    /**
     * A single static connection shared by every bind() call, so the service field holds whatever
     * the latest connection delivered.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = AudioManagerInterface.AudioManagerStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static void bind(Context context) {
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected fires
        // later and asynchronously, not inside this call.
        context.bindService(new Intent(context, EqualizerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Null until the service is connected.
     */
    public static AudioManagerInterface getService() {
        return service;
    }

    /**
     * On applies the current preset to the effects, -1000 when there is none; off releases them.
     */
    public static void applyPreset(boolean on) {
        Context context = MusicPlayerApp.appContext;
        Preset preset = DoodleSQliteManager.getInstance().getCurrentPreset();
        Intent intent = new Intent(context, EqualizerService.class);
        // This path always sends false for the start-activity flag.
        intent.putExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_START_ACTIVITY", false);
        intent.putExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_START", on);
        // With no current preset the id sent is -1000. Otherwise it is the preset's own id.
        intent.putExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_ID", preset == null ? -1000L : preset.getId());
        context.startService(intent);
    }
}
