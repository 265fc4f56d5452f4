/*
 * Groups songs by their parent directory and shows one row per folder, with an optional native ad
 * row placed among them. setFolders rebuilds both the path-to-songs map and the row list.
 * insertAdIfNeeded may then add the marker string NATIVE_STRING to the rows and record its index
 * in adPosition, which getItemViewType uses to pick the ad layout. Folder order follows the
 * HashSet used for grouping, so it is not sorted. A row tap opens that folder's songs, and each
 * row's popup menu plays, queues, adds to a playlist or deletes them.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dialogs.AddToPlaylistDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.Navigator;
import com.elremex.musicplayer.prefs.PooledAd;
import com.elremex.musicplayer.widgets.SectionedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class FolderListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionedAdapter, AdPool.OnAdLoadedListener {

    private Activity activity;

    private PooledAd adManager;
    private List<String> folderPaths;
    /**
     * Maps each parent path to its songs, kept in the order they appeared in the input list.
     */
    private Map<String, List<Song>> songsByFolder;
    /**
     * Index of the ad row in folderPaths, or -1 when no ad row is shown.
     */
    private int adPosition = -1;
    /**
     * Guards insertAdIfNeeded so only one ad marker is added between the resets done by setFolders
     * and rebuildItems.
     */
    boolean adInserted = false;
    private int listWidth;

    public class FolderViewHolder extends BaseViewHolder {
        protected TextView titleView;
        protected MaterialIconView iconView;
        private ImageView menuButton;
        private List<Song> folderSongs;

        public FolderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.folder_title);
            iconView = v.findViewById(R.id.album_art);
            menuButton = v.findViewById(R.id.popup_menu);
            v.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // The ad row never reaches this holder, because its position gets view type 0.
            String path = folderPaths.get(position);

            iconView.setColor(com.afollestad.appthemeengine.Config.accentColor(activity, AppInfo.getAppTag()));
            titleView.setText(folderName(path));
            // Folder songs and the menu listener are refreshed on every bind, since the holder is
            // reused for other folders.
            setSongs(songsByFolder.get(path));
            setupPopupMenu(this, position);
        }

        public void setSongs(List<Song> songs) {
            folderSongs = songs;
        }

        @Override
        public void onClick(View v) {
            // The displayed folder name becomes the title of the song list screen.
            Navigator.navigateToSongList(activity, titleView.getText().toString(), folderSongs);
        }
    }

    public FolderListAdapter(Activity activity, List<Song> list) {
        this.activity = activity;

        folderPaths = new ArrayList<String>();
        songsByFolder = new HashMap<>();

        setFolders(list);
    }

    /**
     * Cuts at the last separator, so '/sdcard/Music/a.mp3' gives '/sdcard/Music'. '/a.mp3'
     * (separator at index 0) and 'a.mp3' (no separator) both give the root '/'.
     */
    private String parentPath(String path) {
        int at = path.lastIndexOf(File.separator);
        if (at > 0) {
            return path.substring(0, at);
        }
        return File.separator;
    }

    /**
     * Takes the last path segment, so '/sdcard/Music' gives 'Music'. Splitting '/' leaves no
     * segments, so it falls back to the separator itself.
     */
    private String folderName(String path) {
        String[] parts = path.split(File.separator);
        if (parts.length > 0) {
            return parts[parts.length - 1];
        }
        return File.separator;
    }

    @Override
    public String getSectionName(int position) {
        String section;
        // The first letter of the folder name is the section, so the ad marker shows as 'N'. Any
        // failure, such as a position past the end or an empty name, yields an empty section.
        if (folderPaths.size() > 0 && position >=0) {
            try {
                String path = folderPaths.get(position);
                section = String.valueOf(folderName(path).charAt(0));
            } catch(Exception e) {
                section = "";
            }

            return section;
        }
        return "";
    }

    public void onPositionSelected(int position) {

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setFolders(List<Song> list) {
        // group
        songsByFolder.clear();
        // The distinct parent paths collected here become the rows, one per folder however many
        // songs it holds.
        Set<String> paths = new HashSet<>();

        for (int i = 0; i < list.size(); i++) {
            Song song = list.get(i);
            String path = parentPath(song.path);
            List<Song> songs = songsByFolder.get(path);
            if (songs == null) {
                songs = new ArrayList<>();
                songsByFolder.put(path, songs);
            }
            songs.add(song);
            paths.add(path);
        }

        // Replacing the rows also drops any old ad marker, so adInserted is reset and placement
        // runs again. No change notification is sent here.
        folderPaths.clear();
        folderPaths.addAll(paths);

        adInserted = false;
        insertAdIfNeeded();
    }

    /**
     * Drops the ad marker and places it again, so an ad that became ready gets its row.
     */
    public void rebuildItems() {
        folderPaths.remove("NATIVE_STRING");
        adInserted = false;
        insertAdIfNeeded();
    }

    public void setListWidth(int width) {
        listWidth = width;
    }

    private void setupPopupMenu(FolderViewHolder holder, final int position) {
        // The folder's songs and the position are captured when the row is bound, so the menu acts
        // on the folder shown at that time.
        final List<Song> folderSongs = holder.folderSongs;

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_list_addto_playlist:
                                // Each song action turns the folder's songs into an id array, and
                                // does nothing when the folder has no song list.
                                if (folderSongs != null) {
                                    AddToPlaylistDialog dialog = AddToPlaylistDialog.forSongs(
                                            MusicUtils.toIdArray(folderSongs));
                                    dialog.setCallback(new AddToPlaylistDialog.Callback() {
                                        @Override
                                        public void onPlaylistAdded() {
                                            // The whole list is redrawn after songs are added to a
                                            // playlist.
                                            FolderListAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                    // The activity must be an AppCompatActivity for this cast to
                                    // supply a fragment manager.
                                    dialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                                }
                                break;
                            case R.id.popup_list_addto_queue:
                                if (folderSongs != null) {
                                    long[] list = MusicUtils.toIdArray(folderSongs);
                                    MusicPlayer.addToQueue(activity, list, -1, MusicUtils.GroupType.NA);
                                }
                                break;
                            case R.id.popup_list_play_next:
                                if (folderSongs != null) {
                                    long[] list = MusicUtils.toIdArray(folderSongs);
                                    MusicPlayer.playNext(activity, list, -1, MusicUtils.GroupType.NA);
                                }
                                break;
                            case R.id.popup_list_play:
                                if (folderSongs != null) {
                                    long[] list = MusicUtils.toIdArray(folderSongs);
                                    MusicPlayer.playAll(activity, list, -1, -1, MusicUtils.GroupType.NA, false);
                                }
                                break;
                            case R.id.popup_list_shuffle_all:
                                if (folderSongs != null) {
                                    long[] list = MusicUtils.toIdArray(folderSongs);
                                    MusicPlayer.playAll(activity, list, -1, -1, MusicUtils.GroupType.NA, true);
                                }
                                break;
                            case R.id.popup_list_share:
                                MusicUtils.shareApp(activity);
                                break;
                            case R.id.popup_list_delete:
                                // The path read at the captured position is used only for the
                                // confirmation text; deletion uses the captured song list.
                                String path = folderPaths.get(position);
                                com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
                                builder.title("Delete folder?");
                                builder.content("Are you sure you want to delete folder " + folderName(path) + " ?");
                                builder.positiveText("Delete");
                                builder.negativeText("Cancel");
                                builder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                                        // Deletes the folder's songs by id, then calls
                                        // MediaLibrary.onScanFinished.
                                        long[] ids = MusicUtils.toIdArray(folderSongs);
                                        MusicUtils.deleteSongs(activity, ids);
                                        MediaLibrary.onScanFinished();
                                    }
                                });
                                builder.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;
                        }
                        // Returning false for every item, handled or not, reports the click as not
                        // consumed.
                        return false;
                    }
                });
                popup.inflate(R.menu.popup_list);
                // The shared list menu is trimmed for folders: clear and rename are hidden and
                // delete is shown.
                popup.getMenu().findItem(R.id.popup_list_clear).setVisible(false);
                popup.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                popup.getMenu().findItem(R.id.popup_list_rename).setVisible(false);
                popup.show();
            }
        });
    }

    @Override
    public void onAdReady() {
        // The ad may now be ready, so placement is retried and every row is rebound, since
        // inserting the marker shifts the later rows.
        insertAdIfNeeded();
        notifyDataSetChanged();
    }

    public void insertAdIfNeeded() {
        // Before Honeycomb no ad row is ever placed.
        if (!MusicUtils.isHoneycombOrLater()) {
            return;
        }

        if (!adInserted) {
            if (adManager == null) {
                // The ad is fetched from the pool once and this adapter is registered for its
                // ready callback; later calls reuse it.
                adManager = AdPool.getInstance().getAd(this);
            }
            // An ad row needs both a ready ad and the isEnabledAlways preference. Without them
            // adPosition is -1 and adInserted stays false, so a later call can try again.
            if (adManager.isReady() && AppPreferences.getInstance().isEnabledAlways()) {
                // With one to three folders the ad goes last, so 3 folders put it at index 3. With
                // four or more it becomes the fifth row, so 10 folders give 11 rows with the ad at
                // 4 and the old fifth folder moved to 5. With no folders nothing is added.
                if (folderPaths.size() > 0 && folderPaths.size() < 4) {
                    folderPaths.add("NATIVE_STRING");
                    adPosition = folderPaths.size() - 1;
                    adInserted = true;
                } else if (folderPaths.size() >= 4) {
                    folderPaths.add(4, "NATIVE_STRING");
                    adPosition = 4;
                    adInserted = true;
                } else {
                    adPosition = -1;
                }
            } else {
                adPosition = -1;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the ad marker row when one has been inserted.
        return folderPaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row at adPosition uses the ad layout, and -1 matches no position.
        if (position == adPosition) {
            return 0;
        }
        return 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets an ad holder that shares this adapter's pooled ad
        // manager.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false);
            return new FolderViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_facebook_list, parent, false);
        return new AdViewHolder(activity, view, adManager);
    }
}
