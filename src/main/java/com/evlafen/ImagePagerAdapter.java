/*
 * Supplies a fragment pager with one ImagePageFragment per file path, each built from its path and
 * one-based position. deleteItem removes a file from disk and keeps the path list and page count
 * in step.
 */
package com.evlafen;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * The constructor keeps the caller's list, not a copy, so deleteItem(int) removals change it.
 */
public class ImagePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    ArrayList<String> paths;
    public ImagePagerAdapter(android.support.v4.app.FragmentManager manager, ArrayList<String> paths) {
        super(manager);
        this.paths = paths;
    }
    /**
     * FragmentStatePagerAdapter passes the fragments returned from instantiateItem, so indexOf
     * finds no String match and every page reports POSITION_NONE. notifyDataSetChanged then
     * rebuilds all pages.
     */
    @Override
    public int getItemPosition(Object obj) {
        // Objects not found in paths map to POSITION_NONE.
        int index = paths.indexOf(obj);
        return index == -1 ? POSITION_NONE : index;
    }
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        android.support.v4.app.Fragment imagePageFragment = new ImagePageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", paths.get(position));
        // Stored as text and one-based, so page 0 gets "1".
        bundle.putString("position",""+(position+1));
        Log.v("Position77777777",""+position);
        imagePageFragment.setArguments(bundle);
        return imagePageFragment;
    }
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        return super.instantiateItem(viewGroup, position);
    }
    @Override
    public int getCount() {
        return paths.size();
    }
    /**
     * Returns the remaining count after a successful delete, for example 2 when one of 3 paths is
     * deleted. It returns -10 when File.delete fails, and the list is then left unchanged.
     */
    public int deleteItem(int position)
    {
        Log.v("Position666666666666666",""+position);
        File file=new File(paths.get(position));
        boolean deleted= file.delete();
        Log.v("ARRAYSIZE1",""+paths.size());
        if(deleted) {
            paths.remove(position);
            notifyDataSetChanged();
            Log.v("ARRAYSIZE2",""+paths.size());
            Log.v("ARRAYSIZE3",""+paths.size());

            return paths.size();
        }
        else
            return -10;
    }

}
