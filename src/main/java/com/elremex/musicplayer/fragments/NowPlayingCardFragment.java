/*
 * Shows a bottom card for current playback, with album art, track title, a progress bar, and
 * play/pause and queue buttons, all read from MusicPlayer. onViewCreated fills the card and
 * registers with the MainActivity2 host for callbacks, and onDestroyView unregisters; a pause
 * callback repaints the card through updateNowPlaying. The static instance holds the last fragment
 * made by create, and getInstance returns null until create has run. The buttons act only when a
 * track is chosen; otherwise they show a toast.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class NowPlayingCardFragment extends Fragment implements PlaybackCallbacks
{
	Handler handler;

	private ImageView albumArt;
	private MaterialIconView playPauseButton;
	private MaterialIconView queueButton;
	private TextView titleView;
	private ProgressBar progressBar;

	private static NowPlayingCardFragment instance;

	/**
	 * Set by a play/pause tap so that the next updateNowPlaying keeps the current art instead of
	 * reloading it; that update then clears the flag.
	 */
	protected boolean playRequested = false;

	public static NowPlayingCardFragment getInstance()
	{
		return instance;
	}

	public static NowPlayingCardFragment create()
	{
		instance = new NowPlayingCardFragment();

		return instance;
	}

	@Override
	public void onPlayStarted()
	{

	}

	@Override
	public void onPlayPaused()
	{
		updateNowPlaying();
	}

	@Override
	public void onTrackChanged()
	{

	}

	@Override
	public void onStopped()
	{

	}

	@Override
	public void onQueueUpdated()
	{

	}

	public void updatePlayPauseIcon()
	{
		if(playPauseButton != null && getActivity() != null)
			playPauseButton.setIcon(MusicPlayer.isPlaying() ? MaterialDrawableBuilder.IconValue.PAUSE_CIRCLE_BOLD : MaterialDrawableBuilder.IconValue.PLAY_CIRCLE_BOLD);
	}

	private final View.OnClickListener playPauseListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			playRequested = true;
			// The toggle runs 200 ms after the tap, posted through the handler created in
			// onCreateView.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// A negative audio id means no track is chosen.
					if(MusicPlayer.getCurrentAudioId() >= 0)
						MusicPlayer.playOrPause();

					else
						Toast.makeText(getContext(), R.string.choose_audio_first, Toast.LENGTH_SHORT).show();
				}
			}, 200);
		}
	};

	private final View.OnClickListener queueListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(MusicPlayer.getCurrentAudioId() >= 0)
				MainActivity.getInstance().toggleQueue();

			else
				Toast.makeText(getContext(), R.string.choose_audio_first, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Redraws every 50 ms while playing and stops once playback is not playing; the next
	 * updateNowPlaying starts it again.
	 */
	public Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			progressBar.setProgress((int) MusicPlayer.getPosition());

			if (MusicPlayer.isPlaying())
				progressBar.postDelayed(progressUpdater, 50);
			else
				progressBar.removeCallbacks(this);
		}
	};

	/**
	 * Must run after onCreateView, because titleView and progressBar are used without a null
	 * check.
	 */
	public void updateNowPlaying()
	{
		if(!playRequested && albumArt != null)
		{
			if(MusicPlayer.getCurrentAlbumId() >= 0 && MusicUtils.isApi14OrLater())
				ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), albumArt,
						new DisplayImageOptions.Builder().cacheInMemory(MusicUtils.isIceCreamSandwichOrLater()).resetViewBeforeLoading(true).showImageOnFail(MusicUtils.getHeadsetIcon(getContext(), 24)).build());
			else
				albumArt.setImageDrawable(MusicUtils.getHeadsetIcon(getContext(), 24));
		}

		playRequested = false;

		if(playPauseButton != null)
			updatePlayPauseIcon();

		titleView.setText(MusicPlayer.getTrackName());

		// The maximum is set to the duration, so the int position set by progressUpdater uses the
		// same scale; the first tick runs 10 ms later.
		progressBar.setMax((int) MusicPlayer.getDuration());
		progressBar.postDelayed(progressUpdater, 10);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		View v = layoutInflater.inflate(R.layout.bottom_nowplaying_card, viewGroup, false);
		handler = new Handler();

		v.findViewById(R.id.topContainer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Sends message 1 to MainActivity's handler when a track is chosen or playing;
				// otherwise it shows a toast.
				if(MusicPlayer.getCurrentAudioId() >= 0 || MusicPlayer.isPlaying())
					MainActivity.getInstance().messageHandler.sendEmptyMessage(1);
				else
					Toast.makeText(getContext(), R.string.choose_audio_first, Toast.LENGTH_SHORT).show();
			}
		});

		albumArt = (ImageView) v.findViewById(R.id.album_art_nowplayingcard);
		progressBar = (ProgressBar) v.findViewById(R.id.song_progress_normal);

		playPauseButton = (MaterialIconView) v.findViewById(R.id.play_pause);
		playPauseButton.setOnClickListener(playPauseListener);

		queueButton = (MaterialIconView) v.findViewById(R.id.play_queue);
		queueButton.setOnClickListener(queueListener);

		titleView = (TextView) v.findViewById(R.id.title);

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		((MainActivity2) getActivity()).removeListener(this);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);
		updateNowPlaying();
		((MainActivity2) getActivity()).addListener(this);
	}
}
