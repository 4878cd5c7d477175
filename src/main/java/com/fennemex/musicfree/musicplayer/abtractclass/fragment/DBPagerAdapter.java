/*
 * Feeds a ViewPager from a list of fragments built by the caller: page n is element n of the list,
 * and the page count is the list size.
 */
package com.fennemex.musicfree.musicplayer.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class DBPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept as given, not copied, so later changes the caller makes to the list show up here too.
     */
    private final ArrayList<Fragment> fragments;

    public DBPagerAdapter(FragmentManager manager, ArrayList<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
