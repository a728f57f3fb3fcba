/*
 * Shows a map of hacks fetched from the server, either around the user's GPS position or from
 * friends, and lets a user who owns a purchase switch between live and finished hacks. Each
 * successful request splits the returned hacks by is_live into a pair of lists. FILTER (1 near me,
 * 2 friends) and isTracking then pick which of the four lists onTrackingFilter draws, and
 * mapMarkers ties every drawn marker to its Hack so a tap can load the owner's profile into a
 * dialog. Live tracking is unlocked by a chain of steps: product lookup, the in-app purchase flow,
 * onActivityResult, server receipt validation, and finally an update of the stored user and the
 * UI. Marker drawing relies on mMap, which is only fetched in onResume.
 */
package uk.co.calreno.hackmeter.v2.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.SegmentedControl.SegmentedGroup;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.map.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogFilter;
import uk.co.calreno.hackmeter.dialog.DialogPopup;
import uk.co.calreno.hackmeter.dialog.DialogProfile;
import uk.co.calreno.hackmeter.dialog.DialogWith1Button;
import uk.co.calreno.hackmeter.inappbilling.IabHelper;
import uk.co.calreno.hackmeter.inappbilling.IabResult;
import uk.co.calreno.hackmeter.inappbilling.Inventory;
import uk.co.calreno.hackmeter.inappbilling.Purchase;
import uk.co.calreno.hackmeter.model.Explore;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.MapUtil;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;
import uk.co.calreno.hackmeter.v2.profile.ProfileHackDetailView;
import uk.co.calreno.hackmeter.v2.profile.friend.FriendTabView;

public class ExploreMainView extends NestedFragment implements OnClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Unlock button, shown only while the stored user has no purchases (see
	 * updateUIInAppPurchase).
	 */
	private View btn_unlock;
	private View view_unlock;
    /**
     * Tracking buttons: tapping btn_tracking_off turns tracking on and tapping btn_tracking_on
     * turns it off, both through onClick.
     */
    private Button btn_tracking_on;
    private Button btn_tracking_off;
    /**
     * On/Off segment shown instead of the tracking buttons once a purchase exists; its listener
     * mirrors the button handling.
     */
    private SegmentedGroup liveTrackingSegment;
    private RadioButton rbLiveTrackingOn;
    private RadioButton rbLiveTrackingOff;
    /**
     * Map type segment; its checked label is stored in preferences and restored in onResume.
     */
    private SegmentedGroup mapTypeSegment;
    private RadioButton typeEarthMain;
    private RadioButton typeMapMain;
	

	/**
	 * Fetched from the map fragment in onResume and may be null if the map is not ready yet; every
	 * marker redraw calls methods on it.
	 */
	private GoogleMap mMap;
	/**
	 * Child map fragment; it is looked up first so a fragment already held by the child manager,
	 * for example after recreation, is reused instead of being added twice.
	 */
	private SupportMapFragment fragment;
	/**
	 * Request code handed to the Play services error dialog.
	 */
	final int RQS_GooglePlayServices = 1;
	/**
	 * Created in onCreate so it exists before onActivityCreated sends the first near-me request,
	 * which reads its coordinates.
	 */
	private GPSTracker tracker;
	/**
	 * 1 means near me and 2 means friends; only onClick changes it, from the filter dialog
	 * buttons. With isTracking it selects one of the four hack lists.
	 */
	private int FILTER = 1;
	/**
	 * True shows live hacks at their current location; false shows finished hacks at their start
	 * point.
	 */
	private boolean isTracking = false;
	
	private HackParser parserTracking;
	private HackParser parseFriendHack;
	
	/**
	 * Links each drawn hack marker to its Hack for onMarkerClick. It is cleared together with the
	 * map on every redraw, so no stale Marker keys survive. The own-location marker is never
	 * added, so tapping it does nothing.
	 */
	private Map<Marker, Hack> mapMarkers = new HashMap<Marker, Hack>();
	private DialogProfile dialogProfile;
	
	/**
	 * Each of these four lists is replaced with a fresh list on every successful request, never
	 * appended to.
	 */
	private List<Hack> listTrackOn = new ArrayList<Hack>();
	private List<Hack> listTrackOff = new ArrayList<Hack>();
	private List<Hack> listTrackFriendOn = new ArrayList<Hack>();
	private List<Hack> listTrackFriendOff = new ArrayList<Hack>();

    /**
     * Derived in updateUIInAppPurchase from whether the stored user's purchases list is non-empty.
     */
    private boolean isPurchased = false;
	/**
	 * Assigned only when the Play services check in onActivityCreated succeeds; every request
	 * shows it and dismisses it again in its callbacks.
	 */
	private TransparentProgressDialog dialog;
	private DialogWith1Button inAppDialog;
    private AppPreferences mapTypePrefs;

    ////////////IAB///////////
    private static String ITEM_SKU = "livetrack";
    /**
     * Passed as the extra data string to launchPurchaseFlow.
     */
    private static String PURCHASE_TOKEN = "mypurchasetoken";
    /**
     * Rebuilt in every onStart and set to null when setup fails; the purchase steps check it and
     * only log when it is null.
     */
    private IabHelper mHelper;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    /**
     * Popup used for live hacks; its buttons have no actions.
     */
    private DialogPopup popup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be
		// called at all.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		tracker = new GPSTracker(getMainActivity());
	}

	@Override
	public String getActionBarTitle() {
		// The same text is set again after every successful near-me request, replacing the friends
		// title.
		return "Explore (Near Me)";
	}

	@Override
	public int getFrameContainer() {
		return R.layout.fragment_explore_main;
	}

	@Override
	protected boolean showActionBack() {
		return false;
	}

	/**
	 * Profile loaded from the IManager store. It is a different object from the User values read
	 * elsewhere through User.getUser and User.getUserData.
	 */
	private UserProfile user;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		user = IManager.getInstance().get(UserProfile.class);
		mapMarkers = new HashMap<Marker, Hack>();
		UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
		utilABTitle.setTilteMain();
		
		// All gestures are off when the map is created; configMap turns scroll, zoom and rotate
		// back on once mMap is available.
		GoogleMapOptions options = new GoogleMapOptions()
	    .compassEnabled(false)
	    .mapType(GoogleMap.MAP_TYPE_NORMAL)
	    .rotateGesturesEnabled(false)
	    .scrollGesturesEnabled(false)
	    .tiltGesturesEnabled(false)
	    .zoomControlsEnabled(false)
	    .zoomGesturesEnabled(false);
		
		// Reuses an existing map fragment, such as one restored with the view, and only creates
		// and commits a new one when none is found.
		fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapProfile);
		if (fragment == null){
			fragment = SupportMapFragment.newInstance(options);
			getChildFragmentManager().beginTransaction().replace(R.id.mapProfile, fragment).commit();
		}
		// When Play services are not available, none of the tracking views are bound and no hack
		// request is made; only the map type segment below is wired up.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getMainActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(resultCode, getMainActivity(),
					RQS_GooglePlayServices);
		}else{
			// The progress dialog is not cancelable, so it stays on screen until a request
			// callback dismisses it.
			dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
			dialog.setTitle("Loading map view...");
			dialog.setCancelable(false);
			view_unlock = findViewById(R.id.view_unlock);
			btn_unlock = findViewById(R.id.btn_unlock);
			btn_tracking_on = (Button) findViewById(R.id.btn_tracking_on);
			btn_tracking_off = (Button) findViewById(R.id.btn_tracking_off);
			btn_tracking_on.setOnClickListener(this);
			btn_tracking_off.setOnClickListener(this);
			btn_unlock.setOnClickListener(this);
			liveTrackingSegment = (SegmentedGroup) findViewById(R.id.liveTrackingSegment);
			liveTrackingSegment.setTintColor(getResources().getColor(R.color.black));
			rbLiveTrackingOn = (RadioButton) findViewById(R.id.liveTrackingOn);
			rbLiveTrackingOff = (RadioButton) findViewById(R.id.liveTrackingOff);
			
			// Segment checks do the same as the tracking buttons: set isTracking, redraw markers
			// for the current FILTER, then refresh button visibility.
			liveTrackingSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        	@Override
	        	public void onCheckedChanged(RadioGroup group, int checkedId)	{
	        		if (group.getCheckedRadioButtonId() == rbLiveTrackingOff.getId()) {
	        			isTracking = false;
	        			onTrackingFilter();
	        			onTracking();
	        		} else if (group.getCheckedRadioButtonId() == rbLiveTrackingOn.getId()) {
                        isTracking = true;
                        onTrackingFilter();
                        onTracking();
	        		}
	        	}
	        });
			// Runs before the request so the buttons reflect the initial isTracking of false.
			// Markers are drawn later, by the request's success callback.
			onTracking();
			onRequestTrack();
            // Overrides the button visibility just set by onTracking, according to whether the
            // user has any purchase.
            updateUIInAppPurchase();
		}
        // Wired up whether or not Play services are available, because onResume always restores
        // the checked map type.
        mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
        mapTypeSegment = (SegmentedGroup) findViewById(R.id.mapTypeSegment);
        typeEarthMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeEarth);
        typeMapMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeMap);
        // Stores the checked radio's visible text. onResume compares that text against the
        // map_type_earth and map_type_map string resources, so the labels must match those strings
        // exactly or the choice is not restored. While mMap is null, neither the map type nor the
        // preference changes.
        mapTypeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == typeEarthMain.getId()) {
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mapTypePrefs.getAppPrefs().edit()
                                .putString(Const.MAP_TYPE_PREFS, typeEarthMain.getText().toString())
                                .commit();
                    }
                } else if (group.getCheckedRadioButtonId() == typeMapMain.getId()) {
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapTypePrefs.getAppPrefs().edit()
                                .putString(Const.MAP_TYPE_PREFS, typeMapMain.getText().toString())
                                .commit();
                    }
                }
            }
        });
	}

    /**
     * Dismisses any unlock dialog still showing so only one is open. OK starts the product lookup,
     * which leads into the purchase chain.
     */
    public void onUnlockClicked(){
        if (inAppDialog != null && inAppDialog.isShowing()){
            inAppDialog.dismiss();
        }
        inAppDialog = new DialogWith1Button(getMainActivity(), new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        getInAppProducts();
                        break;
                    default:
                        break;
                }
            }
        });
        inAppDialog.setTitle(getString(R.string.in_app_title));
        inAppDialog.setContent(getString(R.string.in_app_des));
        inAppDialog.show();
    }

    public void onShowGPSErrorDialog(){
        // Information-only dialog: the click handler is empty and the dialog cannot be cancelled
        // by back or an outside tap.
        DialogWith1Button errorGPS  = new DialogWith1Button(getMainActivity(), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        errorGPS.setTitle(getResources().getString(R.string.text_track_my_hack));
        errorGPS.setContent(getResources().getString(R.string.text_gps_error));
        errorGPS.setCancelable(false);
        errorGPS.show();
    }

    private void updateUIInAppPurchase(){
        // Prefers the stored user data, because validateReciept appends new purchases there, and
        // falls back to User.getUser when that is absent.
        User user = User.getUserData();
        if (user == null){
            user = User.getUser();
        }
        // Any non-empty purchases list counts as unlocked; the list contents are not checked
        // against ITEM_SKU.
        isPurchased = user.purchases != null && user.purchases.size() > 0 ? true : false;
        if (isPurchased){
            // Both branches hide the two tracking buttons, so the visibility onTracking sets just
            // before is always overridden. Only the unlock button or the segment stays visible.
            btn_unlock.setVisibility(View.GONE);
            liveTrackingSegment.setVisibility(View.VISIBLE);
            btn_tracking_off.setVisibility(View.GONE);
            btn_tracking_on.setVisibility(View.GONE);
        }else{
            btn_unlock.setVisibility(View.VISIBLE);
            btn_tracking_off.setVisibility(View.GONE);
            btn_tracking_on.setVisibility(View.GONE);
            liveTrackingSegment.setVisibility(View.GONE);
        }
    }

	private void onTracking() {
		// Toggles which tracking button is visible, then lets updateUIInAppPurchase settle the
		// final visibility.
		if (isTracking == true) {
			btn_tracking_on.setVisibility(View.VISIBLE);
			btn_tracking_off.setVisibility(View.GONE);
            updateUIInAppPurchase();
		}else{
			btn_tracking_off.setVisibility(View.VISIBLE);
			btn_tracking_on.setVisibility(View.GONE);
            updateUIInAppPurchase();
		}
		
	}
	
	private void onTrackingFilter() {
		// Picks one of four redraws from isTracking and FILTER; any other FILTER value draws
		// nothing. The options menu is invalidated so onCreateOptionsMenu can show or hide the
		// View item for the new state.
		if (isTracking == true && FILTER == 1) {
			onMarkerTrackingOnNearMe();
			getMainActivity().invalidateOptionsMenu();
		}else if (isTracking == false && FILTER == 1){
			onMarkerTrackingOffNearMe();
			getMainActivity().invalidateOptionsMenu();
		}else if (isTracking == true && FILTER == 2){
			onMarkerTrackingOnFriend();
			getMainActivity().invalidateOptionsMenu();
		}else if (isTracking == false && FILTER == 2){
			onMarkerTrackingOffFriend();
			getMainActivity().invalidateOptionsMenu();
		}
	}

	private void onZoomToUK(){
		// Animates the camera to this fixed coordinate at zoom 5.7; mMap must be non-null.
		LatLng edinburghNthWest = new LatLng(54.487876452344764,-2.4257972091436386);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(edinburghNthWest,(float) 5.7));  
	}
	
	private void onMarkerTrackingOffFriend(){
		// Friends, not tracking: pins at each hack's start point. Unlike the near-me versions,
		// there is no own-location marker and the camera does not move.
		mMap.clear();
		mapMarkers.clear();
		for (int i = 0; i < listTrackFriendOff.size(); i++) {
			Hack item = listTrackFriendOff.get(i);
			LatLng latLng = new LatLng(item.start_lat, item.start_lng);
			MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_icon)).position(latLng);
			Marker marker = mMap.addMarker(markerOptions);
			mapMarkers.put(marker, item);
		}
	}

	private void onMarkerTrackingOnFriend() {
		mMap.clear();
		mapMarkers.clear();
		for (int i = 0; i < listTrackFriendOn.size(); i++) {
			Hack item = listTrackFriendOn.get(i);
			LatLng latLng = null;
			// A live hack is placed at its currentLocation when the server sent one, otherwise at
			// its start point.
			if (item.currentLocation !=null ){
				latLng = new LatLng(item.currentLocation.getLat(), item.currentLocation.getLng());
			}else{
				latLng = new LatLng(item.start_lat, item.start_lng);
			}
			MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue)).position(latLng);
			Marker marker = mMap.addMarker(markerOptions);
			mapMarkers.put(marker, item);
		}
	}

	private void onMarkerTrackingOffNearMe() {
		mMap.clear();
		mapMarkers.clear();
		// Collects every point drawn so the camera can be fitted around all of them.
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		for (int i = 0; i < listTrackOff.size(); i++) {
			Hack item = listTrackOff.get(i);
			LatLng latLng = new LatLng(item.start_lat, item.start_lng);
			MarkerOptions options = new MarkerOptions()
			.position(latLng)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_icon));
			Marker marker = mMap.addMarker(options);
			mapMarkers.put(marker, item);
			list.add(latLng);
		}
		// The user's own position is drawn with a centre anchor and added to the fit list, but
		// never to mapMarkers.
		LatLng latLng = new LatLng(tracker.getLatitude(), tracker.getLongitude());
		MarkerOptions options = new MarkerOptions()
		.position(latLng)
		.anchor(0.5f, 0.5f)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location));
        mMap.addMarker(options);
        list.add(latLng);
        // The own location is always appended, so the list is never empty here. For example, 3
        // hacks give 4 points, and the camera is zoomed to cover them using the screen height and
        // width in pixels.
        if (list.size() > 0) {
        	int height = getResources().getDisplayMetrics().heightPixels;
    		int width = getResources().getDisplayMetrics().widthPixels;
    		MapUtil
    				.zoomToCoverAllMarkers(list, mMap, height, width);
		}
	}

	/**
	 * Near me, tracking: same as the finished version but uses live hacks, their current locations
	 * and blue pins.
	 */
	private void onMarkerTrackingOnNearMe() {
		mMap.clear();
		mapMarkers.clear();
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		for (int i = 0; i < listTrackOn.size(); i++) {
			Hack item = listTrackOn.get(i);
			LatLng latLng = null;
			if (item.currentLocation !=null ){
				latLng = new LatLng(item.currentLocation.getLat(), item.currentLocation.getLng());
			}else{
				latLng = new LatLng(item.start_lat, item.start_lng);
			}
			MarkerOptions options = new MarkerOptions()
			.position(latLng)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue));
			Marker marker = mMap.addMarker(options);
			mapMarkers.put(marker, item);
			list.add(latLng);
		}
		LatLng latLng = new LatLng(tracker.getLatitude(), tracker.getLongitude());
		MarkerOptions options = new MarkerOptions()
		.position(latLng)
		.anchor(0.5f, 0.5f)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location));
        mMap.addMarker(options);
        list.add(latLng);
        if (list.size() > 0) {
        	int height = getResources().getDisplayMetrics().heightPixels;
    		int width = getResources().getDisplayMetrics().widthPixels;
    		MapUtil
    				.zoomToCoverAllMarkers(list, mMap, height, width);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mMap is only assigned here, so the marker redraws triggered by request callbacks rely on
		// onResume having run first.
		mMap = fragment.getMap();
		if (mMap != null) {
			if (getGpsTracker().canGetLocation()) {
				double lat = getGpsTracker().getLatitude();
				double lng = getGpsTracker().getLongitude();
				// A latitude or longitude of exactly -1 is treated as "no fix" and only produces a
				// toast. Otherwise the camera jumps to the user at zoom 17; a later near-me redraw
				// reframes it around the markers.
				if (lat == -1 || lng == -1) {
					showToast("Can not get your location, please check GPS connection!");
				} else {
					LatLng latlng = new LatLng(
							getGpsTracker().getLatitude(), getGpsTracker()
									.getLongitude());
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
							17));
				}
			}
		}

        if (mMap != null) {
            configMap();
        }
        // Recreated when missing because the preference is read even if onActivityCreated left it
        // unset.
        if (mapTypePrefs == null){
            mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
        }
        // Defaults to the earth label, so on first use the earth radio is checked and its listener
        // switches the map to hybrid. setChecked only fires the listener when the checked radio
        // actually changes.
        String userMapType = mapTypePrefs.getAppPrefs().getString(Const.MAP_TYPE_PREFS, getString(R.string.map_type_earth));
        if (userMapType.equals(getString(R.string.map_type_earth))) {
            typeEarthMain.setChecked(true);
        } else if (userMapType.equals(getString(R.string.map_type_map))) {
            typeMapMain.setChecked(true);
        }
	}

	/**
	 * Config Map
	 */
	public void configMap() {
		// Must run after mMap is non-null. It reverses the gesture settings from the creation
		// options and routes marker taps to onMarkerClick.
		UiSettings uiSettings = mMap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScrollGesturesEnabled(true);
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(true);
		mMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		// The menu is cleared and inflated again on every invalidateOptionsMenu call from
		// onTrackingFilter.
		menu.clear();
		inflater.inflate(R.menu.menu_explore, menu);
		MenuItem itemView = menu.findItem(R.id.action_view);
		MenuItem itemTrack = menu.findItem(R.id.action_track);
		// The track item is always removed. The View item stays only for friends with tracking on,
		// which leads to ExploreFriendView.
		if (FILTER == 2 && isTracking) {
			menu.removeItem(itemTrack.getItemId());
		}else{
			menu.removeItem(itemTrack.getItemId());
			menu.removeItem(itemView.getItemId());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			// This fragment is passed as the dialog's click listener, so the Near Me and Friends
			// buttons arrive in onClick below.
			DialogFilter dialog = new DialogFilter(getMainActivity(), this, this);
			dialog.setButtonNearMe(R.id.btnFilterNearMe, "Near Me");
			dialog.setButtonFriend(R.id.btnFilterFriend, "Friends");
			dialog.setButtonCancel(R.id.btnFilterCancel, "Cancel");
			dialog.show();
		}else if (item.getItemId() == R.id.action_view) {
			showNext(new ExploreFriendView(), AnimationType.Horizontal, true);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Shared handler for the filter dialog buttons, the unlock button, the tracking buttons
		// and the failure dialog's button, which falls to default.
		switch (v.getId()) {
		case R.id.btnFilterNearMe:
			// Choosing a filter only starts a fetch; the markers are redrawn in that request's
			// success callback.
			FILTER = 1;
			onRequestTrack();
			break;
		case R.id.btnFilterFriend:
			FILTER = 2;
			onRequestFriendTrack();
			break;
		case R.id.btn_unlock:
			onUnlockClicked();
			break;
		// Tapping the button that shows "off" turns tracking on, and the reverse for the "on"
		// button.
		case R.id.btn_tracking_off:
			isTracking = true;
			onTrackingFilter();
			onTracking();
			break;
		case R.id.btn_tracking_on:
			isTracking = false;
			onTrackingFilter();
			onTracking();
			break;
		default:
			break;
		}
	}

	public void onRequestTrack() {
		// The near-me request needs both internet and GPS; each check stops before the progress
		// dialog is shown.
		if (!getMainActivity().isInternetConnected()){
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
			return;
		} else if (! getMainActivity().isGPSConnected()){
            onShowGPSErrorDialog();
            return;
        }
		dialog.show();
		final User user = User.getUser();
		Explore explore = new Explore();
		// The body carries the user id plus the current GPS coordinates, serialised with a null
		// argument to toJsonObject.
		explore.user_id = user.id;
		explore.lat = getGpsTracker().getLatitude();
		explore.lng = getGpsTracker().getLongitude();
		final String url = String.format(Const.buildAuthUrl("explore"));
		RestClient client = new RestClient(getMainActivity(), url,
				RequestMethod.POST, HackParser.class,
				new HttpCallback<BaseModel>() {
					@Override
					public void onHttpSuccess(BaseModel result) {
						dialog.dismiss();
						// Results are split by is_live; for example, 5 hacks with 2 live give
						// listTrackOn 2 and listTrackOff 3. Which set appears depends on
						// isTracking.
						if (result != null && result instanceof HackParser) {
							parserTracking = (HackParser) result;
							listTrackOn = new ArrayList<Hack>();
							listTrackOff = new ArrayList<Hack>();
							for (int i = 0; i < parserTracking.data.size(); i++) {
								if (parserTracking.data.get(i).is_live == true){
									listTrackOn.add(parserTracking.data.get(i));
								}else if(parserTracking.data.get(i).is_live == false){
									listTrackOff.add(parserTracking.data.get(i));
								}
							}
							// Unlike the friends callback, visibility is refreshed before the
							// redraw; the redraw uses FILTER as it stands, which onClick sets to 1
							// before calling here.
							onTracking();
							onTrackingFilter();
							getMainActivity().getSupportActionBar().setTitle("Explore (Near Me)");
						}
					}

					@Override
					public void onHttpError(HttpCallback.Response error) {
						// On error the existing lists and markers are left as they were.
						dialog.dismiss();
					}
				});
		client.addAuthen();
		client.addJsonContentType();
		client.setShowLog(true);
		client.setJSONString(explore.toJsonObject(null));
		client.runRequest();
	}
	
	/**
	 * Unlike the near-me request there is no GPS check, and only the user id is filled in.
	 */
	public void onRequestFriendTrack(){
		if (!getMainActivity().isInternetConnected()){
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
			return;
		}
		dialog.show();
		final User user = User.getUser();
		Explore explore = new Explore();
		explore.user_id = user.id;
		final String url = String.format(Const.buildAuthUrl("explore/friends"));
		RestClient client = new RestClient(getMainActivity(), url,
				RequestMethod.POST, HackParser.class,
				new HttpCallback<BaseModel>() {
					@Override
					public void onHttpSuccess(BaseModel result) {
						dialog.dismiss();
						if (result != null && result instanceof HackParser) {
							parseFriendHack = (HackParser) result;
							listTrackFriendOn = new ArrayList<Hack>();
							listTrackFriendOff = new ArrayList<Hack>();
							for (int i = 0; i < parseFriendHack.data.size(); i++) {
								if (parseFriendHack.data.get(i).is_live == true){
									listTrackFriendOn.add(parseFriendHack.data.get(i));
								}else if(parseFriendHack.data.get(i).is_live == false){
									listTrackFriendOff.add(parseFriendHack.data.get(i));
								}
							}
							// Redraws for the current FILTER, which onClick set to 2, then
							// refreshes visibility and switches the title to Friends.
							onTrackingFilter();
							onTracking();
							getMainActivity().getSupportActionBar().setTitle("Explore (Friends)");
						}
					}	

					@Override
					public void onHttpError(HttpCallback.Response error) {
						// Treats the error message as JSON and shows its "errors" string in a
						// dialog. A message that is not JSON, or has no such key, is only logged.
						// The progress dialog is dismissed in every case.
						if (error != null){
							String json = error.message;
							String errors;
							try {
								JSONObject jsnErr = new JSONObject(json);
								errors = jsnErr.getString("errors");
								dialogOnMyFriendRidesFailure(errors);
								}
							catch (JSONException ej){
								Log.d("JSONException", "in onRequestFriendTrack");
							}
						}
						dialog.dismiss();
					}
				});
		client.addAuthen();
		client.addJsonContentType();
		client.setShowLog(true);
		// Serialised through a Gson from GsonFactory.build(true, "lat", "lng") rather than the
		// null argument used for the near-me body.
		client.setJSONString(explore.toJsonObject(GsonFactory.build(true, "lat", "lng")));
		client.runRequest();
	}

	/**
	 * Create an error dialog when request on My Friend Rides has failed
	 *
	 */
	private void dialogOnMyFriendRidesFailure(String message){
		// This fragment handles the OK button; its id matches no case in onClick, so tapping it
		// only reaches the default branch there.
		DialogWith1Button dialogConfirm = new DialogWith1Button(getActivity(), this);
		dialogConfirm.setTitle(getString(R.string.app_name));
		dialogConfirm.setContent(message);
		dialogConfirm.setButton("OK");
		dialogConfirm.show();
	}
	
	private void showPopupLive(final Hack hack){
		// Loads the hack owner's profile by hack.user_id before any dialog is built, so a tap
		// without internet only shows a toast.
		if (!getMainActivity().isInternetConnected()){
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
			return;
		}
		dialog.show();
		final String url = String.format(Const.buildAuthUrl("users/%1$s"), hack.user_id);
		RestClient client = new RestClient(getMainActivity(), url, RequestMethod.GET, UserProfile.class, new HttpCallback<BaseModel>() {
			@Override
			public void onHttpSuccess(BaseModel result) {
				dialog.dismiss();
				if (result != null && result instanceof UserProfile) {
					UserProfile profile = (UserProfile) result;
					final User user = profile.data;
                    // A hack counts as finished only when is_live is false and live is not 1.
                    // Finished hacks get the full profile dialog with navigation buttons; anything
                    // else gets the action-less popup.
                    if (!hack.is_live && hack.live != 1){
                        dialogProfile = new DialogProfile(getMainActivity(), ExploreMainView.this, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.btnProfile:
                                        // View Profile hands the fetched User to FriendTabView
                                        // under "key_item_user_detail"; View Hack hands over the
                                        // Hack and its user id.
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("key_item_user_detail", user);
                                        FriendTabView friendTabView = new FriendTabView();
                                        friendTabView.setArguments(bundle);
                                        ExploreMainView.this.showNext(friendTabView,
                                                AnimationType.Horizontal, true);
                                        break;
                                    case R.id.btnHack:
                                        Bundle bundleHack = new Bundle();
                                        bundleHack.putSerializable("key_item_friend_hack", hack);
                                        bundleHack.putInt("key_item_friend_id", hack.user_id);
                                        ProfileHackDetailView profileHackDetailView = new ProfileHackDetailView();
                                        profileHackDetailView.setArguments(bundleHack);
                                        ExploreMainView.this.showNext(profileHackDetailView,
                                                AnimationType.Horizontal, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        dialogProfile.setImageBitmap(profile.data.profile.profile_image);
                        dialogProfile.setTitle(profile.data.name);
                        dialogProfile.setHackName(hack.title);
                        // hack.distance is multiplied by 1.60934, the miles-to-kilometres factor,
                        // so 2.5 becomes 4.02335 before DigiUtil splits it into the km and m
                        // parts. In imperial mode the raw miles value is rounded instead.
                        DigiUtil digiOnMap = new DigiUtil((hack.distance * 1.60934));
                        String distanceOnMap;
                        if (isMetric()) {
                            distanceOnMap = String.valueOf(digiOnMap.iPart) + "km" + String.valueOf(digiOnMap.dPart) + "m";
                        } else {
                            distanceOnMap = DigiUtil.roundDouble(hack.distance) + "miles";
                        }
                        dialogProfile.setDistance(distanceOnMap);
                        // hack.time is multiplied by 1000L before TimerUtil reads hours and
                        // minutes from it; the long literal keeps the product from overflowing
                        // int.
                        dialogProfile.setTime(TimerUtil.getHour(hack.time * 1000L) + "hr "
                                + TimerUtil.getMin(hack.time * 1000L) + "mins");
                        dialogProfile.setHack(R.id.btnHack, "View Hack");
                        dialogProfile.setProfile(R.id.btnProfile, "View Profile");
                        dialogProfile.setCancel(R.id.btnCancel, "Cancel");
                        dialogProfile.show();
                    }else{
                        popup = new DialogPopup(getMainActivity(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        popup.setTitle(profile.data.name);
                        popup.setImageBitmap(R.id.img_profile, profile.data.profile.profile_image);
                        // Same distance and time formatting as the profile dialog branch.
                        DigiUtil digiOnMap = new DigiUtil((hack.distance * 1.60934));
                        String distanceOnMap;
                        if (isMetric()) {
                            distanceOnMap = String.valueOf(digiOnMap.iPart) + "km" + String.valueOf(digiOnMap.dPart) + "m";
                        } else {
                            distanceOnMap = DigiUtil.roundDouble(hack.distance) + "miles";
                        }
                        popup.setDistance(distanceOnMap);
                        popup.setTime(TimerUtil.getHour(hack.time * 1000L) + "hr " + TimerUtil.getMin(hack.time * 1000L) + "mins");
                        popup.show();
                    }
				}
			}

			@Override
			public void onHttpError(HttpCallback.Response error) {
				dialog.dismiss();
			}
		});
		client.addAuthen();
		client.addJsonContentType();
		client.setShowLog(true);
		client.runRequest();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers registered in mapMarkers open a popup. Returning true for every marker
		// suppresses the map's default tap behaviour on the own-location marker too.
		if (mapMarkers.get(marker) != null) {
			Hack hack = mapMarkers.get(marker);
			showPopupLive(hack);
		}
		return true;
	}
	
	@Override
	public boolean showUpAction() {
		return false;
	}


    private boolean isMetric(){
        User userData = User.getUserData();
        String value = Const.METRIC;
        // Starts from Const.METRIC. Any exception while reading the settings, such as missing
        // settings, is swallowed and the default is kept, so the result is metric unless a
        // non-empty measurement says otherwise (compared case-insensitively).
        try{
            if (userData != null && !TextUtils.isEmpty(userData.settings.measurement)){
                value = userData.settings.measurement;
            }
        }catch (Exception e){}
        return (value.equalsIgnoreCase(Const.METRIC));
    }

    //////IAB METHODS///////
    @Override
    public void onStart() {
        super.onStart();
        String base64EncodedPublicKey =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // A fresh helper is created on every start. Setup runs asynchronously, so a purchase
        // launched before it finishes uses a helper that is not set up yet.
        mHelper = new IabHelper(getMainActivity() , base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess()) {
                    Log.d("InAppPurchase Setup", "Failure");
                    // Nulling the helper makes purchaseLiveTracking, consumeItem and
                    // onActivityResult skip it.
                    mHelper = null;
                } else {
                    Log.d("InAppPurchase Setup", "Success");
                }
            }
        });
    }

    private void purchaseLiveTracking(String productID){
        // The product id from the server replaces the static SKU before any listener compares
        // against it.
        ITEM_SKU = productID;
        // Chain: a finished purchase whose SKU matches calls consumeItem, which queries the
        // inventory, which consumes the purchase for ITEM_SKU, which only logs failures. The
        // listeners are all assigned before launch so each is in place when the step before it
        // calls back.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    Log.d("In App Purchase", "failed");
                } else if (info.getSku().equals(ITEM_SKU)) {
                    consumeItem();
                }
            }
        };

        mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inv) {
                if (result.isFailure()) {
                    Log.d("onQueryInventoryFinished", "QueryInventoryFinishedListener error");
                } else {
                    mHelper.consumeAsync(inv.getPurchase(ITEM_SKU), mConsumeFinishedListener);
                }
            }
        };

        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
        {
            public void onConsumeFinished(Purchase purchase, IabResult result)
            {
                if (result.isFailure()) {
                    Log.d("Consume Finished:", "error in consume finished");
                }
            }
        };
        if (mHelper != null) {
            // Request code 10001 must match the check in onActivityResult, which validates the
            // receipt with the server.
            mHelper.launchPurchaseFlow(getMainActivity(), ITEM_SKU, 10001, mPurchaseFinishedListener, PURCHASE_TOKEN);
        }else{
            Log.d("mHelper error:", "mHelper is Null");
        }
    }

    private void consumeItem() {
        if (mHelper != null) {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        }else{
            Log.d("mHelper error:", "mHelper is Null");
        }
    }

    private void getInAppProducts(){
        if (!getMainActivity().isInternetConnected()){
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is closed before it is shown again so it does not stack.
        if (dialog != null || dialog.isShowing()){
            dialog.dismiss();
        }
        dialog.show();
        final String url = String.format(Const.buildAuthUrl("iap-products"));
        RestClient client = new RestClient(getMainActivity(), url,
                RequestMethod.GET, null, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel result) {
                try{
                    if (dialog != null || dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // The untyped result is turned back into JSON with Gson. Its "message" field
                    // holds a JSON array as a string, and the first element's
                    // Const.LIVE_TRACKING_PRODUCT_ID field supplies the product id. Parse failures
                    // are only printed, so no purchase starts.
                    Gson gson = new Gson();
                    String obj = gson.toJson(result).trim();
                    JSONObject json = new JSONObject(obj);
                    obj = json.getString("message");
                    JSONArray jsonArr = new JSONArray(obj);
                    JSONObject jsonObj = jsonArr.getJSONObject(0);
                    String productID = jsonObj.getString(Const.LIVE_TRACKING_PRODUCT_ID);
                    purchaseLiveTracking(productID);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onHttpError(HttpCallback.Response error) {
                if (dialog != null || dialog.isShowing()){
                    dialog.dismiss();
                }
                Log.d("Response", error.toString());
                // Any error from the product lookup ends the unlock attempt with this toast.
                Toast.makeText(getMainActivity(), "Couldn't purchase right now. Please try later.", Toast.LENGTH_LONG).show();
            }
        });
        client.addAuthen();
        client.setShowLog(true);
        client.runRequest();
    }

    private void validateReciept(String reciept){
        if (!getMainActivity().isInternetConnected()){
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        if (dialog != null || dialog.isShowing()){
            dialog.dismiss();
        }
        dialog.show();
        // The receipt is posted together with the user id, the current ITEM_SKU and a quantity of
        // 1.
        final User user = User.getUser();
        final String url = String.format(Const.buildAuthUrl("google"));
        RestClient client = new RestClient(getMainActivity(), url,
                RequestMethod.POST, null,new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel result) {
                if (dialog != null || dialog.isShowing()){
                    dialog.dismiss();
                }
                // On success the SKU is appended to the stored user data and saved before the UI
                // refresh, so updateUIInAppPurchase sees a non-empty list and shows the tracking
                // segment.
                User user = User.getUserData();
                user.purchases.add(ITEM_SKU);
                User.putUserData(user);
                updateUIInAppPurchase();
                DialogWith1Button purchaseSuccess = new DialogWith1Button(getMainActivity(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                purchaseSuccess.setTitle(getResources().getString(R.string.text_track_my_hack));
                purchaseSuccess.setContent("Your purchase was successful");
                purchaseSuccess.setCancelable(false);
                purchaseSuccess.show();

            }
            @Override
            public void onHttpError(HttpCallback.Response error) {
                if (dialog != null || dialog.isShowing()){
                    dialog.dismiss();
                }
                Log.d("Error", error.toString());
                // On error nothing is stored, so the UI stays locked.
                Toast.makeText(getMainActivity(), "Purchase verification failed.", Toast.LENGTH_LONG).show();
            }
        });
        client.addAuthen();
        client.addParam("user", user.id+"");
        client.addParam("receipt", reciept);
        client.addParam("product", ITEM_SKU);
        client.addParam("quantity", "1");
        client.setShowLog(true);
        client.runRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == 10001) {
            // For the purchase request code, the purchase data is read before resultCode is
            // checked.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Parsing acts as a check: data that is not JSON throws, is caught, and skips
                    // validation. Valid data is sent as Base64 of its raw bytes with NO_WRAP, so
                    // the receipt is a single line.
                    JSONObject json = new JSONObject(purchaseData);
                    String dataBase64 = Base64.encodeToString(purchaseData.getBytes(), Base64.NO_WRAP);
                    validateReciept(dataBase64);
                } catch (JSONException jsonExcept) {
                    jsonExcept.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The same result is also passed to the helper, which runs its own purchase listener. The
        // superclass only receives results the helper did not handle, or all of them when the
        // helper is null.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes the text to hired.txt in a Notes folder on external storage, creating the folder if
     * needed. FileWriter opens the file without append mode, so each call replaces the previous
     * contents; IO errors are only printed.
     */
    public void writeToFile(String data) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, "hired.txt");
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}
