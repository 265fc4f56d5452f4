/*
 * Drives the now-playing page: it binds the page's views, mirrors player state (title, artist,
 * duration, progress, repeat mode, favorite) and forwards user input to MusicPlayer. A ViewPager
 * of album covers follows the play queue. syncPager moves the pager to the player's queue
 * position, while onPageSelected turns swipes into next or previous calls and asks the adapter for
 * that page's cover, which is then blurred off the main thread into the page background.
 * Subclasses supply onCreateView and the play/pause icon, and create stores the chosen subclass in
 * the static instance. The order of calls matters: onCreateView binds the views, onViewCreated
 * adds the page listener, and onActivityCreated builds the pager adapter and runs the first
 * refreshUi.
 */
package com.elremex.musicplayer.nowplaying;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elremex.musicplayer.AudioManagerInterface;
import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.MusicService;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.EqualizerActivity;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.AlbumCoverPagerAdapter;
import com.elremex.musicplayer.broadcast.VolumeChangeReceiver;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.dialogs.EditTagDialog;
import com.elremex.musicplayer.dialogs.SleepTimerDialog;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.Analytics;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.BlurUtils;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.Navigator;
import com.elremex.musicplayer.prefs.PlayerController;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.CircleProgress;

import net.steamcrafted.materialiconlib.MaterialIconView;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public abstract class NowPlayingFragment extends Fragment implements PlaybackCallbacks,
        View.OnClickListener, VolumeChangeReceiver.VolumeListener, ViewPager.OnPageChangeListener {

    TextView titleText;
    TextView artistText;
    AppCompatImageView playPauseButton;
    TextView durationText;
    TextView elapsedText;
    SeekBar progressBar;
    /**
     * Created in onCreate. The subclasses' play/pause clicks post their delayed toggle on it, so
     * it must exist before any click.
     */
    Handler handler;
    private View rootView;
    private ImageView blurredAlbumArt;
    String colorKey;
    /**
     * Read in onCreate from the theme engine for the app tag. The animated subclass derives its
     * icon tint from it.
     */
    int accentColor;

    MaterialIconView volumeButton;
    MaterialIconView repeatButton;
    MaterialIconView settingsButton;
    MaterialIconView nextButton;
    MaterialIconView previousButton;
    MaterialIconView queueButton;
    MaterialIconView equalizerButton;
    MaterialIconView favoriteButton;

    ViewPager albumPager;
    private AlbumCoverPagerAdapter pagerAdapter;
    /**
     * Holds the last page passed to onPageSelected. The next selection is compared with it to
     * choose next or previous, and a finished cover is kept only if its request position still
     * equals it.
     */
    private int currentPage;

    // Volume overlay with its circular seek bar
    View volumeLayout;
    CircleProgress volumeProgress;
    /**
     * Cached by updatePlayMode. syncPager reads it to pick the shuffled or plain queue position,
     * so it is only current after updatePlayMode has run.
     */
    int repeatMode;

    /**
     * These fade the volume overlay's alpha over 300 ms. They are built in bindViews only on
     * Honeycomb and later, and stay null otherwise.
     */
    private ObjectAnimator hideVolumeAnimator, showVolumeAnimator;

    public static NowPlayingFragment instance;

    public static NowPlayingFragment getInstance() {
        return instance;
    }

    /**
     * Returns the animated subclass from Ice Cream Sandwich up and the legacy one below, storing
     * it in instance before returning.
     */
    public static NowPlayingFragment create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            instance = new NowPlayingAnimatedFragment();
        } else {
            instance = new NowPlayingLegacyFragment();
        }
        return instance;
    }

    /**
     * Copies the player position in ms onto the seek bar and shows the elapsed time in seconds;
     * for example, position 65400 gives progress 65400 and formats 65 seconds. It reposts itself
     * every 500 ms only while playing, so after a pause it stops until refreshUi posts it again.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.getPosition();
            progressBar.setProgress((int) position);
            if (elapsedText != null && getActivity() != null) {
                elapsedText.setText(MusicUtils.formatDuration(getActivity(), position / 1000));
            }

            if (MusicPlayer.isPlaying()) {
                progressBar.postDelayed(progressUpdater, 500);
            }
        }
    };

    /**
     * Blurs a cover bitmap on a background thread, then cross-fades the result into the blurred
     * background view on the main thread.
     */
    private class AlbumArtLoadTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... params) {
            Drawable blurredBackground = null;
            try {
                // Uses a blur radius of 6. Any failure is printed and yields null, which
                // onPostExecute ignores, so the old background stays.
                blurredBackground = BlurUtils.blur(params[0], getActivity(), 6);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return blurredBackground;
        }

        @Override
        protected void onPostExecute(Drawable blurredBackground) {
            if (blurredBackground != null) {
                Drawable former = blurredAlbumArt.getDrawable();
                if (former != null) {
                    Drawable from = former;
                    // A previous cross-fade leaves a TransitionDrawable whose layer 1 is the blur
                    // last shown. Fading from that layer keeps transitions from nesting. If the
                    // layer can't be read, the fade starts from transparent instead.
                    if (former instanceof TransitionDrawable) {
                        try {
                            from = ((TransitionDrawable) former)
                                    .getDrawable(1);
                        } catch (Exception ex) {
                            from = new ColorDrawable(Color.TRANSPARENT);
                        }
                    }
                    // Layer 0 is the old image and layer 1 the new blur, and the next load reads
                    // layer 1.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] {from, blurredBackground});
                    blurredAlbumArt.setImageDrawable(td);
                    td.startTransition(400);
                } else {
                    // When nothing has been shown yet there is nothing to fade from, so the blur
                    // is set directly.
                    blurredAlbumArt.setImageDrawable(blurredBackground);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    private void setupSeekBar() {
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // User seeks stop at least one second before the end. With a max of
                        // 200000, a drag to 199800 seeks to 199000.
                        if (progress > seekBar.getMax() - 1000) {
                            progress = seekBar.getMax() - 1000;
                        }
                        // Seeks on every drag step, not only on release, and updates the elapsed
                        // text at once instead of waiting for progressUpdater.
                        MusicPlayer.seek(progress);
                        if (elapsedText != null && getActivity() != null) {
                            elapsedText.setText(MusicUtils.formatDuration(getActivity(), progress / 1000));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Runs from onActivityCreated. refreshUi runs here before pagerAdapter is assigned, so its
     * syncPager only moves the pager without calling onPageSelected. The adapter is created with a
     * null second argument and receives its song ids later from updatePlayMode.
     */
    private void setupButtons() {
        refreshUi();
        setupSeekBar();

        pagerAdapter = new AlbumCoverPagerAdapter(getFragmentManager(), null);
        albumPager.setAdapter(pagerAdapter);

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayer.next();
                    Analytics.trackEvent("Playing_Page", "Next_Button");
                }
            });
        }

        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayer.previous();
                    Analytics.trackEvent("Playing_Page", "Prev_Button");
                }
            });
        }
    }

    /**
     * Runs on each tap of the volume button. The service reports volume in steps, and the circular
     * bar works in hundredths of a step, so a max of 15 becomes 1500. Each call sets a new seek
     * listener and adds this fragment to the volume receiver. Any exception, such as a failing
     * service call, is printed and the rest of the setup is skipped.
     */
    private void setupVolume() {
        try {
            final AudioManagerInterface audio = PlayerController.getService();
            volumeProgress.setMax(audio.getMaxVolume() * 100);
            volumeProgress.setProgress(audio.getVolume() * 100);
            volumeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Integer division drops the fraction: progress 250 sets volume 2, and
                        // anything under 100 sets 0. A RemoteException is printed, and other
                        // exceptions are ignored.
                        audio.setVolume(progress / 100);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {}
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            MusicPlayerApp.getInstance().volumeReceiver.addListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set while the pager takes a new queue. A shorter queue moves the pager back to its last page,
    // and that move is no swipe.
    private boolean settingSongIds = false;

    // Repeat mode 3 is shuffle
    private void updatePlayMode() {
        // Refreshes the cached repeat mode, then gives the adapter the shuffled or plain queue to
        // match. settingSongIds is raised only around setSongIds, so any onPageSelected that the
        // new ids cause takes no next or previous step.
        repeatMode = MusicPlayer.getRepeatMode();
        if (pagerAdapter != null) {
            settingSongIds = true;
            pagerAdapter.setSongIds(MusicPlayer.getQueue(repeatMode == MusicService.REPEAT_SHUFFLE));
            settingSongIds = false;
        }
    }

    private void updateFavoriteButton() {

        long id = MusicPlayer.getCurrentAudioId();
        // The full red heart appears only for a current track (id 0 or more) that has a favorite
        // row. Otherwise the empty white heart is shown.
        if (favoriteButton != null && id >= 0 && DoodleSQliteManager.getInstance().queryFavoriteSong(id) != null) {
            favoriteButton.setIcon(MaterialDrawableBuilder.IconValue.FAVORITE_FULL);
            favoriteButton.setColor(Color.RED);
        } else {
            favoriteButton.setIcon(MaterialDrawableBuilder.IconValue.FAVORITE_EMPTY);
            favoriteButton.setColor(Color.WHITE);
        }
    }

    private void syncPager() {

        // Syncs only while the page is shown and a track is current. With an adapter,
        // onPageSelected is called directly, because ViewPager does not report a page that is
        // already selected, and that call also requests the cover. Since the position equals the
        // queue position, no skip follows. Without an adapter the call is left out, because
        // onPageSelected uses pagerAdapter.
        if (rootView.getVisibility() == View.VISIBLE && MusicPlayer.getCurrentAudioId() >= 0) {
            int position = MusicPlayer.getQueuePosition(repeatMode == MusicService.REPEAT_SHUFFLE);
            if (pagerAdapter != null) {
                albumPager.setCurrentItem(position, false);
                onPageSelected(position);
            } else {
                albumPager.setCurrentItem(position, false);
            }
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The receiver reports steps, which are scaled by 100 to the bar's units, so volume 7
        // shows as 700.
        volumeProgress.setProgress(volume * 100);
    }

    public void setAlbumArt(Bitmap bitmap) {
        if (getActivity() != null) {
            // Skipped when detached, because the blur task passes getActivity to BlurUtils.
            TaskExecutor.execute(new AlbumArtLoadTask(), bitmap);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Set by the subclasses' play/pause click. The next refreshUi skips syncPager once and then
     * resets it.
     */
    protected boolean skipPageSync = false;

    @Override
    public void onPageSelected(int position) {
        // A swipe is told apart from a programmatic sync by comparing the page with the player's
        // queue position. When syncPager selects the queue position itself, the two match and no
        // skip happens, nor while a new queue is set. Only one next or previous step is taken,
        // however far the pager jumped.
        if (!settingSongIds && position != MusicPlayer.getQueuePosition(MusicPlayer.getRepeatMode() == MusicService.REPEAT_SHUFFLE)) {
            // The direction comes from comparing the new page with currentPage, which still holds
            // the previous selection.
            if (position > currentPage) {
                MusicPlayer.next();
                Analytics.trackEvent("Playing_Page", "Next_Gesture");
            } else if (position < currentPage) {
                MusicPlayer.previous();
                Analytics.trackEvent("Playing_Page", "Prev_Gesture");
            }

        }
        currentPage = position;
        // Asks for the new page's cover. albumArtCallback keeps it only if this page is still
        // current when the cover arrives.
        pagerAdapter.requestCover(albumArtCallback, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called from the subclasses' onCreateView. It must run before onViewCreated and
     * onActivityCreated, which use albumPager and the other views found here. Next, previous and
     * play/pause get their listeners later, in setupButtons and updatePlayPauseIcon.
     */
    protected void bindViews(View root) {
        rootView = root;

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root's own handler, so it
                // isn't passed up to the parent.
                return true;
            }
        });

        root.findViewById(R.id.btn_slide_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = MainActivity.getInstance();
                if (null != mainActivity) {
                    // Message 2 asks the activity to slide this page down
                    mainActivity.getMessageHandler().sendEmptyMessage(2);
                }
            }
        });

        volumeLayout = root.findViewById(R.id.volumn_layout);
        volumeLayout.setOnClickListener(this);
        // On older SDKs the animators stay null, and onClick shows or hides the overlay by setting
        // its visibility directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hideVolumeAnimator = ObjectAnimator.ofFloat(volumeLayout, "alpha", 1, 0).setDuration(300);
            hideVolumeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The layout becomes INVISIBLE when the fade-out ends, not when it starts.
                    volumeLayout.setVisibility(View.INVISIBLE);
                }
            });
            showVolumeAnimator = ObjectAnimator.ofFloat(volumeLayout, "alpha", 0, 1).setDuration(300);
            showVolumeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    volumeLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        volumeProgress = (CircleProgress) root.findViewById(R.id.volumn_seekbar);

        queueButton = (MaterialIconView) root.findViewById(R.id.btn_play_queue);
        queueButton.setOnClickListener(this);

        settingsButton = (MaterialIconView) root.findViewById(R.id.btn_setting);
        settingsButton.setOnClickListener(moreMenuClickListener);

        blurredAlbumArt = (ImageView) root.findViewById(R.id.nowplayingalbumartblur);

        albumPager = (ViewPager) root.findViewById(R.id.player_album_cover_viewpager);

        favoriteButton = (MaterialIconView) root.findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(this);
        equalizerButton = (MaterialIconView) root.findViewById(R.id.btn_equalizer);
        equalizerButton.setOnClickListener(this);
        volumeButton = (MaterialIconView) root.findViewById(R.id.btn_volumn);
        volumeButton.setOnClickListener(this);
        repeatButton = (MaterialIconView) root.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);

        nextButton = (MaterialIconView) root.findViewById(R.id.next);
        previousButton = (MaterialIconView) root.findViewById(R.id.previous);
        playPauseButton = (AppCompatImageView) root.findViewById(R.id.playpausefloating);

        titleText = (TextView) root.findViewById(R.id.song_title);
        artistText = (TextView) root.findViewById(R.id.song_artist);
        durationText = (TextView) root.findViewById(R.id.song_duration);
        elapsedText = (TextView) root.findViewById(R.id.song_elapsed_time);
        progressBar = (SeekBar) root.findViewById(R.id.song_progress);
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onPlayPaused() {
        // Refreshes only while the page is shown. show calls refreshUi itself when the page opens.
        if (rootView.getVisibility() == View.VISIBLE) {
            refreshUi();
        }
    }

    @Override
    public void onTrackChanged() {
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Assumes the host is MainActivity2. Any other host fails this cast with a ClassCastException.
     */
    public void registerWithActivity() {
        ((MainActivity2) getActivity()).addListener(this);
    }

    // Slide Animation to show Now Playing Page
    public void show() {
        // Reloads the queue and the UI before the 300 ms slide, so the page holds current data as
        // it appears. The slide starts one full height below, from a Y delta of 1.0 relative to
        // self, and ends in place.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
            updatePlayMode();
            refreshUi();
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);

            rootView.startAnimation(animation);
        }
    }

    // Slide animation to hide Now Playing Page
    public void dismiss() {
        // Slides down by the page's own height over 300 ms and sets GONE when it ends. After that,
        // show and the playback callbacks treat the page as hidden. System.gc runs even when the
        // page was already hidden.
        if (rootView.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            rootView.startAnimation(animation);
        }
        System.gc();
    }

    private AlbumCoverPagerAdapter.AlbumCoverFragment.CoverReadyListener albumArtCallback
            = new AlbumCoverPagerAdapter.AlbumCoverFragment.CoverReadyListener() {

        @Override
        public void onCoverReady(Bitmap cover, int requestPosition) {
            // Covers for a page that is no longer current are dropped. A null cover turns the
            // background into the red accent color.
            if (currentPage == requestPosition) {
                if (cover != null) {
                    setAlbumArt(cover);
                } else {
                    blurredAlbumArt.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.red_accent)));
                }
            }
        }
    };


    @Override
    public void onStopped() {
        // updatePlayMode must run before syncPager, so that the pager gets the new queue and
        // syncPager uses the new repeat mode.
        updatePlayMode();
        syncPager();
    }

    @Override
    public void onQueueUpdated() {
        updatePlayMode();
        syncPager();
    }

    protected abstract void updatePlayPauseIcon();

    // Repeat modes: 3 shuffle, 1 single, 2 list
    public void updateRepeatIcon() {
        // Reads the mode afresh into a local that shadows the field, leaving the cached repeatMode
        // unchanged. Any mode other than the three named ones shows the navigation icon.
        if (repeatButton != null && getActivity() != null) {
            int repeatMode = MusicPlayer.getRepeatMode();
            if (repeatMode == MusicService.REPEAT_SHUFFLE) {
                repeatButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
            } else if (repeatMode == MusicService.REPEAT_SINGLE) {
                repeatButton.setIcon(MaterialDrawableBuilder.IconValue.SINGLE_CIRCULATION);
            } else if (repeatMode == MusicService.REPEAT_LIST) {
                repeatButton.setIcon(MaterialDrawableBuilder.IconValue.LIST_CIRCULATION);
            } else {
                repeatButton.setIcon(MaterialDrawableBuilder.IconValue.NAVIGATION);
            }
        }
    }


    /**
     * Syncs the pager unless a play/pause click asked to skip it, then redraws the icon, texts,
     * seek bar range, favorite and repeat icons.
     */
    public void refreshUi() {
        if (!skipPageSync && albumPager != null) {
            syncPager();
        }
        skipPageSync = false;
        if (playPauseButton != null) {
            updatePlayPauseIcon();
        }
        titleText.setText(MusicPlayer.getTrackName());
        artistText.setText(MusicPlayer.getArtistName());
        if (durationText != null && getActivity() != null) {
            durationText.setText(MusicUtils.formatDuration(getActivity(), MusicPlayer.getDuration() / 1000));
        }

        // The duration in ms becomes the seek bar max, so progress and seek values are also in ms.
        // progressUpdater is removed before it is posted 10 ms later, so repeated refreshes keep
        // only one update loop running.
        progressBar.setMax((int) MusicPlayer.getDuration());
        progressBar.removeCallbacks(progressUpdater);
        progressBar.postDelayed(progressUpdater, 10);
        updateFavoriteButton();
        updateRepeatIcon();
    }

    private final View.OnClickListener moreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(
                    getContext(), v);
            // Without a current track (a negative id) the click does nothing and no menu is shown.
            if (MusicPlayer.getCurrentAudioId() >= 0) {
                // The song is looked up once, when the menu opens, and every item action below
                // uses this object.
                final Song song = MediaLibrary.findSongById(MusicPlayer.getCurrentAudioId());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        DialogFragment dialog = null;
                        String tag = "";
                        switch (item.getItemId()) {
                            case R.id.popup_song_delete:
                                long[] list = new long[1];
                                list[0] = song.id;
                                MusicUtils.confirmDeleteSongs(getActivity(), song.title, list, null);
                                break;
                            case R.id.popup_song_addto_playlist:
                                dialog = AddToPlaylistDialog.forSong(song);
                                tag = "ADD_PLAYLIST";
                                break;
                            case R.id.popup_song_share:
                                MusicUtils.shareSong(getActivity(), song.id);
                                break;
                            case R.id.popup_song_set_ringtone:
                                MusicUtils.setAsRingtone(getActivity(), song.id);
                                break;
                            case R.id.popup_song_sleep_timer:
                                dialog = SleepTimerDialog.newInstance();
                                tag = "SLEEP_TIMER";
                                break;
                            case R.id.popup_song_equalizer:
                                Navigator.startActivity(getActivity(), EqualizerActivity.class);
                                break;
                            case R.id.popup_song_tag:
                                dialog = EditTagDialog.newInstance(song, new EditTagDialog.OnTagEditedListener() {
                                    @Override
                                    public void onTagEdited(String title, String artist, String albumArt) {
                                        MusicPlayer.refreshSong(song.id);

                                        // refreshUi changes views, so it is posted to the main
                                        // activity's uiHandler rather than run inside the
                                        // callback.
                                        MainActivity.getInstance().uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshUi();
                                            }
                                        });
                                    }
                                });
                                tag = "EDIT_TAG";
                                break;
                        }
                        if (dialog != null) {
                            // Only the playlist, sleep-timer and tag items set a dialog. The other
                            // items act directly and leave it null.
                            dialog.show(getActivity().getSupportFragmentManager(), tag);
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.popup_nowplaying);
                popup.show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Cases that return early (closing the overlay, repeat and unknown ids) log no analytics
        // event. The others break to trackEvent with their label.
        String eventLabel = "";
        switch (v.getId()) {
            case R.id.btn_play_queue:
                MainActivity.getInstance().toggleQueue();
                eventLabel = "Queue";
                break;

            case R.id.btn_equalizer:
                Navigator.startActivity(getActivity(), EqualizerActivity.class);
                eventLabel = "Equalizer";
                break;

            case R.id.btn_volumn:
                volumeLayout.setVisibility(View.VISIBLE);
                // Shows the overlay at once, cancels any running fade-out and fades in, then
                // rebuilds the volume bar from the service.
                if (showVolumeAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    hideVolumeAnimator.cancel();
                    showVolumeAnimator.start();
                }
                setupVolume();
                eventLabel = "Volume";
                break;

            case R.id.volumn_layout:
                if (hideVolumeAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    showVolumeAnimator.cancel();
                    hideVolumeAnimator.start();
                } else {
                    volumeLayout.setVisibility(View.INVISIBLE);
                }
                // Closing the overlay stops live volume updates, and setupVolume adds the listener
                // again on the next open.
                MusicPlayerApp.getInstance().volumeReceiver.removeListener(this);
                return;

            case R.id.btn_favorite:
                long id = MusicPlayer.getCurrentAudioId();
                // Toggles the current track's favorite row and redraws the heart. With no current
                // track nothing changes, though the Like event is still logged.
                if (id >= 0) {
                    FavoriteSong fs = DoodleSQliteManager.getInstance().queryFavoriteSong(id);
                    if (fs == null) {
                        DoodleSQliteManager.getInstance().insertFavoriteSong(getContext(), MediaLibrary.findSongById(MusicPlayer.getCurrentAudioId()));
                    } else {
                        DoodleSQliteManager.getInstance().deleteFavoriteSong(getContext(), MediaLibrary.findSongById(id), fs);
                    }
                    updateFavoriteButton();
                }
                eventLabel = "Like";
                break;

            case R.id.btn_repeat:
                // The player advances the repeat mode and the icon is redrawn right after.
                // updatePlayMode is not called here, so the cached repeatMode and the pager's
                // queue stay as they were.
                MusicPlayer.cycleRepeatMode(MusicPlayerApp.appContext);
                updateRepeatIcon();
                return;
            default:
                return;
        }
        Analytics.trackEvent("Playing_Page", eventLabel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has added the page listener, so the first syncPager here
        // already has albumPager bound.
        setupButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The accent color and handler are set up before any view exists. The subclasses' icon
        // tint and delayed play/pause toggle depend on them.
        colorKey = AppInfo.getAppTag();
        accentColor = com.afollestad.appthemeengine.Config.accentColor(getActivity(), colorKey);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the theme engine's styling for the app tag, then listens to pager page changes,
        // which onDestroyView removes again.
        com.afollestad.appthemeengine.ATE.apply(this, AppInfo.getAppTag());
        albumPager.addOnPageChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the listener registrations made in onViewCreated, onCreateView and
        // setupVolume.
        albumPager.removeOnPageChangeListener(this);

        ((MainActivity2) getActivity())
                .removeListener(this);
        // The volume overlay may still be open, with its listener added in setupVolume.
        MusicPlayerApp.getInstance().volumeReceiver.removeListener(this);
    }


}
