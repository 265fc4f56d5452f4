/*
 * Renames one playlist after checking the new name against a list of existing playlists. The id,
 * current name and list are put into the arguments and read back in onCreateDialog, so after
 * recreation the values come from there. For a valid name it calls PlaylistLoader.renamePlaylist
 * and asks a PlaylistListFragment parent to reload.
 */
package com.elremex.musicplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.PlaylistListFragment;
import com.elremex.musicplayer.media.PlaylistLoader;
import com.elremex.musicplayer.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 重命名歌单对话框类
 *
 */
public class RenamePlaylistDialog extends DialogFragment {
    long playlistId;
    String name;
    List<Playlist> playlists;

    public static RenamePlaylistDialog newInstance(long id, String name, List<Playlist> playlists) {
        RenamePlaylistDialog dialog = new RenamePlaylistDialog();
        dialog.playlistId = id;
        dialog.name = name;
        dialog.playlists = playlists;
        // Kept in the arguments too, so a dialog recreated by the system still has its playlist.
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("name", name);
        // Copied into an ArrayList so it can be stored as a Serializable, whatever List type was
        // passed in.
        args.putSerializable("songs", new ArrayList<>(playlists));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        playlistId = getArguments().getLong("id");
        name = getArguments().getString("name");
        playlists = (List<Playlist>) getArguments().getSerializable("songs");
        com.afollestad.materialdialogs.MaterialDialog.Builder db = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        db.title(getString(R.string.rename_playlist));
        db.positiveText(getString(R.string.ok));
        db.negativeText(getString(R.string.cancel));
        // Text keyboard that capitalizes each word.
        db.inputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);

        // The input is prefilled with the current name.
        db.input("Enter playlist name", name, false, new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
            @Override
            public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                String name = input.toString().trim();
                // An empty trimmed name shows a toast. An unchanged name returns with no toast and
                // no write.
                if (!name.equals("")) {
                    if (name.equals(RenamePlaylistDialog.this.name))
                        return;

                    // The comparison is exact and case-sensitive, so renaming to "rock" is allowed
                    // when "Rock" exists. The playlist's own entry cannot match here, because an
                    // unchanged name already returned above.
                    for (int i = 0; i < playlists.size(); i++) {
                        if (playlists.get(i).name.equals(name)) {
                            Toast.makeText(getActivity(), "The name already exists", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    PlaylistLoader.renamePlaylist(getActivity(), playlistId, name);
                    Toast.makeText(getActivity(), getString(R.string.rename_playlist), Toast.LENGTH_SHORT).show();

                    if (getParentFragment() instanceof PlaylistListFragment) {
                        ((PlaylistListFragment) getParentFragment()).reloadPlaylists();
                    }
                } else {
                    Toast.makeText(getActivity(), "The name can not be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return db.build();
    }
}
