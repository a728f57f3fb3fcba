/*
 * Stand-in for the ViewPagerExtensions tab widgets (not served by any registry): a row of tab
 * views, one per pager page, that follows and drives a ViewPager.
 */
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {

    View getView(int position);

    boolean isEnabled(int position);
}
