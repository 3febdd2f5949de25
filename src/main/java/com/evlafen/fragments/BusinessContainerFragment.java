/*
 * Hosts a two-page tabbed pager of business video and image fragments, inflating and wiring its
 * layout only once and returning the cached view on later requests. The two child pages and the
 * pendingRefresh flag live in static fields. When the flag is set, the next V0 call on this
 * fragment first calls i() on the adapter, then forwards V0 to both pages and clears the flag.
 */
package com.evlafen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evlafen.ImageFragmentBusiness;
import com.evlafen.R;
import com.evlafen.VideoFragmentBusiness;

import java.util.ArrayList;
import java.util.List;

import adapters.ContainerPagerAdapter;

public class BusinessContainerFragment extends Fragment {
    ContainerPagerAdapter pagerAdapter;
    View rootView;

    @Override
    public void A0(Bundle bundle) {
        super.A0(bundle);
    }

    public static VideoFragmentBusiness videoFragment;
    public static ImageFragmentBusiness imageFragment;
    public static boolean pendingRefresh=false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Returning the cached view keeps the pager, its adapter and the static child references
        // from being rebuilt on a second request.
        if (this.rootView != null) {
            return rootView;
        }
        rootView = layoutInflater.inflate(R.layout.fragment_business_container, viewGroup, false);
        ViewPager viewPager = this.rootView.findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>();
        // Each build overwrites the static references, tying them to the pages of the pager
        // created here.
        videoFragment=new VideoFragmentBusiness();
        imageFragment=new ImageFragmentBusiness();

        fragmentList.add(videoFragment);
        fragmentList.add(imageFragment);

        // Page order follows list order: index 0 is video and index 1 is image, so
        // setCurrentItem(0) opens on video.
        pagerAdapter = new ContainerPagerAdapter(C1().V(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        ((TabLayout) this.rootView.findViewById(R.id.sliding_tabs)).setupWithViewPager(viewPager);
        return this.rootView;
    }

    @Override
    public void V0() {
        if(pagerAdapter!=null){
            pagerAdapter.i();
        }

        // The null checks cover a V0 call that comes before onCreateView has created the children;
        // the flag is cleared in that case too, so the request is dropped rather than kept.
        if (pendingRefresh) {
            if (videoFragment != null) videoFragment.V0();
            if (imageFragment != null) imageFragment.V0();
            pendingRefresh = false;
        }

        super.V0();
    }
}
