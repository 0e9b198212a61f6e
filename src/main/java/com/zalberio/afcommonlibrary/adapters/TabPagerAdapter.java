package com.zalberio.afcommonlibrary.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalberio.afcommonlibrary.models.TopMenuItem;

import java.util.ArrayList;

/**
 * Tab pager that takes its tab count, titles and fragments from one list of TopMenuItem.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    /* Class Variables */
    private final ArrayList<TopMenuItem> topMenuItems;

    public TabPagerAdapter(final FragmentManager fm, final ArrayList<TopMenuItem> topMenuItems) {
        // Passes 1 as the behaviour flag to the base pager adapter.
        super(fm, 1);
        this.topMenuItems = topMenuItems;
    }

    public int getCount() {
        return this.topMenuItems.size();
    }

    public CharSequence getPageTitle(final int position) {
        return this.topMenuItems.get(position).getTitle();
    }

    /** One id per fragment instance, so a new list of fragments is not answered with the old ones' pages. */
    public long getItemId(final int position) {
        return System.identityHashCode(getItem(position));
    }

    public Fragment getItem(final int position) {
        // Returns the same stored fragment instance each time asked; it is not rebuilt for each
        // page.
        return this.topMenuItems.get(position).getFragment();
    }

}
