/*
 * A page whose main child fragment is a new SwitchTabView on every call.
 */
package uk.co.calreno.hackmeter.v2.about;

import android.support.v4.app.Fragment;

import uk.co.calreno.hackmeter.v2.base.PageFragment;

public class AboutPage extends PageFragment {


	@Override
	public Fragment getMainChildFragment() {
		return new SwitchTabView();
	}

}
