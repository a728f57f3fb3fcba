/*
 * Applies one of three action bar layouts to a nested activity using a title fixed at
 * construction: a sub-page bar with an up arrow, the main bar with drawer icon, logo and home
 * button, or a bar with title, home and logo hidden.
 */
package uk.co.calreno.hackmeter.util;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.v2.base.BaseNestedActivity;

public class UtilABTitle {

	BaseNestedActivity mContext;

	String tilte;

	public UtilABTitle(BaseNestedActivity mActivity, String title) {
		mContext = mActivity;
		this.tilte = title;
	}

	/**
	 * Swaps the drawer's slide icon for an up arrow and hides logo and home, so only the arrow and
	 * title show.
	 */
	public void setTitle() {
		
		mContext.getMenuDrawer().setSlideDrawable(R.drawable.ab_up);
		mContext.getSupportActionBar().setDisplayShowTitleEnabled(true);
		mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
		mContext.getSupportActionBar().setDisplayShowHomeEnabled(false);
		mContext.getSupportActionBar().setTitle(tilte);
		
	}

	/**
	 * Unlike setTitle, this also shows the bar, so it undoes a hidden bar, and it restores the
	 * drawer icon.
	 */
	public void setTilteMain() {
		mContext.getSupportActionBar().show();
		mContext.getMenuDrawer().setSlideDrawable(R.drawable.ic_drawer);
		mContext.getSupportActionBar().setDisplayShowTitleEnabled(true);
		mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mContext.getSupportActionBar().setDisplayUseLogoEnabled(true);
		mContext.getSupportActionBar().setDisplayShowHomeEnabled(true);
		mContext.getSupportActionBar().setHomeButtonEnabled(true);

		mContext.getSupportActionBar().setTitle(tilte);
	}

	/**
	 * Leaves the drawer icon and the stored title untouched and does not change whether the bar is
	 * shown.
	 */
	public void setTitleTracking() {

		mContext.getSupportActionBar().setDisplayShowTitleEnabled(false);
		mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
		mContext.getSupportActionBar().setDisplayShowHomeEnabled(false);
		mContext.getSupportActionBar().setHomeButtonEnabled(false);
	}

	

}
