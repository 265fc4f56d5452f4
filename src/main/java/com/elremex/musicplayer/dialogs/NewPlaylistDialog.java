/*
 * Asks for a playlist name, creates the playlist through MusicPlayer and, if a song was given,
 * adds that song to it. After a successful create it refreshes the fragment that opened it: a
 * PlaylistListFragment reloads, and an AddToPlaylistDialog refreshes its list. The song is held
 * only in a field and is not stored in the arguments.
 */
package com.elremex.musicplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.PlaylistListFragment;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.models.Song;

public class NewPlaylistDialog extends DialogFragment {
    private Song song;

    public static NewPlaylistDialog forSong(Song song) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        dialog.song = song;
        return dialog;
    }

    public static NewPlaylistDialog create() {
        // A null song means the dialog only creates the playlist and shows a toast.
        return forSong(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.afollestad.materialdialogs.MaterialDialog.Builder db = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        db.title(getString(R.string.new_playlist));
        db.positiveText("Create");
        db.negativeText("Cancel");

        // The false flag only blocks completely empty input. Whitespace is allowed through and
        // trimmed afterwards.
        db.input("Enter playlist name", "", false, new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
            @Override
            public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence boxValue) {
                String name = boxValue.toString().trim();
                long id = MusicPlayer.createPlaylist(getActivity(), name);
                // A result of -1 is treated as a failed create; any other value is used as the new
                // playlist's id.
                if (id != -1) {
                    if (song != null) {
                        MusicPlayer.addToPlaylist(getActivity(), new long[]{song.id}, id, name);
                    } else
                        Toast.makeText(getActivity(), "Created playlist", Toast.LENGTH_SHORT).show();

                    // Only these two parent types are refreshed; with any other parent, nothing is
                    // reloaded.
                    if (getParentFragment() instanceof PlaylistListFragment) {
                        ((PlaylistListFragment) getParentFragment()).reloadPlaylists();
                    } else if (getParentFragment() instanceof AddToPlaylistDialog) {
                        ((AddToPlaylistDialog) getParentFragment()).refresh();
                        MediaLibrary.playlistsDirty = true;
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable to create playlist", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return db.build();
    }
}
