/*
 * Page wrapper whose main child fragment is a new MyProfileMainView on each request.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.support.v4.app.Fragment;

import uk.co.calreno.hackmeter.v2.base.PageFragment;

public class MyProfilePage extends PageFragment {
    @Override
    public Fragment getMainChildFragment() {
        return new MyProfileMainView();
    }
}
