/*
 * Main screen: hosts page fragments in R.id.container under a left sliding menu drawer and starts
 * the GPS and hack-update services. On a fresh start, onCreate first deletes a hack left
 * unfinished, then warns of hacks waiting to sync, builds the drawer and shows the dashboard; on
 * recreation it shows the saved menu position again through changeFragment. Menu list positions
 * map directly to pages, and currentId tracks the shown position for onSaveInstanceState. onClick
 * handles the drawer's share and logout buttons and the buttons of the dialogs they open, while
 * onTouchEvent tracks an active pointer id across multi-touch events.
 */
package uk.co.calreno.hackmeter.v2.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.fragment.NestedFragApp;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.MenuAdapter;
import uk.co.calreno.hackmeter.dialog.DialogShare;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.MenuItem;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.service.updater.UpdateHackService;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.v2.about.AboutPage;
import uk.co.calreno.hackmeter.v2.dashboard.DashBoardPage;
import uk.co.calreno.hackmeter.v2.explore.ExplorePage;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorsePage;
import uk.co.calreno.hackmeter.v2.profile.MyProfilePage;

public class MainActivityV2 extends BaseNestedActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	public MenuDrawer menuDrawer;

	private MenuAdapter adapter;

	private View btn_logout;

	
	/**
	 * Set only on a fresh start; changeFragment uses its own local variable of the same name.
	 */
	private PageFragment page;

	private DialogShare dialogShare;
	private View btn_share;

	/**
	 * Only when true does onCreate set the drawer's slide icon; nothing here changes it from
	 * false.
	 */
	protected boolean isMenuDrawer = false;
	/**
	 * Position of the page last chosen through changeFragment; stays -1 until then.
	 */
	protected int currentId = -1;

	private static final String CURRENT_POSITION = "current_position";
	public TransparentProgressDialog loadingDialog = null;
	/**
	 * Updated by onTouchEvent and onSecondaryPointerUp as pointers go down and up.
	 */
	public int mActivePointerId;
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Static handle on the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static Context mainActivityContext = null;

	private FrameLayout frameContainer;
	
	@Override
	public int getFrameContainer() {
		return R.id.container;
	}

	@Override
    public void showDashBoard() {
        changeFragment(0);
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Loaded before changeFragment can run below, since its profile-page branch writes through
		// these preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mainActivityContext = this;

		// Cleanup runs first so the pending count below already reflects the removed and re-added
		// transactions. A recreation (rotation) keeps the hack that is running.
		if (savedInstanceState == null) {
			DeleteAbandonedHack();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int pendingHackCount = Transaction.getPendingHacks(App.getInstance());

		// The dialog appears only when at least one hack waits to sync; its OK button just closes
		// it.
		if (pendingHackCount > 0) {

			builder.setTitle("Track My Hack");
			builder.setMessage("You have " + pendingHackCount + " hacks to be synced. Syncing will begin now ...")
					.setPositiveButton("OK", null);
			builder.show();
		}

		// Both services are started on every creation, recreations included.
		startService(new Intent(this, GpsService.class));
		startService(new Intent(this, UpdateHackService.class));
		
		App.isRestarted = false;
		App.isRun = true;
		App.runningClazz = this.getClass();

		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, 1);

		if (isMenuDrawer) {
			menuDrawer.setSlideDrawable(R.drawable.ic_drawer);
		}

		menuDrawer.setDrawerIndicatorEnabled(true);
		menuDrawer.setDropShadowEnabled(false);
		// The menu takes 83% of the screen width, truncated: a 1080-pixel-wide screen gives 896
		// pixels.
		menuDrawer.setMenuSize((int) (getResources().getDisplayMetrics().widthPixels * 0.83));
		// add or set content
		View menuView = getLayoutInflater().inflate(R.layout.layout_menu, null);
		menuDrawer.setMenuView(menuView);
		menuDrawer.setOffsetMenuEnabled(true);
		

		menuDrawer.setContentView(R.layout.activity_main);
		menuDrawer.removeView(menuDrawer.getMenuView());

		ListView listView = (ListView) findViewById(R.id.list_menu);

		btn_share = findViewById(R.id.btn_share);
		btn_logout = findViewById(R.id.btn_logout);

		btn_logout.setOnClickListener(this);
		btn_share.setOnClickListener(this);

		// Each list position is passed unchanged to changeFragment, so the order from
		// MenuItem.build must match the mapping there.
		adapter = new MenuAdapter(this, MenuItem.build(), 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// A fresh start shows the dashboard, tagged with its class name like the pages
		// changeFragment adds.
		if (savedInstanceState == null) {
			page = new DashBoardPage();

			getSupportFragmentManager().beginTransaction()
					.add(getFrameContainer(), page, page.getClass().getName()).commit();
		}else{
			// On recreation, the saved position (0 if missing) picks the page again, replacing
			// what the fragment manager restored.
			currentId = savedInstanceState.getInt(CURRENT_POSITION, 0);
			changeFragment(currentId);
		}
		
		
	}

	/**
	 * The current page decides first; the default runs only when the container holds no page.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		return getCurrentPageFragment() != null ? getCurrentPageFragment().onOptionsItemSelected(item) : super
				.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adpview, View view, int position, long id) {
		adapter.setCheckedItem((MenuItem) adpview.getAdapter().getItem(position));

		changeFragment(position);

		menuDrawer.closeMenu();
	}

	/**
	 * Positions map to pages as 0 dashboard, 2 horse, 3 explore and 4 about. Any other value, 1
	 * included, opens the profile page and records in preferences that it was reached from the
	 * drawer.
	 */
	@Override
	protected void changeFragment(int position) {

		currentId = position;
		PageFragment page;
		if (position == 0) {
			page = new DashBoardPage();
		} else if (position == 4) {
			page = new AboutPage();
		}  
		else if (position == 3) {
			page = new ExplorePage();
			
		} else if(position == 2) {
			page = new MyHorsePage();
			
		}
		else {
			page = new MyProfilePage();
			editor = prefs.edit();
			editor.putString("Direct_navigation",
					"navFromNavigationDrawer").apply();
		}

		String TAG = page.getClass().getName();
		// Each page is tagged with its class name and starts from the state the application keeps
		// under that tag, so reopening a page restores it. The cast requires the Application to be
		// a NestedFragApp.
		Fragment.SavedState savedState = ((NestedFragApp) getApplication()).getFragmentSavedState(TAG);
		
		page.setInitialSavedState(savedState);
		getSupportFragmentManager().beginTransaction().replace(getFrameContainer(), page, TAG).commit();
	}

	@Override
	public MenuDrawer getMenuDrawer() {
		return menuDrawer;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// currentId is -1 until a menu item is picked; the dashboard then shows, so 0 is saved.
		outState.putInt(CURRENT_POSITION, currentId == -1 ? 0 : currentId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// btn_ok is the left button of the logout dialog built below, which reports clicks here;
		// the sync service is stopped before logging out.
		case R.id.btn_ok:
			stopService(new Intent(this, UpdateHackService.class));
			User.logOut(MainActivityV2.this);
			break;
		// These share ids come from the DialogShare opened under btn_share, which is given this
		// activity as its listener.
		case R.id.btnShareEmail:
			getCurrentPageFragment().getCurrentFragment()
					.onShareEmail("https://play.google.com/store/apps/details?id=uk.co.calreno.hackmeter");
			break;
			
		case R.id.btnShareTwitter:
			getCurrentPageFragment().getCurrentFragment()
					.onShareTwitter("https://play.google.com/store/apps/details?id=uk.co.calreno.hackmeter");
			break;
			
		case R.id.btnShareFacebook:
			Intent intent = new Intent(MainActivityV2.this, FacebookHelper.class);
			intent.putExtra("URL_SHARE", "https://play.google.com/store/apps/details?id=uk.co.calreno.hackmeter");
			startActivity(intent);
			break;
			
		case R.id.btn_share:

			// Any share dialog still showing is dismissed first, so only one stays on screen.
			if (dialogShare != null && dialogShare.isShowing())
				dialogShare.dismiss();

			dialogShare = new DialogShare(this, null, this);
			dialogShare.setTitle("Share Via");
			dialogShare.setCancelable(false);
			dialogShare.show();

			break;

		case R.id.btn_logout:
			DialogWith2Buttons dialogLogout = new DialogWith2Buttons(this, null, this);
			dialogLogout.setTitle("Logout");
			int countposted = Transaction.getPendingHacks(App.getInstance());
			// The message warns about unsynced hacks when any are pending. btn_no has no case here
			// and falls to default.
			if (countposted > 0) {
				dialogLogout.setContent(getResources().getString(R.string.text_logout_message_pending_hacks));
			} else {
				dialogLogout.setContent(getResources().getString(R.string.text_logout_message));
			}
			dialogLogout.setButtonLeft(R.id.btn_ok, "Yes");
			dialogLogout.setButtonRight(R.id.btn_no, "No");
			dialogLogout.show();
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.isVisible = true;

		Transaction.getPendingHacks(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		App.isVisible = false;
	}

	@Override
	protected void onDestroy() {
		mainActivityContext = null;
		// A recreation (rotation) keeps the hack and the sync running; only leaving the app stops them.
		if (isFinishing()) {
			// Only when the app is really closing is the running hack stopped, and that happens
			// before the sync service is stopped.
			getCurrentPageFragment().getCurrentFragment().stopHackOnAppExit();
			stopService(new Intent(this, UpdateHackService.class));
		}

		super.onDestroy();
	}

	/**
	 * Clears out a hack whose id is stored under INCOMPLETE_HACK: its hack and event rows,
	 * coordinates and transactions are deleted, and ACTIVE_HACK is reset to empty. Does nothing
	 * when no id is stored.
	 */
	public void DeleteAbandonedHack() {

		// Delete abandoned hack if there is on start
		SharedPreferences mAppSharedPreferences = AppPreferences.getSingleInstance(this).getAppPrefs();
		if (mAppSharedPreferences.getString(Const.INCOMPLETE_HACK, "").length() != 0) {
			String hack_Id = mAppSharedPreferences.getString(Const.INCOMPLETE_HACK, "");
			DatabaseAccessor<Hack> hackDatabaseAccessor = new DatabaseAccessor<Hack>(Hack.class);
			hackDatabaseAccessor.delete("hack_Id like '?'", hack_Id);

			DatabaseAccessor<Event> eventDatabaseAccessor = new DatabaseAccessor<Event>(Event.class);
			eventDatabaseAccessor.delete("hack_Id like '?'", hack_Id);

			// Checked before the hack's transactions are deleted below, so it reflects what was
			// stored.
			Boolean isStarthackPresent = Transaction.isStartHackPresent(this, hack_Id);
			CoordinateDatabase.deleteByHack(this, hack_Id);
			Transaction.deleteTransactionByHack(this, hack_Id);

			Hack hack = new Hack();
			hack.hack_id = hack_Id;

			// When no start transaction existed, an event with code 5 is queued for the hack with
			// the current timestamp.
			if (!isStarthackPresent)
				Transaction.addHackEventToTransaction(this, hack, 5, TimerUtil.timeStamp());

			mAppSharedPreferences.edit().putString(Const.ACTIVE_HACK, "").commit();

		}
	}

	/**
	 * On a cancel whose active pointer index is out of range, the event is consumed. On down,
	 * pointer-down and pointer-up, when super handled the event the active id is updated and false
	 * is returned. Every other case returns super's result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int pointerCount = MotionEventCompat.getPointerCount(ev);
			int activeIndex = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, activeIndex);
			// Find the index of the active pointer and fetch its position
			final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
			if (pointerIndex > -1 && pointerIndex < pointerCount)
				super.onTouchEvent(ev);
			else
				return true;

		} else {
			if (ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
				if (super.onTouchEvent(ev)) {
					final int ia = MotionEventCompat.getActionIndex(ev);
					mActivePointerId = MotionEventCompat.getPointerId(ev, ia);
					return false;
				}
			} else {
				if (ev.getAction() == MotionEvent.ACTION_POINTER_UP) {
					if (super.onTouchEvent(ev)) {
						onSecondaryPointerUp(ev);
						return false;
					}
				} else {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						if (super.onTouchEvent(ev)) {
							mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
							return false;
						}
					}
				}
			}

		}
		return super.onTouchEvent(ev);
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int ia = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, ia);
		if (pointerId == mActivePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = ia == 0 ? 1 : 0;
			mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
		}

	}

}
