package com.zalberio.afcommonlibrary.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u;

import com.zalberio.afcommonlibrary.models.TopMenuItem;

import java.util.ArrayList;

/**
 * Tab pager that takes its tab count, titles and fragments from one list of TopMenuItem.
 */
public final class TabPagerAdapter extends u {
    /* Class Variables */
    private final ArrayList<TopMenuItem> topMenuItems;

    public TabPagerAdapter(final FragmentManager fm, final ArrayList<TopMenuItem> topMenuItems) {
        // Passes 1 as the behaviour flag to the base pager adapter.
        super(fm, 1);
        this.topMenuItems = topMenuItems;
    }

    public int e() {
        return this.topMenuItems.size();
    }

    public CharSequence g(final int position) {
        return this.topMenuItems.get(position).getTitle();
    }

    public Fragment v(final int position) {
        // Returns the same stored fragment instance each time asked; it is not rebuilt for each
        // page.
        return this.topMenuItems.get(position).getFragment();
    }

}
