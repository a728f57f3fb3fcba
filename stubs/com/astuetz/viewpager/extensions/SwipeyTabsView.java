/*
 * Stand-in for the ViewPagerExtensions tab widgets (not served by any registry): a row of tab
 * views, one per pager page, that follows and drives a ViewPager.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same tab row, used above swiped pages.
 */
public class SwipeyTabsView extends FixedTabsView {

    /**
     * Lays the tabs out exactly as FixedTabsView does, unlike the library's swipey tabs, which
     * slide along as the pager is swiped.
     */
    public SwipeyTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
