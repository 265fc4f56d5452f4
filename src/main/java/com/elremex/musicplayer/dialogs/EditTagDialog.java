/*
 * Edits a song's title, album and artist in three text fields and writes the changed values
 * through SongLoader.writeTags. The OK button and the keyboard Done action on the artist field
 * both go through saveTags. saveTags rejects blank fields with a toast and keeps the dialog open;
 * only a true result dismisses it. When the write's completion runnable runs,
 * MediaLibrary.onScanFinished is called and the listener receives the edited values.
 */
package com.elremex.musicplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.media.SongLoader;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.AppInfo;

public class EditTagDialog extends DialogFragment {
    private Song song;
    /**
     * Held only in this field and not in the arguments, so it is checked for null before use.
     */
    private OnTagEditedListener listener;
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Done is handled. Returning true consumes the action even when saving failed,
            // which leaves the dialog open with the toast shown.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if (saveTags((com.afollestad.materialdialogs.MaterialDialog) getDialog())){
                    InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden only after a successful save, just before dismissing.
                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    dismiss();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Needed because autoDismiss is off: the dialog closes only when saveTags accepts the input.
     */
    private com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback saveCallback = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
            if (saveTags(materialDialog))
                dismiss();
        }
    };

    public static EditTagDialog newInstance(Song song, OnTagEditedListener listener) {
        EditTagDialog dialog = new EditTagDialog();
        dialog.listener = listener;
        dialog.setSong(song);
        // Kept in the arguments too, so a dialog recreated by the system still has its song.
        Bundle args = new Bundle();
        args.putSerializable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * Returns false without writing when any field is blank after trimming. Otherwise it returns
     * true right after handing the values to writeTags.
     */
    public boolean saveTags(com.afollestad.materialdialogs.MaterialDialog dialog) {
        View view = dialog.getCustomView();
        final EditText inputTitle = (EditText) view.findViewById(R.id.input1);
        final EditText inputAlbum = (EditText) view.findViewById(R.id.input2);
        final EditText inputArtist = (EditText) view.findViewById(R.id.input3);
        String title = inputTitle.getText().toString();
        String album = inputAlbum.getText().toString();
        String artist = inputArtist.getText().toString();
        // The trimmed values are only used for this check. The untrimmed text is what gets
        // compared and written, so " Foo " is saved with its spaces.
        if (title.trim().isEmpty() || album.trim().isEmpty() || artist.trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.edit_tag_empty_not_allow, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Unchanged fields become null so that only edits are passed on. For example, changing
        // only the title from "A" to "B" calls writeTags(path, "B", null, null).
        if (title.equals(song.title))
            title = null;
        if (album.equals(song.album))
            album = null;
        if (artist.equals(song.artist))
            artist = null;

        // Final copies are needed for the anonymous runnable, because title, album and artist were
        // reassigned above.
        final String editedTitle = title;
        final String editedAlbum = album;
        final String editedArtist = artist;
        SongLoader.writeTags(song.path, title, album, artist, new Runnable() {
            @Override
            public void run() {
                // The listener gets null for every field that was left unchanged.
                MediaLibrary.onScanFinished();
                if (listener != null)
                    listener.onTagEdited(editedTitle, editedAlbum, editedArtist);
            }
        });

        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.afollestad.materialdialogs.MaterialDialog.Builder db = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        db.title(R.string.edit_tag);
        db.customView(R.layout.md_custom_edittag, false);
        db.positiveText(R.string.ok);
        db.onPositive(saveCallback);
        db.negativeText(R.string.cancel);
        db.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                dismiss();
            }
        });
        // Keeps the OK button from closing the dialog by itself, so invalid input can be
        // corrected.
        db.autoDismiss(false);
        final com.afollestad.materialdialogs.MaterialDialog dialog = db.build();
        View view = dialog.getCustomView();
        com.afollestad.appthemeengine.ATE.apply(view, AppInfo.getAppTag());

        // These are the field labels, separate from the input1..3 edit fields.
        TextView inputTitle = (TextView) view.findViewById(R.id.md_content1);
        TextView inputAlbum = (TextView) view.findViewById(R.id.md_content2);
        TextView inputArtist = (TextView) view.findViewById(R.id.md_content3);
        inputTitle.setText(R.string.edit_tag_title);
        inputAlbum.setText(R.string.edit_tag_album);
        inputArtist.setText(R.string.edit_tag_artist);

        final EditText titleEdit = (EditText) view.findViewById(R.id.input1);
        final EditText albumEdit = (EditText) view.findViewById(R.id.input2);
        final EditText artistEdit = (EditText) view.findViewById(R.id.input3);
        // The song is read back from the arguments so it survives recreation; this replaces
        // whatever setSong stored.
        song = (Song) getArguments().getSerializable("song");
        titleEdit.setText(song.title);
        // Puts the cursor at the end of each prefilled value.
        titleEdit.setSelection(titleEdit.getText().toString().length());
        albumEdit.setText(song.album);
        albumEdit.setSelection(albumEdit.getText().toString().length());
        artistEdit.setText(song.artist);
        artistEdit.setSelection(artistEdit.getText().toString().length());
        titleEdit.requestFocus();
        // Posted to the view's message queue, so the keyboard request runs after the rest of this
        // dialog setup.
        titleEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Only the artist field saves on Done.
        artistEdit.setOnEditorActionListener(editorActionListener);

        return dialog;
    }

    public interface OnTagEditedListener {
        void onTagEdited(String title, String album, String artist);
    }
}
