/*
 * Relays system volume-change broadcasts to registered VolumeListeners, each time passing the
 * music stream's current level as read from AudioManager, not any value carried in the intent.
 */
package com.elremex.musicplayer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class VolumeChangeReceiver extends BroadcastReceiver {

    AudioManager audioManager;
    private List<VolumeListener> listeners = new ArrayList<>();

    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }

    /**
     * The AudioManager is fetched once here and reused for every broadcast.
     */
    public VolumeChangeReceiver(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * There is no duplicate check: a listener added twice is called twice, and remove drops one
     * occurrence.
     */
    public void addListener(VolumeListener listener) {
        this.listeners.add(listener);
    }
    public void removeListener(VolumeListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){//媒体音量改变通知
            //获取当前音量
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Listeners are called in the order they were added.
            for(int i = 0; i < listeners.size(); i++ ) {
                listeners.get(i).onVolumeChanged(streamVolume);
            }
        }
    }
}
