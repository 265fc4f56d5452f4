/*
 * Backs the song RecyclerView with one mixed list of rows: an optional "shuffle" string at the
 * top, Song rows, and Integer rows that pick an ad. setSongs stores the source list, and
 * rebuildItems copies it into items and splices in ready ads; onAdReady runs that again when an ad
 * loads. getItemViewType turns each row into 0, 1 or 2000 plus the ad index, and
 * onCreateViewHolder maps that back to a shuffle, song or ad holder. The popup-menu classes in
 * this package read items, playlistId and activity directly.
 */
package com.elremex.musicplayer.adapters;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.MusicPlayer;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.MainActivity2;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.prefs.Analytics;
import com.elremex.musicplayer.prefs.AdPool;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.MusicUtils;
import com.elremex.musicplayer.prefs.PooledAd;
import com.elremex.musicplayer.widgets.MusicVisualizer;
import com.elremex.musicplayer.widgets.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class SongListAdapter extends RecyclerView.Adapter<BaseViewHolder>
    implements SectionedAdapter, AdPool.OnAdLoadedListener {

  boolean shuffleEnabled;
  MainActivity2 activity;
  /**
   * One loader per wanted ad slot; this list only grows, and each loader gets this adapter as its
   * ready listener.
   */
  private List<PooledAd> adLoaders = new ArrayList<>();

  /**
   * Loaders that were ready at the last rebuild; the Integer in an ad row is an index into this
   * list.
   */
  private List<PooledAd> readyAds = new ArrayList<>();
  /**
   * Real songs from the last setSongs, without the shuffle row.
   */
  private int songCount = 0;

  /**
   * Source rows (songs plus the leading shuffle string) that items is rebuilt from.
   */
  private List<Object> songs = new ArrayList<>();
  List<Object> items = new ArrayList<>();
  long playlistId;
  private String themeName;

  public SongListAdapter(
      MainActivity2 activity, List<Song> songs, boolean shuffleEnabled, long playlistId) {
    this.shuffleEnabled = shuffleEnabled;
    this.activity = activity;
    this.playlistId = playlistId;

    themeName = AppInfo.getAppTag();
    setSongs(songs);
  }

  private void bindPopupMenu(SongViewHolder holder, int position) {
    holder.menuButton.setOnClickListener(new PopupMenuClickListener(this, position));
  }

  @Override
  public String getSectionName(int position) {
    if (items == null || items.size() == 0 || position < 0) return "";

    // In this mode row 0 is the shuffle row, so it gets its own label.
    if (!shuffleEnabled && position == 0) return "S";

    Object item = items.get(position);
    if (item instanceof Song) {
      // Songs are grouped by the first character of the title, and all digits share "#".
      Character first = ((Song) item).title.charAt(0);
      if (Character.isDigit(first)) {
        return "#";
      }
      return Character.toString(first);
    } else if (item instanceof Integer) {
      return "Ad";
    } else {
      return "@";
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    holder.bind(position);
  }

  public void setSongs(List<Song> songs) {
    // Counted before the shuffle row is added, so it stays the number of songs.
    songCount = songs.size();

    this.songs.clear();
    this.songs.addAll(songs);

    // add shuffle button
    if (!shuffleEnabled && songs.size() > 0) {
      this.songs.add(0, "shuffle");
    }
    rebuildItems();
  }

  /**
   * Turns an adapter position into an index into getSongIds by counting Song rows up to and
   * including it; for items [shuffle, A, B, C, ad, D], position 5 gives 3. A non-song position
   * gives the index of the song before it, or -1 if there is none.
   */
  public int getSongIndex(int position) {
    int songIndex = -1;
    for (int i = 0; i <= position; i++) {
      if (items.get(i) instanceof Song) {
        songIndex += 1;
      }
    }
    return songIndex;
  }

  @Override
  public void onAdReady() {
    // Rebuild before notifying so the new ad rows exist when views are bound again.
    rebuildItems();
    notifyDataSetChanged();
  }

  public int getSongCount() {
    return songCount;
  }

  /**
   * Changes only items, not songs; the caller has to notify the view.
   */
  public void removeItem(int position) {
    items.remove(position);
  }

  public void onItemSwiped(int width) {}

  /**
   * Song ids in display order, without shuffle and ad rows, so the indexes match getSongIndex.
   */
  public long[] getSongIds() {
    int count = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) instanceof Song) {
        count += 1;
      }
    }

    long[] songIds = new long[count];
    int idx = 0;
    for (int i = 0; i < items.size(); i++) {
      Object item = items.get(i);
      if (item instanceof Song) {
        songIds[idx++] = ((Song) item).id;
      }
    }
    return songIds;
  }

  public void rebuildItems() {
	items.clear();
	items.addAll(songs);

	// Below Honeycomb the list gets no ads.
	if (!MusicUtils.isHoneycombOrLater()) {
	  return;
	}
	// One slot per seven rows after the first four, and any non-empty list wants one; Java
	// division truncates toward zero, so 3 rows give (3-4)/7+1 = 1, 11 rows give 2 and 18 give 3.
	int adQuantity =
					items.size() == 0
									? 0
									: (items.size() - 4) / 7 + 1;

	if (adQuantity > 3) {
	  adQuantity = 3;
	}

	// Only missing slots request a loader, so later rebuilds reuse the existing ones.
	if (adQuantity > adLoaders.size()) {
	  int increaseCnt = adQuantity - adLoaders.size();
	  for (int i = 0; i < increaseCnt; i++) {
		adLoaders.add(AdPool.getInstance().getAd(this));
	  }
	}
	// Rebuilt from scratch each time so ad indexes refer to the loaders that are ready now.
	readyAds.clear();

	for (int i = 0; i < adLoaders.size(); i++) {
	  if (adLoaders.get(i).isReady()) {
		readyAds.add(adLoaders.get(i));
	  }
	}

	int readyAdCount = readyAds.size();
	int position = 4;
	int adIndex = 0;

	// ads are inserted at position 4 and then every 12 items
	if (readyAdCount > 0 && items.size() > 0 && AppPreferences.getInstance().isEnabledAlways()) {
	  // With four rows or fewer a single ad goes at the end; add(0) resolves to add(Object) and
	  // appends Integer 0.
	  if (items.size() - 1 < 4) {
		items.add(0);
	  } else {
		// items grows with each insert, so the bound moves too; 20 rows with 2 ready ads get ads
		// at 4 (21 rows) and 16 (22 rows) with indexes 0 and 1, and 28 ends the loop. The modulo
		// reuses ready ads when there are more slots than ads.
		while (position <= items.size()) {
		  items.add(position, adIndex++ % readyAdCount);
		  position += 12;
		}
	  }
	}
  }

  @Override
  public int getItemCount() {
    return items != null && items.size() > 0 ? items.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    Object item = items.get(position);
    if (item instanceof Song) {
      return 1;
    } else if (item instanceof String) {
      return 0;
    }
    // Ad rows hold an Integer index, offset by 2000 so that each ready ad has its own view type.
    return 2000 + (int) item;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder holder;
    if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_shuffle, parent, false);
      holder = new ShuffleViewHolder(view);
    } else {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      if (viewType == 1) {
        View view = inflater.inflate(R.layout.item_song_doodle, parent, false);
        holder = new SongViewHolder(view);
      } else {
        View view = inflater.inflate(R.layout.item_ads_facebook_list, parent, false);
        // Removing the 2000 offset gives back the ad index into readyAds.
        holder = new AdViewHolder(activity, view, readyAds.get(viewType - 2000));
      }
    }

    return holder;
  }

  public class SongViewHolder extends BaseViewHolder {
    protected TextView titleView;
    protected TextView artistView;
    protected ImageView menuButton;
    private MusicVisualizer visualizer;

    private int position;

    public SongViewHolder(View itemView) {
      super(itemView);

      titleView = itemView.findViewById(R.id.song_title);
      artistView = itemView.findViewById(R.id.song_artist);
      menuButton = itemView.findViewById(R.id.popup_menu);
      visualizer = (MusicVisualizer) itemView.findViewById(R.id.visualizer);

      itemView.setOnClickListener(this);
    }

    @Override
    public void bind(int position) {
      this.position = position;

      Song song = (Song) items.get(position);

      titleView.setText(song.title);
      artistView.setText(song.artist);

      // Only the current track uses the accent color, and its visualizer shows only while playback
      // runs.
      if (MusicPlayer.getCurrentAudioId() == song.id) {
        int color = com.afollestad.appthemeengine.Config.accentColor(activity, themeName);
        titleView.setTextColor(color);
        artistView.setTextColor(color);
        if (MusicPlayer.isPlaying()) {
          visualizer.setColor(color);
          visualizer.setVisibility(View.VISIBLE);
        } else {
          visualizer.setVisibility(View.GONE);
        }
      } else {
        titleView.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(activity, themeName));
        artistView.setTextColor(com.afollestad.appthemeengine.Config.textColorSecondary(activity, themeName));
        visualizer.setVisibility(View.GONE);
      }
      // A new listener is set on every bind so the menu acts on the position this holder shows
      // now.
      bindPopupMenu(this, position);
    }

    @Override
    public void onClick(View v) {
      // Plays the list from getSongIds starting at this row's song index, then redraws the row so
      // its highlight updates.
      int songIndex = getSongIndex(position);
      MusicPlayer.playAll(
          activity, getSongIds(), songIndex, -1, MusicUtils.GroupType.NA, false);
      notifyItemChanged(position);
    }
  }

  public class ShuffleViewHolder extends BaseViewHolder {

    MaterialIconView shuffleIcon;
    TextView shuffleText;

    public ShuffleViewHolder(View itemView) {
      super(itemView);

      shuffleIcon = itemView.findViewById(R.id.shuffle_icon);
      shuffleText = itemView.findViewById(R.id.shuffle_text);

      shuffleIcon.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
      shuffleText.setText(activity.getString(R.string.action_shuffle_all));

      itemView.setOnClickListener(this);
    }

    @Override
    public void bind(int position) {
      int color = com.afollestad.appthemeengine.Config.accentColor(activity, themeName);
      // Accent color with the alpha scaled to 87%; an opaque alpha of 255 becomes (int) 221.85 =
      // 221.
      shuffleIcon.setColor(
          Color.argb((int) (0.87f * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color)));
      shuffleText.setTextColor(
          Color.argb((int) (0.87f * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public void onClick(View v) {
      Analytics.trackEvent("HomePage", "Shuffle_All");

      // play all
      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  // Runs 80 ms after the tap, on the looper of the thread that handled the click.
                  MusicPlayer.shuffleAll(activity);
                }
              },
              80);
    }
  }
}
