/*
 * Base class for the screens shown inside a page's child container. It inflates the layout from
 * getFrameContainer, handles back keys and action-bar home taps, and moves to another screen by
 * replacing the current page's child fragment. When a subclass opts in, it starts and binds
 * TimerService and GpsService on resume and unbinds them on pause. The getters for those services
 * return null until the connection callbacks have run. It also saves the shared config through
 * IManager on pause and restores it once the activity is created. Subclasses change behaviour by
 * overriding hooks that default to false or do nothing here, and it also holds form helpers, share
 * actions and the teardown of a live hack.
 */
package uk.co.calreno.hackmeter.v2.base;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.fragment.ResultListener;
import com.calnorix.templateproject.manager.ShareManager;
import com.calnorix.templateproject.map.GPSTracker;
import com.calnorix.templateproject.share.twitter.v2.Twitt_Sharing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.service.TimerService;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.CheckInternetConnection;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.v2.dashboard.MapView;

public abstract class NestedFragment extends SherlockFragment implements
		NestedImp, LocationListener, ResultListener {

	/**
	 * Set in onCreateView; findViewById and the swipe listener both depend on it, so neither can
	 * be used before the view is inflated.
	 */
	protected View _root;
	private TimerService timerService;
	private ServiceConnection timerConnection;
	private Intent timerServiceIntent;
	private GpsService gpsService;
	private ServiceConnection gpsConnection;
	private Intent gpsServiceIntent;
	private GPSTracker gpsTracker;

	/**
	 * Request code passed to the Play services error dialog, so its outcome comes back through
	 * onActivityResult with this code.
	 */
	final int RQS_GooglePlayServices = 1;

	public NestedFragment() {

	}

	// marks every "*" (and the character after it) in red
	public static SpannableString appendSpan(String textCurrent) {
		String appendText = "";
		int indexStart;
		SpannableString wordtoSpan = new SpannableString(appendText);
		if (!TextUtils.isEmpty(textCurrent)) {
			// The trailing space keeps the two-character span in range when "*" is the last
			// character. For "Name*" the text becomes "Name* ", the first "*" is at 4, indexStart
			// becomes 5 and the span covers 4 to 6.
			textCurrent += " ";
			wordtoSpan = new SpannableString(textCurrent);
			indexStart = 0;
			while (true) {
				// indexOf returns -1 when no "*" is left, so indexStart becomes 0 and the loop
				// stops. Otherwise indexStart is one past the match, which also moves the next
				// search forward.
				indexStart = wordtoSpan.toString().indexOf("*", indexStart) + 1;
				if (indexStart <= 0)
					break;
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED),
						indexStart - 1, indexStart + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// A null or empty input gives an empty SpannableString, never null.
		return wordtoSpan;
	}

	public boolean onBack() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Created once per fragment instance and handed out through getGpsTracker.
		gpsTracker = new GPSTracker(getMainActivity());
		getMainActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void showToast(String msg) {
		Toast.makeText(getMainActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_root = inflater.inflate(getFrameContainer(), container, false);

		// Must run after _root is set, because the touch listener is attached to it.
		onSwipe();
		return _root;
	}

	public void onSwipe() {
		if (isSwipeable()) {
			final GestureDetector gesture = new GestureDetector(getActivity(),
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onDown(MotionEvent e) {
							// Returning true for the down event makes onTouchEvent report the
							// gesture as consumed, so the view keeps receiving the moves that lead
							// to a fling.
							return true;
						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							final int SWIPE_MIN_DISTANCE = 120;
							final int SWIPE_MAX_OFF_PATH = 250;
							final int SWIPE_THRESHOLD_VELOCITY = 200;
							try {
								// A fling that drifts more than 250 px vertically is not treated
								// as a horizontal swipe. Otherwise, a leftward move over 120 px at
								// more than 200 px per second opens MapView with a back-stack
								// entry.
								if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
									return false;
								// swipe from right to left
								if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
										&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
									showNext(new MapView(),
											AnimationType.Horizontal, true);
								} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
										&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								}
							} catch (Exception e) {
								// ignore...
							}
							// Any exception in the checks above is swallowed, and the result comes
							// from SimpleOnGestureListener, which reports the fling as not
							// handled.
							return super.onFling(e1, e2, velocityX, velocityY);
						}
					});

			_root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gesture.onTouchEvent(event);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back presses are offered to onBack; any other key, or a back press onBack declines,
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onBack()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public View findViewById(int id) {
		return _root.findViewById(id);
	}

	@Override
	public void onPause() {
		// Unbinding comes before saving, and a failure while saving the config is ignored so that
		// super.onPause still runs.
		unBindService();
		try {
			IManager.getInstance().save(App.configManager, new Gson());
		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			// Binding failures are ignored; the service getters then simply stay null.
			bindService();
		} catch (Exception e) {

		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores what onPause saved through the same IManager and App.configManager pair.
		IManager.getInstance().restore(App.configManager, new Gson());
		getMainActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public BaseNestedActivity getMainActivity() {
		// The host activity must be a BaseNestedActivity, otherwise this cast throws.
		return (BaseNestedActivity) getActivity();
	}

	public void showNext(NestedFragment fragment, AnimationType animationType,
			boolean enableBackStack) {

		// The new fragment goes into the child manager of whichever page the activity reports as
		// current, not into this fragment's own manager.
		PageFragment pageFragment = this.getMainActivity()
				.getCurrentPageFragment();

		FragmentManager child = pageFragment.getChildFragmentManager();
		FragmentTransaction transaction = child.beginTransaction();

		// animate in/out
		if (animationType == AnimationType.Horizontal) {
			// The four resources are the enter, exit, pop-enter and pop-exit animations. Any other
			// AnimationType commits with no custom animation.
			transaction.setCustomAnimations(R.anim.enter_from_right,
					R.anim.exit_to_left, R.anim.enter_from_left,
					R.anim.exit_to_right);
		} else if (animationType == AnimationType.Vertical) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top, R.anim.slide_in_from_top,
					R.anim.slide_out_to_bottom);
		}

		// The class name is used both as the fragment tag and as the back-stack entry name.
		String TAG = fragment.getClass().getName();

		transaction.replace(pageFragment.getFrameContainer(), fragment, TAG);

		if (enableBackStack) {
			transaction.addToBackStack(TAG);
		}

		transaction.commit();
	}

	public void showPage(int position, NestedFragment fragment,
			AnimationType animationType, boolean enableBackStack) {

		// The page is switched first, so that showNext looks up the page the activity reports as
		// current after the switch.
		this.getMainActivity().changeFragment(position);

		showNext(fragment, animationType, enableBackStack);
	}

	protected boolean isTrackingTimerService() {
		return false;
	}

	protected boolean isTrackingGpsService() {
		return false;
	}

	/**
	 * Bind service to this Fragment
	 */
	private void bindService() {
		// The intent is created and started only on the first bind; later resumes reuse it and
		// only bind again.
		if (isTrackingTimerService()) {
			if (this.timerServiceIntent == null) {
				timerServiceIntent = new Intent(getMainActivity(),
						TimerService.class);
				getMainActivity().startService(this.timerServiceIntent);
			}
			// The connection object is also created once and reused, so unBindService can pass the
			// same instance that was bound.
			if (this.timerConnection == null) {
				this.timerConnection = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						// The binder is cast to TimerBinder, so this connection only works with
						// TimerService's binder. The subclass hook runs only after the service
						// reference has been set.
						timerService = ((TimerService.TimerBinder) service).getService();
						// notify child fragment
						onTimerConnected();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						timerService = null;
					}
				};
			}
			getMainActivity().bindService(this.timerServiceIntent,
					this.timerConnection, 1);
		}

		if (isTrackingGpsService()) {
			if (this.gpsServiceIntent == null) {
				gpsServiceIntent = new Intent(getMainActivity(), GpsService.class);
				getMainActivity().startService(this.gpsServiceIntent);
			}
			if (this.gpsConnection == null) {
				this.gpsConnection = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						// The fragment registers itself as the service's location listener before
						// the hook runs, so onLocationChanged can start receiving updates from
						// that point.
						gpsService = ((GpsService.GpsBinder) service).getService();
						gpsService.setLocationListener(NestedFragment.this);
						onGpsConnected();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						gpsService = null;
					}
				};
			}
			getMainActivity().bindService(this.gpsServiceIntent,
					this.gpsConnection, 1);
		}

	}

	/**
	 * Unbind service to this Fragment
	 */
	private void unBindService() {
		// Each connection is unbound only when its tracking flag is still on and the connection
		// was created by an earlier bind.
		if (isTrackingTimerService()) {
			if (timerConnection != null) {
				getMainActivity().unbindService(timerConnection);
			}
		}
		if (isTrackingGpsService()) {
			if (gpsConnection != null) {
				getMainActivity().unbindService(gpsConnection);
			}
		}
	}

	public TimerService getTimerService() {
		return timerService;
	}

	public GpsService getGpsService() {
		return gpsService;
	}

	protected void onTimerConnected() {

	}

	protected void onGpsConnected() {

	}

	/**
	 * Check availability of map in Device
	 * 
	 * @return true device is support google map
	 */
	protected boolean checkMapAvailable() {
		boolean result = true;
		// Check status available Google Service
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getMainActivity());
		// Any result other than SUCCESS makes the method return false, even when Play services
		// gives no dialog to show.
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
					getMainActivity(), RQS_GooglePlayServices);
			if (errorDialog != null) {
				errorDialog.show();
			}
			result = false;
		}
		return result;
	}

	// no font is applied to the given views
	protected void setFont(View... views) {
		for (View view : views) {
			if (view != null && !(view instanceof TextView)) {
			}
		}
	}

	public boolean showFilter() {
		return false;
	};

	public boolean showActionOverFlow() {
		return false;
	};

	public boolean showUpAction() {
		return false;
	};

	protected void resetTextView(int... views) {
		for (int i = 0; i < views.length; i++) {
			// Ids are resolved against _root; ids that are missing or not TextViews are skipped.
			View v = this.findViewById(views[i]);
			if (v != null && v instanceof TextView) {
				((TextView) v).append("  ");
				((TextView) v).setText("");

			}
		}
	}

	public void onPageSelected() {

	};

	// hide keyboard
	protected void onHideKeyboard() {
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		if (getActivity().getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onHideKeyboard();
		// onRemoveMap runs only while the activity is still present and not finishing. The
		// keyboard is hidden in either case.
		if (getActivity() != null
				&& !getActivity().isFinishing()) {
			onRemoveMap();
		}

	}

	protected void onRemoveMap() {

	}

	protected void updateHint(TextView... editTexts) {
		for (TextView editText : editTexts) {
			String hint;
			// Trimmed hints that are not empty get a trailing "*" if they lack one and are then
			// coloured by appendSpan. For example, "Email" becomes "Email*" with the "*" shown in
			// red.
			hint = editText.getHint().toString().trim();
			if (!TextUtils.isEmpty(hint)) {
				// auto check next character
				if (!hint.endsWith("*")) {
					hint += "*";
				}

				editText.setHint(appendSpan(hint));
			}
		}

	}
	protected void clearForm(TextView... textViews) {
		for (int i=0;i<textViews.length;i++) {
			// Every entry must be non-null, because there is no null check here.
			textViews[i].setText("");
		}
	}
	// intialize listener for views
	protected void setUpViewClickListener(View.OnClickListener listener,
			View... views) {
		for (View viewItem : views) {
			if (viewItem != null) {
				viewItem.setOnClickListener(listener);
			}
		}
	}

	protected void setUpViewClickListener(View.OnClickListener listener,
			int... vIds) {
		for (int vId:vIds) {
			// An id not found under _root yields null, which the View overload skips.
			View viewItem =findViewById(vId);
			setUpViewClickListener(listener,viewItem);
			}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();

		// If the title id lookup failed, getTitleActionBarId returns 0 and the comparison is made
		// against 0.
		if (itemId == android.R.id.home || itemId == getTitleActionBarId()) {
			MenuDrawer mMenuDrawer = getMainActivity().getMenuDrawer();
			// With the drawer closed and back enabled, the tap acts as Back; in every other case
			// it opens or closes the drawer.
			if (mMenuDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED
					&& showActionBack()) {
				getMainActivity().onBackPressed();
			} else {
				mMenuDrawer.toggleMenu();
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	private int getTitleActionBarId() {
		int id = 0;

		try {
			if (Build.VERSION.SDK_INT < 11) {
				// Reads the title view id by reflection. Below API 11 it comes from
				// ActionBarSherlock's R class, and from the platform's internal R class otherwise.
				// On any failure it prints the stack trace and returns 0.
				id = Class.forName("com.actionbarsherlock.R$id")
						.getField("abs__action_bar_title").getInt(null);
			} else {
				id = Class.forName("com.android.internal.R$id")
						.getField("action_bar_title").getInt(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	protected boolean showActionBack() {
		return true;
	}

	protected boolean isSwipeable() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onShareEmail(String shareUrl) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(getString(R.string.text_email_content));
		// The URLSpan starts before the newline, so it covers "\n " plus the URL.
		int start = builder.length();
		String url = "\n " + shareUrl;
		builder.append(url);
		int end = builder.length();
		builder.setSpan(new URLSpan(shareUrl), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.text_email_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, builder);
		emailIntent.setType("text/html");

		final PackageManager pm = getMainActivity().getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(
				emailIntent, 0);
		ResolveInfo best = null;
		// If several activities match, the last one whose package ends in ".gm" or whose class
		// name contains "gmail" wins. With no match, the intent is left implicit.
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail")) {
				best = info;
			}
		}

		// GMail Type
		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);
		try {
			// A failure to start the activity, including when nothing handles the intent, shows a
			// toast instead of throwing.
			getMainActivity().startActivity(emailIntent);
		} catch (Exception e) {
			showToast("Can not share this.");
		}
	}

	public void onShareTwitter(String text) {

		// Empty or null text uses ShareManager with the app config. Otherwise the message is the
		// text, a newline, the share title and the app URL, posted through Twitt_Sharing.
		if (TextUtils.isEmpty(text)) {
			ShareManager.newInstance().shareTwitter(Const.getConfig(),
					getMainActivity().getShareOptions());
		} else {
			String msg = text + "\n"
					+ getMainActivity().getShareOptions().getShareTitle()
					+ getMainActivity().getShareOptions().getAppUrl();

			Twitt_Sharing objTwitter;
			try {
				objTwitter = new Twitt_Sharing(getMainActivity(),
						"YOUR_TWITTER_CONSUMER_KEY",
						"YOUR_TWITTER_CONSUMER_SECRET");
				objTwitter.shareToTwitter(msg, null);
			} catch (Exception e) {
				showToast("We can not use this function at the present time, please try later!");
			}

		}

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onResult(String result) {
	}

	// check internet connection
	protected boolean isInternetConnected() {
		CheckInternetConnection cic = new CheckInternetConnection(
				getMainActivity());
		return cic.isConnectInternet();
	}

	protected GPSTracker getGpsTracker() {
		return gpsTracker;
	}

	public void stopHackOnAppExit() {
		// The timer and GPS are stopped only if their services are bound, since the getters are
		// null otherwise.
		if (getTimerService() != null && getTimerService().getTimer() != null) {
			getTimerService().getTimer().stop();
		}
		// stop sending the gps location
		if (getGpsService() != null) {
			getGpsService().stopGps();
		}

		Hack h = Hack.getCurrentHack();

		if (h != null) {
			// The event is recorded before the hack is flagged, so it is saved with the hack's
			// state as it was up to then.
			Event.save(5, h, TimerUtil.timeStamp());
			h.is_deleted = true;
			h.live = 0;
			h.is_live = false;
			Hack.saveHack(h);
		}

		if (getGpsService() != null) {
			getGpsService().stopGps();
		}
	}

	public abstract String getActionBarTitle();
}
