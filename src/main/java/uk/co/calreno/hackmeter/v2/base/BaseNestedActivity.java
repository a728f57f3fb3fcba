/*
 * Base activity for screens that show one PageFragment in a frame container and give that fragment
 * the first chance at key presses, back presses and activity results. onCreate builds the share
 * options from the app config, and onStart and onStop open and close an analytics session.
 * Subclasses supply the menu drawer, container id, dashboard and page switching.
 * getCurrentPageFragment casts whatever sits in the container, so each fragment placed there must
 * be a PageFragment, and one must be present before these callbacks run.
 */
package uk.co.calreno.hackmeter.v2.base;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calnorix.templateproject.manager.ShareOptions;
import com.calnorix.templateproject.utils.FileSerializeUtil;
import com.calnorix.templateproject.utils.StringUtil;
import com.flurry.android.FlurryAgent;

import net.simonvt.menudrawer.MenuDrawer;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Config;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.util.CheckInternetConnection;

public abstract class BaseNestedActivity extends SherlockFragmentActivity {

	/**
	 * Built in onCreate, so getShareOptions returns null before then.
	 */
	private ShareOptions shareOptions;

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// Replace the API KEY with yours API Key.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * The app link defaults to the share_url string filled with the package name, and the config's
	 * android_app_url replaces it when that is not empty. With no config, a generic fallback
	 * without a receiver is built.
	 */
	private void initShareOption() {
		Config config = Const.getConfig();

		// download icon image url if exist
		downloadIcon();

		if (config != null) {
			String appUrl = getString(R.string.share_url, getPackageName());
			if (!StringUtil.isEmpty(config.android_app_url))
				appUrl = config.android_app_url;
			// share_title_without_link
			String title = getString(R.string.share_title_without_link, getString(R.string.app_name));
			shareOptions = new ShareOptions.Builder(this).buildIcon(config.icon_image_url).buildAppUrl(title, appUrl)
					.buildSubject("SBA: App Download").buildReciever(config.email).build();
		} else {
			shareOptions = new ShareOptions.Builder(this).buildIcon(null).buildAppUrl("Share App", null)
					.buildSubject("subject").build();
		}

	}

	public void downloadIcon() {

		try {
			// Any exception from the download is printed and swallowed, so share setup goes on.
			FileSerializeUtil.loadIconFileToSDCard((Const.getConfig()).icon_image_url, getBaseContext()
					.getPackageName(), getAssets());
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public ShareOptions getShareOptions() {
		return shareOptions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initShareOption();
	}

	/**
	 * Returns true when the page consumed the key; otherwise the activity's default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// first handled by current fragment
		return getCurrentPageFragment().onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// onBack returns true when the page handled the press; only otherwise does the default
		// back run, which may finish the activity.
		if (!getCurrentPageFragment().onBack()) {
			super.onBackPressed();
		}
	}

	public abstract MenuDrawer getMenuDrawer();

	public abstract int getFrameContainer();

	public abstract void showDashBoard();

	protected abstract void changeFragment(int position);

	public PageFragment getCurrentPageFragment() {
		return (PageFragment) getSupportFragmentManager().findFragmentById(getFrameContainer());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getCurrentPageFragment().onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean isInternetConnected(){
		return new CheckInternetConnection(this).isConnectInternet();
	}
	
	public boolean isGPSConnected(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the GPS provider is enabled in settings, not whether a position has been
		// obtained.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public boolean isGPSLocationSet(){
		return (GpsService.gpsState == 3);
	}
	
	public void onBackImidiate() {
		// Pops the current page's child back stack directly, skipping the page's own onBack
		// handling.
		getCurrentPageFragment().getChildFragmentManager().popBackStack();
	}

}
