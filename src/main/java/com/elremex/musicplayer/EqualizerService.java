/*
 * Holds global audio effects (equalizer, bass boost, virtualizer) plus the music-stream volume,
 * and exposes them to bound clients through the stub returned by onBind. onCreate builds and
 * enables every effect and caches the equalizer's level range. onStartCommand either applies a
 * stored preset's five band levels and two strengths, or releases every effect. The effect fields
 * are shared by all these paths and may be null after a release or a failed creation, so the
 * binder methods recreate a missing effect through its enable helper and catch failures, returning
 * a fixed fallback instead.
 */
package com.elremex.musicplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.os.RemoteException;

import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;

public class EqualizerService extends Service {
	private BassBoost bassBoost;
	private Equalizer equalizer;
	private AudioManager audioManager;
	private Virtualizer virtualizer;
	private boolean running;
	private int minBandLevel;
	private int maxBandLevel;
	private DoodleSQliteManager presetDb;
	private Preset currentPreset;
	
	/**
	 * Stub handed to clients. Its methods read and replace the service's effect fields directly,
	 * and most catch and log effect exceptions, returning 0, 1, 5 or false instead of failing the
	 * call.
	 */
	private final AudioManagerInterface.AudioManagerStub binder = new AudioManagerInterface.AudioManagerStub() {

		@Override
		public boolean isBassBoostEnabled() throws RemoteException {
			// A missing effect is created and switched on first, so on that path the query reports
			// the freshly enabled state rather than anything a client set earlier.
			if(bassBoost == null){
				enableBassBoost(true);
			}

			try {
				return bassBoost.getEnabled();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
		}

		@Override
		public boolean isEqualizerEnabled() throws RemoteException {
			if(equalizer == null){
				enableEqualizer(true);
			}
			try {
				return equalizer.getEnabled();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
		}

		@Override
		public void setBandLevel(int band, int level) throws RemoteException {
			if(equalizer == null){
				enableEqualizer(true);
			}
			
			try {
				// Writing a level also turns the equalizer back on if a client had switched it
				// off.
				if(!equalizer.getEnabled()){
					equalizer.setEnabled(true);
				}
				
				// level is in millibels; band and level are both cast to short.
				equalizer.setBandLevel((short)band, (short)level);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void setPresetId(final long presetId) throws RemoteException {
			// The Runnable's run() is called directly, so the lookup happens synchronously on the
			// calling thread; no new thread is started.
			new Runnable(){

				@Override
				public void run() {
					if(-1000 == presetId){
						currentPreset = null;
					}else{
						presetDb = DoodleSQliteManager.getInstance();
						presetDb.loadPresets();
						// Every preset is scanned, so with duplicate ids the last match wins. If
						// nothing matches, currentPreset keeps its previous value, and no effect
						// settings are changed here.
						for(Preset preset : presetDb.getPresets()){
							if(preset.getId() == presetId){
								currentPreset = preset;
							}
						}
					}
				}
				
			}.run();
		}

		@Override
		public int getNumberOfBands() throws RemoteException {
			if(equalizer == null){
				enableEqualizer(true);
			}
			
			try {
				// Reading the band count switches the equalizer on as a side effect, as the other
				// band getters do.
				if(!equalizer.getEnabled()){
					equalizer.setEnabled(true);
				}
				
				return equalizer.getNumberOfBands();
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback of 5 matches the five bands that onStartCommand writes from a preset.
				return 5;
			} 
		}

		@Override
		public void setBassBoostEnabled(boolean enabled) throws RemoteException {
			if(bassBoost == null){
				enableBassBoost(true);
			}
			
			try {
				// Unlike the strength setters, this can switch the effect off; the effect object
				// stays allocated.
				bassBoost.setEnabled(enabled);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void setBassBoostStrength(int strength) throws RemoteException {
			if(bassBoost == null){
				enableBassBoost(true);
			}
			
			try {
				// Setting a strength re-enables bass boost first. For example,
				// setBassBoostEnabled(false) followed by setBassBoostStrength(500) leaves it on at
				// 500.
				if(!bassBoost.getEnabled()){
					bassBoost.setEnabled(true);
				}
				
				bassBoost.setStrength((short)strength);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void setEqualizerEnabled(boolean on) throws RemoteException {
			if(equalizer == null){
				enableEqualizer(true);
			}
				
			try {
				equalizer.setEnabled(on);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void setVirtualizerEnabled(boolean enabled) throws RemoteException {
			if(virtualizer == null){
				enableVirtualizer(true);
			}
			
			try {
				virtualizer.setEnabled(enabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void setVirtualizerStrength(int strength) throws RemoteException {
			if(virtualizer == null){
				enableVirtualizer(true);
			}
			
			try {
				if(!virtualizer.getEnabled()){
					virtualizer.setEnabled(true);
				}
				
				virtualizer.setStrength((short)strength);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getVolume() throws RemoteException {
			if(audioManager == null){
				initAudioManager();
			}
			
			try {
				// A raw index on the same scale as getMaxVolume.
				return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} 
		}

		@Override
		public int getBassBoostStrength() throws RemoteException {
			if(bassBoost == null){
				enableBassBoost(true);
			}
			
			try {
				if(!bassBoost.getEnabled()){
					bassBoost.setEnabled(true);
				}
				
				return bassBoost.getRoundedStrength();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} 
		}

		@Override
		public boolean isRunning() throws RemoteException {
			// True only once initialize has read the equalizer range without error; onDestroy
			// clears it.
			return running;
		}

		@Override
		public int getCenterFreq(int band) throws RemoteException {
			if(equalizer == null){
				enableEqualizer(true);
			}
			
			try {
				if(!equalizer.getEnabled()){
					equalizer.setEnabled(true);
				}
				
				// The band's center frequency, in milliHertz.
				return equalizer.getCenterFreq((short)band);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public boolean isMusicActive() throws RemoteException {
			
			try {
				if(audioManager == null){
					initAudioManager();
				}
					
				return audioManager.isMusicActive();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
		}

		@Override
		public long getPresetId() throws RemoteException {
			// return the id of the current preset
			if(currentPreset == null){
				// -1000 means no preset selected, the same value setPresetId and onStartCommand use.
				return -1000;
			}else{
				return currentPreset.getId();
			}
		}

		@Override
		public int getMaxVolume() throws RemoteException {
			
			try {
				if(audioManager == null){
					initAudioManager();
				}
				
				return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				e.printStackTrace();
				// The fallback of 1 keeps the reported maximum non-zero.
				return 1;
			} 
		}

		@Override
		public int getBandLevel(int band) throws RemoteException {
			if(equalizer == null){
				enableEqualizer(true);
			}

			try {
				if(!equalizer.getEnabled()){
					equalizer.setEnabled(true);
				}

				return equalizer.getBandLevel((short)band);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public void setVolume(int volume) throws RemoteException {
			try {
				if(audioManager == null){
					initAudioManager();
				}
				
				// volume is a raw volume index; flags 0 shows no volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getVirtualizerStrength() throws RemoteException {
			if(virtualizer == null){
				enableVirtualizer(true);
			}
			
			try {
				if(!virtualizer.getEnabled()){
					virtualizer.setEnabled(true);
				}
				
				return virtualizer.getRoundedStrength();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getMaxBandLevel() throws RemoteException {
			// Cached in initialize from getBandLevelRange, in millibels; stays 0 if that read
			// failed.
			return maxBandLevel;
		}

		@Override
		public int getMinBandLevel() throws RemoteException {
			// Cached together with maxBandLevel, and also 0 if the range read failed.
			return minBandLevel;
		}

		@Override
		public boolean isVirtualizerEnabled() throws RemoteException {
			if(virtualizer == null){
				enableVirtualizer(true);
			}
			
			try {
				return virtualizer.getEnabled();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();

		initialize();
	}

	private void initialize() {
		// Each enable helper creates only an effect that is null. Running this again from
		// onStartCommand therefore keeps existing effects and simply re-enables them.
		initAudioManager();
		enableEqualizer(true);
		enableBassBoost(true);
		enableVirtualizer(true);
		try {
			// getBandLevelRange returns {min, max}. If the equalizer could not be created, this
			// throws, which leaves running false and presetDb not refreshed.
			maxBandLevel = equalizer.getBandLevelRange()[1];
			minBandLevel = equalizer.getBandLevelRange()[0];
			running = true;

			presetDb = DoodleSQliteManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy(){
		// Each helper releases its effect and nulls the field, so a binder call arriving
		// afterwards would build a new one.
		enableEqualizer(false);
		enableBassBoost(false);
		enableVirtualizer(false);
		running = false;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId){
		
		try {
			// The activity-start extra defaults to true, so an intent lacking it returns here
			// without touching any effect. A null intent throws, is caught, and also ends at the
			// final super call.
			if(intent.getBooleanExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_START_ACTIVITY", true)){return super.onStartCommand(intent, flags, startId);}
			
			initialize();
			
			if(intent.getBooleanExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_START", false)){
				final long id = intent.getLongExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_ID", -1000);
				// Presets are reloaded before the lookup. If presetDb was never set, this throws
				// and the catch below skips the rest.
				presetDb.loadPresets();
				
				// Cleared first, so an id with no matching preset leaves no preset selected while
				// the effects keep their current settings.
				currentPreset = null;
				for(final Preset p : presetDb.getPresets()){
					if(p.getId() == id){
						enableEqualizer(true);
						enableBassBoost(true);
						enableVirtualizer(true);
						
						// Bands 0 to 4 take the preset's five stored levels in order. On a device
						// with fewer bands the call throws and is caught, and the remaining
						// settings and currentPreset are skipped.
						equalizer.setBandLevel((short)0, (short) p.getF60());
						equalizer.setBandLevel((short)1, (short) p.getF230());
						equalizer.setBandLevel((short)2, (short) p.getF910());
						equalizer.setBandLevel((short)3, (short) p.getF3k());
						equalizer.setBandLevel((short)4, (short) p.getF14k());
						
						virtualizer.setStrength((short) p.getVr());
						bassBoost.setStrength((short) p.getBass());
						
						currentPreset = p;
					}
				}
			}else{
				// Without the preset-start flag, every effect is released and currentPreset is
				// left as it was.
				enableEqualizer(false);
				enableBassBoost(false);
				enableVirtualizer(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void enableBassBoost(final boolean on){
		try {
			if(on){
				if(bassBoost == null){
					// Priority 0 on audio session 0 attaches the effect to the global output mix
					// rather than to one player; the equalizer and virtualizer are built the same
					// way.
					bassBoost = new BassBoost(0, 0);
				}
				
				bassBoost.setEnabled(true);
			}else{
				if(bassBoost != null){
					bassBoost.setEnabled(false);
					// Released and nulled so the native effect is freed and the next enable call
					// builds a new instance.
					bassBoost.release();
					bassBoost = null;
				}
			}
		} catch (Exception e) {
			// A failed constructor leaves the field null, and the binder's null checks retry the
			// creation on the next call.
			e.printStackTrace();
		} 
	}
	
	private void initAudioManager(){
		try {
			if(audioManager == null){
					// Cached on first use; every binder volume call reaches the AudioManager
					// through this field.
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
		} catch (Exception e) {
			// ignored
		}
	}
	
	private void enableEqualizer(final boolean on){
		try {
			if(on){
				if(equalizer == null){
					equalizer = new Equalizer(0, 0);
				}
				
				equalizer.setEnabled(true);
			}else{
				if(equalizer != null){
					equalizer.setEnabled(false);
					equalizer.release();
					equalizer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void enableVirtualizer(final boolean on){
		try {
			if(on){
				if(virtualizer == null){
					virtualizer = new Virtualizer(0, 0);
				}
				
				virtualizer.setEnabled(true);
			}else{
				if(virtualizer != null){
					virtualizer.setEnabled(false);
					virtualizer.release();
					virtualizer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
