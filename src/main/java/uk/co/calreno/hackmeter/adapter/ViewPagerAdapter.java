/*
 * Serves pager pages from a SparseArray filled by the caller. Positions are looked up as keys, so
 * the keys must run from 0 to size minus one, or getItem returns null for a position below
 * getCount.
 */
package uk.co.calreno.hackmeter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * The pages of a pager, by position.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<NestedFragment> pages;

    public ViewPagerAdapter(FragmentManager manager, SparseArray<NestedFragment> pages) {
        super(manager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
