/*
 * Base dialog fragment that logs its creation and dismissal at error level. It holds the
 * MaterialDialog that a subclass builds; AddToPlaylistDialog, for example, assigns it in
 * onCreateDialog.
 */
package com.elremex.musicplayer.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

public class LoggingDialogFragment extends DialogFragment {
    private static final String TAG = LoggingDialogFragment.class.getSimpleName();
    protected com.afollestad.materialdialogs.MaterialDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e(TAG, "onDismiss: ");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
