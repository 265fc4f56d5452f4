/*
 * Shows a dialog that sets or cancels the player's sleep timer. When the dialog is built, it reads
 * the remaining time from MusicPlayer, clamps it to two hours and rounds it up to whole minutes to
 * preset the circular seek bar; moving the bar changes the minutes that Set sends. While a timer
 * is running, a worker thread polls the remaining seconds about once a second and posts messages
 * to the handler, which updates the countdown label or, at zero, hides it. The volatile
 * timerStopped flag, set by either button, by dismissal or by the worker itself, ends that
 * polling.
 */
package com.elremex.musicplayer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.widgets.CircularSeekBar;
import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class SleepTimerDialog extends LoggingDialogFragment {
    /**
     * 剩余时间 秒
     */
    int remainingSeconds;
    /**
     * 时间设置 分钟
     */
    int minutes;

    /**
     * Receives messages from the worker thread so that view changes run on the handler's thread:
     * what 0 redraws the countdown from remainingSeconds, and what 1 means the timer reached zero.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Both button callbacks set dialog to null, so a message that arrives after a
                    // click leaves the views alone.
                    if (dialog != null) {
                        remainingText.setText("Current Timer(" + formatTime(remainingSeconds) + ")");
                    }
                    break;
                case 1:
                    if (dialog != null) {
                        remainingText.setVisibility(View.GONE);
                        // The timer has ended, so the Stop action is cleared because nothing is
                        // left to cancel.
                        dialog.setActionButton(DialogAction.NEGATIVE, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Written by UI callbacks and read by the worker loop; volatile makes the worker see the
     * change. It starts true, so no polling happens unless a timer is active.
     */
    volatile boolean timerStopped = true;
    /**
     * 剩余时间文字显示控件
     */
    TextView remainingText = null;

    /**
     * 将秒转为mm:ss格式
     *
     * @return mm:ss
     */
    private String formatTime(int seconds) {
        // For example, 125 seconds gives "02:05"; minutes are not wrapped, so 7200 gives "120:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * create a new instance of the dialog
     */
    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .title(R.string.sleep_timer)
                .customView(R.layout.layout_sleep_timer, false)
                .positiveText(R.string.set)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Converts the chosen minutes to seconds, for example 15 to 900. Clearing
                        // dialog and setting timerStopped ends the worker and keeps the handler
                        // off the closed views.
                        MusicPlayer.setSleepTimer(minutes * 60);
                        SleepTimerDialog.this.dialog = null;
                        timerStopped = true;
                        Toast.makeText(getContext(), getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT).show();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MusicPlayer.cancelSleepTimer();
                        SleepTimerDialog.this.dialog = null;
                        timerStopped = true;
                        Toast.makeText(SleepTimerDialog.this.getContext(), R.string.sleep_timer_cancel, Toast.LENGTH_SHORT).show();
                    }
                });
        Thread timeThread = null;
        // Negative values become 0 and anything above 7200 seconds (two hours) is capped, so the
        // seek bar gets a value from 0 to 120.
        remainingSeconds = MusicPlayer.getSleepTimerRemaining();
        if (remainingSeconds < 0)
            remainingSeconds = 0;
        if (remainingSeconds > 7200)
            remainingSeconds = 7200;
        // Rounds up so that a partial minute still shows, for example 61 seconds gives 1.0167,
        // which becomes 2, while 0 stays 0.
        minutes = (int) Math.ceil(remainingSeconds / 60.0f);
        // The Stop button and the polling thread are added only when a timer is already counting
        // down.
        if (remainingSeconds > 0) {
            builder.negativeText(R.string.dialog_timer_stop);
            timerStopped = false;
            timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends when either button callback or onDismiss sets timerStopped,
                    // or when the remaining time reaches zero.
                    while (!timerStopped) {
                        Log.d("ContentValues", "run: " + System.currentTimeMillis());
                        int currentTime = MusicPlayer.getSleepTimerRemaining();
                        if (currentTime > 0) {
                            // Posts a redraw only when the value has changed, so unchanged polls
                            // cost no UI work.
                            if (currentTime != remainingSeconds) {
                                remainingSeconds = currentTime;
                                handler.sendEmptyMessage(0);
                            }
                            try {
                                // An interrupt only logs the trace and the loop keeps polling
                                // until timerStopped is set.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Reaching zero stops the loop on its own and tells the handler to
                            // hide the countdown.
                            timerStopped = true;
                            handler.sendEmptyMessage(1);
                            break;
                        }
                    }
                }
            });
        }
        // The dialog has to be built before its custom view can be searched for the timer widgets.
        dialog = builder.build();
        final View view = dialog.getCustomView();
        ATE.apply(view, AppInfo.getAppTag());
        final TextView timeText = view.findViewById(R.id.timer_time);
        remainingText = view.findViewById(R.id.timer_remain);
        CircularSeekBar bar = view.findViewById(R.id.timer_seekbar);
        // The bar's progress is kept in minutes, the same unit used by the label and by Set.
        bar.setProgress(minutes);
        timeText.setText(minutes + " min");
        bar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                Log.d("ContentValues", "onProgressChanged: " + progress);

                // Keeps minutes current, so Set always uses the last position of the bar.
                minutes = progress;
                timeText.setText(minutes + " min");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        // The first poll posts only when the value differs from remainingSeconds, so this message
        // shows the label right away. The thread starts after remainingText has been assigned,
        // because the handler uses it.
        if (timeThread != null) {
            handler.sendEmptyMessage(0);
            timeThread.start();
        }
        return dialog;
    }

    /**
     * Back or a touch outside closes the dialog without a button, so the worker is stopped here.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        timerStopped = true;
    }

    @Override
    public void onStart() {
        MusicUtils.onDialogStart(getContext());
        super.onStart();
    }
}
