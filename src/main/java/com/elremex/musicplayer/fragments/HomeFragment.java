/*
 * Hosts the main screen: a toolbar above a ViewPager of six tab fragments with a scrollable
 * TabLayout. setupPager fills MainPagerAdapter in a fixed order. The analytics switch and the
 * saved start-page index both rely on that order. Whenever a page is selected, its fragment is
 * cast to HandlerFragment and registerMessageHandler is called. The first page gets the same call
 * once, posted after activity creation. The action bar is set up in onCreateView and again on
 * every resume and unhide. tintEdgeEffects colours the pager's overscroll glow through reflection.
 * The static isShown records whether the fragment is visible.
 */
package com.elremex.musicplayer.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.prefs.AppInfo;
import com.elremex.musicplayer.prefs.AppPreferences;
import com.elremex.musicplayer.prefs.Analytics;
import com.elremex.musicplayer.widgets.BasePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {


    ViewPager viewPager;
    Toolbar toolbar;
    private MainPagerAdapter pagerAdapter;
    AppPreferences preferences;


    /**
     * The order of these calls fixes each tab's position. Positions 0 to 5 must stay in step with
     * the cases in onPageSelected.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new SongsFragment(), getString(R.string.songs));
        pagerAdapter.addFragment(new PlaylistListFragment(), getString(R.string.playlists));
        pagerAdapter.addFragment(new DownloadsTabFragment(), getString(R.string.downloads_title));
        pagerAdapter.addFragment(new AlbumsFragment(), getString(R.string.albums));
        pagerAdapter.addFragment(new ArtistListFragment(), getString(R.string.artists));
        pagerAdapter.addFragment(new FoldersFragment(), getString(R.string.folders));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Installs this fragment's toolbar as the action bar again, since other screens may have
     * replaced it. It does nothing while detached.
     */
    private void setupActionBar() {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {

                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            setHasOptionsMenu(true);
            tintEdgeEffects();

        }
    }

    /**
     * Hold the ViewPager's own edge objects, read by reflection in tintEdgeEffects.
     */
    private androidx.core.widget.EdgeEffectCompat leftEdge;
    private androidx.core.widget.EdgeEffectCompat rightEdge;

    // Tints the pager's overscroll edges with the theme color via reflection
    private void tintEdgeEffects() {
        try {
            // EdgeEffect.setColor exists only from Lollipop on, so older devices keep the default
            // glow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getDeclaredField looks only on the runtime class. If these fields are not
                // declared there, it throws, the outer catch prints the error, and no tint is
                // applied.
                Field edgeLeftField = viewPager.getClass().getDeclaredField("mLeftEdge");
                Field edgeRightField = viewPager.getClass().getDeclaredField("mRightEdge");
                if (edgeLeftField != null && edgeRightField != null) {
                    edgeLeftField.setAccessible(true);
                    edgeRightField.setAccessible(true);
                    leftEdge = (androidx.core.widget.EdgeEffectCompat) edgeLeftField.get(viewPager);
                    rightEdge = (androidx.core.widget.EdgeEffectCompat) edgeRightField.get(viewPager);
                    try {
                        // The compat wrapper keeps the platform EdgeEffect in a private field,
                        // which is the object that takes the colour.
                        Field edgeEffectField = androidx.core.widget.EdgeEffectCompat.class.getDeclaredField("mEdgeEffect");
                        edgeEffectField.setAccessible(true);
                        EdgeEffect leftEdgeEffect = (EdgeEffect) edgeEffectField.get(leftEdge);
                        EdgeEffect rightEdgeEffect = (EdgeEffect) edgeEffectField.get(rightEdge);
                        if (leftEdgeEffect != null) {
                            leftEdgeEffect.setColor(com.afollestad.appthemeengine.Config.accentColor(getContext(), AppInfo.getAppTag()));
                        }
                        if (rightEdgeEffect != null) {
                            rightEdgeEffect.setColor(com.afollestad.appthemeengine.Config.accentColor(getContext(), AppInfo.getAppTag()));
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager listener below fires only on page changes, not for the page shown at start.
        // The first tab is therefore registered here, posted so it runs after the current
        // lifecycle step.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((HandlerFragment) pagerAdapter.getItem(0)).registerMessageHandler();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cases follow the tab order set in setupPager; a reorder there must be
                // mirrored here.
                switch (position) {
                    case 0:
                        Analytics.trackEvent(
                                "HomePage_FirstLevel", "All_Songs");
                        break;
                    case 1:
                        Analytics.trackEvent(
                                "HomePage_FirstLevel", "Playlists");
                        break;
                    case 2:
                        Analytics.trackEvent(
                                "HomePage_FirstLevel", "Downloads");
                        break;
                    case 3:
                        Analytics.trackEvent(
                                "HomePage_FirstLevel", "Albums");
                        break;
                    case 4:
                        Analytics.trackEvent(
                                "HomePage_FirstLevel", "Artists");
                        break;
                    case 5:
                        Analytics.trackEvent(
                                "HomePage_FirstLevel", "Folders");
                        break;
                }
                ((HandlerFragment) pagerAdapter.getItem(position)).registerMessageHandler();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Marked visible whenever the view is created; onHiddenChanged updates it afterwards.
        isShown = true;
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle("");

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupPager(viewPager);
            // A limit of 5 keeps all six pages alive. From page 0, pages 1 to 5 stay created; from
            // page 5, pages 0 to 4 do.
            viewPager.setOffscreenPageLimit(5);
        }

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The tab titles come from MainPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Static, so it is shared by every instance and readable without a reference to the fragment.
     */
    public static boolean isShown = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setupActionBar();
        }
        isShown = !hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current tab is saved only when the start page is set to the last opened one.
        if (preferences.isStartPageLastOpened()) {
            preferences.setStartPageIndex(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
    }


    /**
     * The two lists run in parallel, so index i gives both the fragment and the title of tab i.
     */
    static class MainPagerAdapter extends BasePagerAdapter {
        /**
         * Filled only through addFragment; getItem returns these same instances rather than
         * creating new ones.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final FragmentManager fm;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            // After a recreation the manager has already restored this tab, and the pager shows
            // that one, so it takes the new one's place.
            for (Fragment restored : fm.getFragments()) {
                if (restored.getClass() == fragment.getClass()) fragment = restored;
            }
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
