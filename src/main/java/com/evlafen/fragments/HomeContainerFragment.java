/*
 * Hosts a three-page tabbed pager of video, image and ad fragments, built once and cached in
 * rootView. Page selection drives the ad page. Selecting video or image calls loadAd with C1().
 * Landing on the ad page first clears any gallery selection, then uses the stored removeAdstatus
 * preference to either show an already loaded ad or remove ads. The child fragments and the
 * pendingRefresh flag are static, and V0 forwards to both media pages only while the flag is set.
 */
package com.evlafen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import prefs.AppPreferences;

import com.google.android.material.tabs.TabLayout;
import com.evlafen.ImageFragment;
import com.evlafen.R;
import com.evlafen.VideoFragment;
import com.evlafen.ads.MyApplication;

import java.util.ArrayList;
import java.util.List;

import adapters.GallerySelection;
import adapters.HomePagerAdapter;

import adpage.AdFragment;

public class HomeContainerFragment extends Fragment {
    HomePagerAdapter pagerAdapter;
    View rootView;

    @Override
    public void A0(Bundle bundle) {
        super.A0(bundle);
    }

    public static VideoFragment videoFragment;
    public static ImageFragment imageFragment;
    public static boolean pendingRefresh=false;
    public static AdFragment adFragment;
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.rootView != null) {
            return rootView;
        }
        this.rootView = layoutInflater.inflate(R.layout.fragment_home_container, viewGroup, false);

        // Kept in a static field so the page-selection listener below can reach it; it ends up at
        // index 2, after video at 0 and image at 1.
        adFragment=new AdFragment();
        ViewPager viewPager = this.rootView.findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>();
        videoFragment = VideoFragment.newInstance();
        imageFragment=new ImageFragment();
        fragmentList.add(videoFragment);
        fragmentList.add(imageFragment);
        fragmentList.add(adFragment);

        pagerAdapter = new HomePagerAdapter(C1().V(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Of the three callbacks, only c(position) does any work, switching on the index of the
        // selected page.
        viewPager.c(new ViewPager.j_2() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void b(int state) {}

            @Override
            public void c(int position) {
                // The third page hosts the ad fragment
                if (position == 2) {
                    // Any gallery selection is ended and emptied on reaching the ad page, so no
                    // selection state carries over onto it.
                    clearSelection();
                    // removeAdstatus 2 shows an ad only when the ad fragment reports isLoaded and
                    // MyApplication.adsDisabled is true; 1 calls removeAds. Any other value,
                    // including the default 0 when the key is missing, does nothing, and a null
                    // preferences object also skips both branches.
                    if (AppPreferences.getInstance().preferences != null && AppPreferences.getInstance().preferences.getInt("removeAdstatus", 0) == 2) {
                        if (adFragment != null && adFragment.isLoaded && MyApplication.adsDisabled) {
                            adFragment.showAd();
                        }
                    } else if (AppPreferences.getInstance().preferences != null && AppPreferences.getInstance().preferences.getInt("removeAdstatus", 0) == 1) {
                        if (adFragment != null) {
                            adFragment.removeAds();
                        }
                    }
                } else if (position == 1) {
                    if(adFragment!=null){
                        // Both media pages call loadAd on every selection, not just the first. The
                        // ad page's branch only shows an ad that isLoaded already reports.
                        adFragment.loadAd(C1());
                    }

                } else if (position == 0) {
                    if(adFragment!=null){
                        adFragment.loadAd(C1());
                    }

                }
            }

        });
        // ViewPager keeps this many pages alive on each side of the current one. A limit of 3
        // exceeds the largest distance, which is 2 between index 0 and the ad page at 2, so all
        // three fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        ((TabLayout) this.rootView.findViewById(R.id.sliding_tabs)).setupWithViewPager(viewPager);
        return this.rootView;
    }



    @Override
    public void V0() {
        if(pagerAdapter!=null){
            pagerAdapter.i();
        }
        // When V0 runs before onCreateView, both references are still null, yet the flag is
        // cleared anyway.
        if (pendingRefresh) {
            if (videoFragment != null) videoFragment.V0();
            if (imageFragment != null) imageFragment.V0();
            pendingRefresh = false;
        }

        super.V0();
    }


    /**
     * Finishes any open action mode first, then resets the shared selection flag and empties the
     * selected items; the null check lets this run when no action mode exists.
     */
    public void clearSelection() {
        if (GallerySelection.actionMode != null) {
            GallerySelection.actionMode.finish();
        }
        GallerySelection.selectionActive = false;
        GallerySelection.selectedItems.clear();
    }
}
