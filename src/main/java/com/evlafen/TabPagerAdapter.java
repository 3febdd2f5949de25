package com.evlafen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private String[] titles = {"Videos", "Images"};

    //this needs to match the fragment here the position in the list
    // must match the position in the views
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // Index 0 maps to the first fragment and every other index to the second, so the list
        // needs at least two entries.
        if(i==0)
        {
            return fragments.get(i);//Video Fragments
        }
        else
            return fragments.get(1);//Image Fragments
    }

    @Override
    public int getCount() {
        // Fixed at two pages to match titles. Adding a tab means changing both this count and
        // titles.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
