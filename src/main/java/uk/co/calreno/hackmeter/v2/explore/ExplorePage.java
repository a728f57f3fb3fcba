/*
 * Page whose root child fragment is a new ExploreMainView on every call.
 */
package uk.co.calreno.hackmeter.v2.explore;

import android.support.v4.app.Fragment;

import uk.co.calreno.hackmeter.v2.base.PageFragment;

public class ExplorePage extends PageFragment {


    @Override
    public Fragment getMainChildFragment() {
        return new ExploreMainView();
    }
}
