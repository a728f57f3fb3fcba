/*
 * Hosts the My Horses page, whose first child is a new MyHorseMainView each time one is requested.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

import android.support.v4.app.Fragment;

import uk.co.calreno.hackmeter.v2.base.PageFragment;

public class MyHorsePage extends PageFragment {
    @Override
    public Fragment getMainChildFragment() {
        return new MyHorseMainView();
    }
}
