package com.elremex.musicplayer.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager of fragments whose pages are removed when they leave and added again when they return
 * (POSITION_NONE rebuilds them), and which remembers the fragment of each page that currently
 * exists. A fragment that getItem hands out for a second page at once (a song queued twice) is
 * copied from its class and arguments, since one fragment can be added only once.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> pages = new SparseArray<>();
    private FragmentTransaction transaction;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment.isAdded() || pages.indexOfValue(fragment) >= 0) {
            fragment = Fragment.instantiate(container.getContext(), fragment.getClass().getName(), fragment.getArguments());
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.add(container.getId(), fragment);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pages.get(position) == object) {
            pages.remove(position);
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * The fragment of a page that exists now, or null when that page is not created.
     */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
