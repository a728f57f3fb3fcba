/*
 * Page whose root child fragment is a new MyProfileMainView each time one is asked for.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.support.v4.app.Fragment;

import uk.co.calreno.hackmeter.v2.base.PageFragment;

public class MyHackPage extends PageFragment {

    @Override
    public Fragment getMainChildFragment() {
        return new MyProfileMainView();
    }
}
