/*
 * Common base for the fragment pagers. It adds nothing to FragmentPagerAdapter beyond the
 * constructor, so subclasses supply the pages and the count.
 */
package com.elremex.musicplayer.widgets;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager over fragments that stay in the fragment manager once created, as the home tabs do.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
