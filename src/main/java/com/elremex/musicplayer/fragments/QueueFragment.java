/*
 * Shows the play queue as a panel that slides up over a dimmed fade view, with shuffle, clear and
 * drag-to-reorder. A static instance, set by createInstance, lets other code reach the fragment.
 * onCreateView builds the views and the 300 ms animators, then starts QueueLoadTask, which
 * attaches an empty PlayingQueueAdapter together with a ReorderTouchHelper. show fills that
 * adapter from SongQuery and animates the panel in. hide animates it out and sets the root to GONE
 * when the slide ends. While its view exists, the fragment is registered with MainActivity2 as a
 * playback listener.
 */
package com.elremex.musicplayer.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.adapters.PlayingQueueAdapter;
import com.elremex.musicplayer.listeners.PlaybackCallbacks;
import com.elremex.musicplayer.media.SongQuery;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.TaskExecutor;
import com.elremex.musicplayer.widgets.InsetDividerDecoration;
import com.elremex.musicplayer.widgets.ReorderTouchHelper;

import com.afollestad.appthemeengine.ATE;

import java.util.ArrayList;

public class QueueFragment extends Fragment implements
        PlaybackCallbacks,
        View.OnClickListener {
    
    /**
     * Set only by createInstance and not by the constructor, so a fragment the system recreates on
     * its own is not the one getInstance returns.
     */
    private static QueueFragment instance = null;
    
    private RecyclerView recyclerView;

    private PlayingQueueAdapter queueAdapter;

    private View queueView;
    private View fadeView;

    private View rootView;

    private TextView nowPlayingTitle;

    /**
     * Created only on Honeycomb and later; show and hide start them only under the same version
     * check.
     */
    ObjectAnimator slideInAnimator;
    ObjectAnimator fadeInAnimator;

    ObjectAnimator slideOutAnimator;
    ObjectAnimator fadeOutAnimator;

    /**
     * Changed at the start of show and hide, not when their animations end, so isShown already
     * reports the target state while the panel is still sliding.
     */
    private boolean visible = false;

    public static QueueFragment getInstance() {
        return instance;
    }
    public static boolean hasInstance() {
        return instance != null;
    }
    public static QueueFragment createInstance() {
        instance = new QueueFragment();
        return instance;
    }
    public QueueFragment() {
    }
    @Override
    public void onPlayStarted() {
    }
    @Override
    public void onPlayPaused() {
        // Redraws the rows so the play state refreshes, then updates the position text.
        if (queueAdapter != null)
            queueAdapter.notifyDataSetChanged();
        updateNowPlayingText();
    }
    @Override
    public void onTrackChanged() {
    }
    @Override
    public void onStopped() {
    }
    @Override
    public void onQueueUpdated() {
    }

    /**
     * On newer platforms the root stays visible until slideOutAnimator ends and its listener sets
     * it to GONE; older platforms hide it at once. Making fadeView unclickable stops taps on the
     * dim area from calling hide again.
     */
    public void hide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            slideOutAnimator.start();
            fadeOutAnimator.start();
        }
        else {
            rootView.setVisibility(View.GONE);
        }
        fadeView.setClickable(false);
        visible = false;
    }
    public boolean isShown() {
        return visible;
    }
    public void loadQueue() {
        TaskExecutor.execute(new QueueLoadTask(), new String[0]);
    }

    /**
     * Besides the adapter from the load task, this needs the fragment's view, because getView is
     * null before onCreateView has returned.
     */
    public void show() {
        queueAdapter.setSongs(SongQuery.loadSongs(getActivity()));

        // Scrolls so the current queue position is on screen each time the panel opens.
        recyclerView.getLayoutManager().scrollToPosition(MusicPlayer.getQueuePosition(false));
        getView().setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            slideInAnimator.start();
            fadeInAnimator.start();
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        fadeView.setClickable(true);
        updateNowPlayingText();
        visible = true;

        ATE.apply(recyclerView, AppInfo.getAppTag());
    }
    /**
     * The queue position is zero based, so 1 is added. For example, position 4 in a queue of 10
     * passes 5 and 10 to the queue_position format, which is appended to the now_playing text.
     */
    public void updateNowPlayingText() {
        nowPlayingTitle.setText(
                getString(R.string.now_playing)
                    + String.format(getString(R.string.queue_position),
                    (1 + MusicPlayer.getQueuePosition(false)),
                    MusicPlayer.getQueueSize()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shuffle:
                MusicPlayer.shuffleQueue();
                // The list is read again in the new order, as show reads it.
                queueAdapter.setSongs(SongQuery.loadSongs(getActivity()));
                updateNowPlayingText();
                recyclerView.getLayoutManager().scrollToPosition(
                        MusicPlayer.getQueuePosition(false));
                break;
            // Clears the player's queue and the shown list, sends message 2 to the MainActivity
            // handler, closes the panel and confirms with a toast.
            case R.id.btn_clear:
                MusicPlayer.clearQueue();
                queueAdapter.clear();
                MainActivity.getInstance().getMessageHandler().sendEmptyMessage(2);
                hide();
                Toast.makeText(getContext(), R.string.clear_queue, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {
        rootView = inf.inflate(R.layout.fragment_queue, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, changes such as the full refresh after each move redraw without
        // animation.
        recyclerView.setItemAnimator(null);
        fadeView = rootView.findViewById(R.id.fade_view);
        queueView = rootView.findViewById(R.id.queue_view);

        nowPlayingTitle = (TextView) rootView.findViewById(R.id.nowplayingtitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Slides queueView from 320 dp down to a y of 0 while the fade view goes from
            // transparent to opaque, each in 300 ms.
            slideInAnimator = ObjectAnimator.ofFloat(queueView, "y", MusicUtils.dpToPx(getActivity(), 320f), 0f).setDuration(300);
            fadeInAnimator = ObjectAnimator.ofFloat(fadeView, "alpha", 0f, 1f).setDuration(300);

            // The reverse slide; its end listener hides the whole root, so the panel disappears
            // only once the 300 ms slide finishes.
            slideOutAnimator = ObjectAnimator.ofFloat(queueView, "y", 0f, MusicUtils.dpToPx(getActivity(), 320f)).setDuration(300);
            slideOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rootView.setVisibility(View.GONE);
                }
            });
            fadeOutAnimator = ObjectAnimator.ofFloat(fadeView, "alpha", 1f, 0f).setDuration(300);
        }
        ((MainActivity2) getActivity()).addListener(this);

        fadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Starts hidden, with fadeView ignoring taps, until show runs.
        rootView.setVisibility(View.GONE);
        fadeView.setClickable(false);
        rootView.findViewById(R.id.btn_shuffle).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        // The adapter is created asynchronously. show depends on this task having finished.
        loadQueue();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity2) getActivity()).removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Themes the recycler again one second after the view is created.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ATE.apply(recyclerView, AppInfo.getAppTag());
            }
        }, 1000);
    }

    /**
     * The adapter is built in the background step; the list wiring runs in onPostExecute on the
     * main thread.
     */
    private class QueueLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            // Starts empty. show fills it from SongQuery.
            queueAdapter = new PlayingQueueAdapter(getActivity(), QueueFragment.this, new ArrayList<Song>());
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            // A fragment detached during the load, as on a rotation, has no context for the list.
            if (getContext() == null) {
                return;
            }
            // Each finished load adds another divider and touch helper to the same recycler.
            recyclerView.setAdapter(queueAdapter);

            // Rows are dragged by the view with id reorder; the helper is added to the recycler as
            // a decoration, a touch listener and a scroll listener.
            ReorderTouchHelper touchHelper = new ReorderTouchHelper();
            touchHelper.setHandleViewId(R.id.reorder);

            touchHelper.setOnItemMovedListener(new ReorderTouchHelper.OnItemMovedListener() {

                // Moves the song in the adapter by removing it and inserting it again, then
                // applies the same from and to positions to the player's queue. For example,
                // dragging position 2 to 5 takes the song out at 2, which shifts later rows up by
                // one, and inserts it at 5.
                @Override
                public void onItemMoved(int fromPosition, int toPosition) {
                    Log.e("queue", "onItemMoved " + fromPosition + " to " + toPosition);
                    Song song = queueAdapter.getSong(fromPosition);
                    queueAdapter.removeSong(fromPosition);
                    queueAdapter.insertSong(toPosition, song);
                    queueAdapter.notifyDataSetChanged();
                    MusicPlayer.moveQueueItem(fromPosition, toPosition);
                }
            });
            recyclerView.addItemDecoration(new InsetDividerDecoration(getContext(), 1, MusicUtils.dpToPx(getContext(), 48f)));
            recyclerView.addItemDecoration(touchHelper);
            recyclerView.addOnItemTouchListener(touchHelper);
            recyclerView.addOnScrollListener(touchHelper.getScrollListener());

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ATE.apply(recyclerView, AppInfo.getAppTag());
                }
            }, 1000);
        }
    }

}
