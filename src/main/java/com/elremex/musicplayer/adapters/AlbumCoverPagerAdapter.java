/*
 * Supplies one fragment per song id to a ViewPager of album covers and hands loaded cover bitmaps
 * to a listener. getItem caches fragments by song id, and each fragment loads its album art once
 * its view exists and keeps the bitmap. requestCover asks an existing fragment for its cover; if
 * the page has no fragment yet, it stores the request so instantiateItem can pass it on when that
 * page is built. Replacing the ids clears the cache, and the next getItemPosition calls, one per
 * page, report POSITION_NONE so the pager rebuilds its pages.
 */
package com.elremex.musicplayer.adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.media.MediaLibrary;
import com.elremex.musicplayer.prefs.MusicUtils;

import java.util.HashMap;
import java.util.Map;

public class AlbumCoverPagerAdapter extends BaseFragmentPagerAdapter {

    /**
     * Song ids by page index; null counts as zero pages.
     */
    private long[] songIds;

    /**
     * Fragments by song id, so positions holding the same id get the same instance; cleared
     * whenever the ids are replaced.
     */
    private Map<Long, AlbumCoverFragment> fragmentsById = new HashMap<>();

    /**
     * At most one request waits here; a later request for a page with no fragment replaces it.
     */
    private AlbumCoverFragment.CoverReadyListener pendingListener;
    /**
     * -1 means no request is waiting, since it never equals a page index.
     */
    private int pendingPosition = -1;

    public static final String TAG = "AlbumCoverPagerAdapter";

    public AlbumCoverPagerAdapter(FragmentManager fm, long[] songIds) {
        super(fm);
        this.songIds = songIds;
        fragmentsById.clear();
    }

    @Override
    public int getCount() {
        return songIds == null ? 0 : songIds.length;
    }

    // Invalidate the views whenever this method is called by setting this value
    // to the number of views to refresh
    private int pendingRefreshes = 0;

    @Override
    public int getItemPosition(Object object) {
        // Counts down by one per call, so after a refresh the first getCount calls drop their
        // pages; later calls defer to the base class.
        if (pendingRefreshes > 0) {
            pendingRefreshes--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class builds or reuses the page first, so the waiting request can find its
        // fragment below.
        Object o = super.instantiateItem(container, position);
        if (pendingListener != null) {
            if (pendingPosition == position) {
                // requestCover clears the pending fields once it finds the fragment.
                requestCover(pendingListener, pendingPosition);
            }
        }
        return o;
    }

    public void requestCover(AlbumCoverFragment.CoverReadyListener listener, int index) {
        // A null result means no fragment exists yet for that index.
        AlbumCoverFragment fragment = (AlbumCoverFragment) getFragment(index);
        if (fragment != null) {
            pendingListener = null;
            pendingPosition = -1;
            // The fragment holds the listener itself if its cover has not loaded yet.
            fragment.requestCover(listener, index);
        } else {
            // The page is not created yet; deliver once it is instantiated
            pendingListener = listener;
            pendingPosition = index;
        }

    }

    public void setSongIds(long[] songIds) {
        this.songIds = songIds;
        // Cached fragments are keyed by the old ids, so the cache starts over for the new list.
        fragmentsById.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Must come before the base call, because ViewPager then asks getItemPosition about each
        // page.
        pendingRefreshes = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        AlbumCoverFragment fragment = fragmentsById.get(songIds[position]);
        if (fragment == null) {
            fragment = AlbumCoverFragment.newInstance(songIds[position]);
            fragmentsById.put(songIds[position], fragment);
        }

        return fragment;
    }

    /**
     * Shows one song's album art and keeps the bitmap for whoever asks; the song id travels in the
     * arguments bundle.
     */
    public static class AlbumCoverFragment extends Fragment {

        ImageView coverView;

        private Long songId;

        /**
         * Set by onCoverLoaded; requestCover answers at once only after this is true.
         */
        private boolean coverLoaded = false;
        private CoverReadyListener pendingListener;
        private Bitmap cover;
        /**
         * Page index handed back along with the waiting listener.
         */
        private int listenerPosition;

        public interface CoverReadyListener {
            void onCoverReady(Bitmap cover, int listenerPosition);
        }

        /**
         * The id goes into the arguments so that onCreate can read it back.
         */
        public static AlbumCoverFragment newInstance(long songId) {
            AlbumCoverFragment f = new AlbumCoverFragment();

            Bundle args = new Bundle();
            args.putLong("song", songId);
            f.setArguments(args);

            return f;
        }

        /**
         * Runs at the end of every load path; it answers one waiting listener and clears it so it
         * is not called twice.
         */
        private void onCoverLoaded(Bitmap cover) {
            this.cover = cover;
            coverLoaded = true;
            if (pendingListener != null) {
                pendingListener.onCoverReady(this.cover, listenerPosition);
                pendingListener = null;
            }
        }

        private void loadCover() {
            Bitmap defaultBitmap;
            if (MusicUtils.isApi14OrLater()) {
                Song song = MediaLibrary.findSongById(songId);
                // -1 when the song is not in the library, which leads to the fallback below.
                long albumId = song == null ? -1 : song.albumId;
                if (albumId >= 0) {
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                    options.cacheInMemory(MusicUtils.isIceCreamSandwichOrLater());
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(albumId).toString(), coverView,
                            options.build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                    Log.e(TAG, "onLoadingFailed: ");

                                    // A failed load shows the headset icon but still delivers the
                                    // default background bitmap, so a waiting listener is
                                    // answered.
                                    coverView.setImageDrawable(MusicUtils.getHeadsetIcon(MusicPlayerApp.appContext, 144));
                                    onCoverLoaded(MusicUtils.getDefaultBackground(MusicPlayerApp.appContext));
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    onCoverLoaded(bitmap);
                                }
                            });

                    // The loader callbacks call onCoverLoaded, so returning here keeps the
                    // fallback below from running as well.
                    return;
                }

                coverView.setImageDrawable(MusicUtils.getHeadsetIcon(MusicPlayerApp.appContext, 144));
                defaultBitmap = MusicUtils.getDefaultBackground(MusicPlayerApp.appContext);
            } else {
                coverView.setImageDrawable(MusicUtils.getHeadsetIcon(MusicPlayerApp.appContext, 144));
                // Below API 14 listeners receive a null bitmap.
                defaultBitmap = null;
            }

            onCoverLoaded(defaultBitmap);
        }

        public void requestCover(CoverReadyListener coverReadyListener, int index) {
            if (coverLoaded) {
                // Answers with the index passed now, not with the stored listenerPosition.
                coverReadyListener.onCoverReady(cover, index);
            } else {
                // Replaces any earlier waiting listener.
                this.pendingListener = coverReadyListener;
                this.listenerPosition = index;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Falls back to -1 when the argument is absent.
            this.songId = getArguments().getLong("song", -1);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_album_cover, container, false);
            coverView = (AppCompatImageView) v.findViewById(R.id.album_art);

            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Loading starts here because it needs coverView from onCreateView.
            loadCover();
        }

    }
}
