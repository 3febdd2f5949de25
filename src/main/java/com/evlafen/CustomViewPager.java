/*
 * Adds no behaviour of its own: the one constructor hands the inflation context and attributes to
 * ViewPager, so layouts can declare it.
 */
package com.evlafen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The image viewer's pager. A zoomed TouchImageView keeps horizontal drags for itself through
 * canScrollHorizontally, which ViewPager asks before it takes a drag.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
