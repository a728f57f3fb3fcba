/*
 * A page fragment that reports itself as the dashboard and returns a new DashboardController as
 * its main child fragment on every call.
 */
package uk.co.calreno.hackmeter.v2.dashboard;

import android.support.v4.app.Fragment;

import uk.co.calreno.hackmeter.v2.base.PageFragment;

public class DashBoardPage extends PageFragment
{

    @Override
    public boolean isDashBoard()
    {
        return true;
    }
    @Override
    public Fragment getMainChildFragment() {

        return  new DashboardController();
    }



}
