/*
 * Stand-in for the ViewPagerExtensions tab widgets (not served by any registry): a row of tab
 * views, one per pager page, that follows and drives a ViewPager.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {

    public ViewPagerTabButton(Context context) {
        super(context);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
