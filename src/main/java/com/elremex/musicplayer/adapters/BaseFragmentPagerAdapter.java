package com.elremex.musicplayer.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager whose pages are dropped and rebuilt when they leave (POSITION_NONE rebuilds them), and
 * which remembers the fragment of each page that currently exists.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> pages = new SparseArray<>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment of a page that exists now, or null when that page is not created.
     */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
