/*
 * Runs the live tracking map for the user's current hack: it shows elapsed time, distance and
 * speed, draws the route, and puts markers for other users' live hacks fetched from the server.
 * onActivityCreated binds the views and the child map fragment, onResume takes the map, restores
 * the saved map type and draws through configMap, and onTimerConnected routes timer ticks into the
 * handler. Each location fix flows through onLocationChanged into updateSpeed, which moves the
 * current marker and refreshes the readouts. Stopping runs showStopDialog, then isHackExist, then
 * sendCoordinate, then doSave, which opens the hack detail screen. Route points, distance and
 * buffered coordinates are shared through static fields on App.
 */
package uk.co.calreno.hackmeter.v2.dashboard;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.SegmentedControl.SegmentedGroup;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogPopup;
import uk.co.calreno.hackmeter.dialog.DialogWith1Button;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.Explore;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.service.TimerService;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.MapUtil;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MapView extends NestedFragment implements OnClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Zoom level used for every camera move in this class.
     */
    public static final float ZOOM_MAP = 14.4f;

    /**
     * Request code handed to the Play services error dialog.
     */
    final int RQS_GooglePlayServices = 1;
    /**
     * Static, so it is shared by every instance. When true, the next location fix in updateSpeed
     * redraws the whole route through initialTrackingMap instead of animating the marker, and then
     * clears the flag.
     */
    public static boolean isFirstTimeMapView;
    //Button
    Button btnMapReset;
    Button btnMapStop;
    // Google Map
    private GoogleMap mMap;
    //TextView control
    private TextView tv_hour_value;
    private TextView tv_min_value;
    private TextView tv_km_value;
    private TextView tv_m_value;
    private TextView tv_avg_value;
    /**
     * Distance in metres, copied from App.distance before each display update.
     */
    private int distance;
    private DialogWith2Buttons resetHackDialog, stopHackDialog;
    private TransparentProgressDialog dialog;
    /**
     * Start-of-route pin; null after onPause or a reset, and updateSpeed then recreates it at the
     * next fix.
     */
    private Marker firstMarker;
    private Marker currentMarker;
    /**
     * Built in sendCoordinate; doSave passes its id to the detail screen, so sendCoordinate must
     * run first.
     */
    private Hack currentHack;

    /**
     * Tick period passed to every timer start in this class.
     */
    private long FREQUENCY = 1000;
    // Preference
    private AppPreferences mapTypePrefs;
    private DialogPopup popup;
    private Set<MarkerOptions> set;
    private HackParser parser;
    /**
     * Other users' live hacks from the explore request. When it is non-empty, configMap redraws
     * their markers from it instead of asking the server again.
     */
    private List<Hack> listTrackOn = new ArrayList<Hack>();
    /**
     * Links each blue start marker to its hack for onMarkerClick. Markers for the user's own route
     * are not in it, so clicks on them show nothing.
     */
    private Map<Marker, Hack> mapMarkers = new HashMap<Marker, Hack>();
    //SegmentedGroup
    private SegmentedGroup mapTypeSegment;
    private RadioButton typeEarth;
    private RadioButton typeMap;
    /**
     * True from onResume until onPause; location fixes update the map and readouts only while it
     * is set.
     */
    private boolean IS_DRAWING = false;
    SupportMapFragment fragment;
    /**
     * The no-argument Handler runs on the looper of the thread that built the fragment. It is
     * given to the timer service in onTimerConnected, and it ignores any message whose payload is
     * not an ObjectTimer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if(msg.obj != null) {
                    if(msg.obj instanceof  TimerService.ObjectTimer) {
                        TimerService.ObjectTimer obj = (TimerService.ObjectTimer)msg.obj;
                        updateUIViaService(obj);
                    }
                }
            }
        }
    };

    /**
     * validTime is called before hour and minute are read. The null checks cover ticks that arrive
     * before the views are bound. %02d pads to two digits, so 7 minutes shows as "07".
     */
    private void updateUIViaService (TimerService.ObjectTimer obj) {
        obj.validTime();
        if (tv_hour_value != null) {
            tv_hour_value.setText(String.format("%02d", obj.hour));
        }
        if (tv_min_value != null) {
            tv_min_value.setText(String.format("%02d", obj.minute));
        }
    }

    @Override
    public String getActionBarTitle() {
        return "Map";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // stopFlag is set here and cleared again in onOptionsItemSelected.
        App.stopFlag = true;
        App.polylineDrawCount = 0;
        System.gc();
        UtilABTitle abTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        abTitle.setTitle();
        GoogleMapOptions options = new GoogleMapOptions();
        // After recreation the child manager may already hold the map fragment, so it is reused
        // and only created and added when it is absent.
        fragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapProfile));
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance(options);
            getChildFragmentManager().beginTransaction().replace(R.id.mapProfile, fragment, fragment.getClass().getName()).commit();
        }
        // Getting Google Play availability status

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getMainActivity());
        // Buttons, text views and the map type selector are bound only in the else branch, that
        // is, when Play services report SUCCESS.
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, getMainActivity(), RQS_GooglePlayServices);
        } else {
            // Timer and GPS are stopped first; updateController starts them again once the timer
            // service connects and the last event shows the hack running.
            onStopService();
            dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
            dialog.setTitle("Loading...");
            btnMapReset = (Button) findViewById(R.id.btnMapReset);
            btnMapReset.setOnClickListener(this);
            btnMapStop = (Button) findViewById(R.id.btnMapStop);
            btnMapStop.setOnClickListener(this);
            // Textviews initialize
            tv_hour_value = (TextView) findViewById(R.id.tv_map_hour_value);
            tv_min_value = (TextView) findViewById(R.id.tv_map_min_value);
            tv_km_value = (TextView) findViewById(R.id.tv_map_km_value);
            tv_m_value = (TextView) findViewById(R.id.tv_map_m_value);
            tv_avg_value = (TextView) findViewById(R.id.tv_map_avg_value);
            resetUI();
            // Preferences
            mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
            mapTypeSegment = (SegmentedGroup) findViewById(R.id.mapTypeSegment);
            typeEarth = (RadioButton) mapTypeSegment.findViewById(R.id.typeEarth);
            typeMap = (RadioButton) mapTypeSegment.findViewById(R.id.typeMap);
            // The checked button's label text is what gets stored, and onResume compares the
            // stored value with the map_type_earth and map_type_map strings, so the labels must
            // match those strings for the choice to be restored.
            mapTypeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (radioGroup.getCheckedRadioButtonId() == typeEarth.getId()) {
                        if (mMap != null) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            mapTypePrefs.getAppPrefs().edit().putString(Const.MAP_TYPE_PREFS, typeEarth.getText().toString()).commit();
                        }
                    } else if (radioGroup.getCheckedRadioButtonId() == typeMap.getId()) {
                        if (mMap != null) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mapTypePrefs.getAppPrefs().edit().putString(Const.MAP_TYPE_PREFS, typeMap.getText().toString()).commit();
                        }
                    }
                }
            });
            App.fontManager.setTypefaceById(_root, R.id.tv_avg_des, R.id.tv_avg_title, R.id.tv_map_avg_value,
                    R.id.tv_elapse_title, R.id.tv_hour_des, R.id.tv_map_hour_value,
                    R.id.tv_km_des, R.id.tv_map_km_value, R.id.tv_m_des, R.id.tv_map_m_value,
                    R.id.tv_min_des, R.id.tv_map_min_value, R.id.tv_total_title);
        }
        // Update UI Dist for measurement
        onUpdateMeasurement();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Zeroes the readouts and clears the map before the values below are redrawn.
        resetUI();
        App.getInstance().setSynchronizable(true);
        // getMap can return null while the map is not ready; the drawing block below is then
        // skipped for this resume.
        mMap = fragment.getMap();
        if (mapTypePrefs == null) {
            mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
        }
        // With no saved choice the earth (hybrid) view is selected. Checking a button fires the
        // listener above, which applies the map type once mMap is set.
        String userMapType = mapTypePrefs.getAppPrefs().getString(Const.MAP_TYPE_PREFS, getString(R.string.map_type_earth));
        if (userMapType.equals(getString(R.string.map_type_earth))) {
            typeEarth.setChecked(true);
        } else if (userMapType.equals(getString(R.string.map_type_map))) {
            typeMap.setChecked(true);
        }
        // Splits metres into whole kilometres and the remainder, for example 2345 gives km 2 and m
        // 345.
        distance = App.distance;
        int km = distance / 1000;
        int m = distance - km * 1000;
        if (isMetric()) {
            tv_km_value.setText(Const.radianNumber(km));
            tv_m_value.setText(Const.radianNumber(m));
            // Average speed shows 0 until the first location fix arrives.
            tv_avg_value.setText(String.valueOf(DigiUtil.roundDouble(0)));
        } else {
            double avg = App.distance;
            // In imperial mode the km field holds miles to one decimal place, and the metres field
            // is hidden by onUpdateMeasurement.
            tv_km_value.setText(String.format("%.1f", DigiUtil.convertMeterToMile(avg)));
            tv_avg_value.setText(String.valueOf(DigiUtil.roundDouble(0)));
        }
        // Drawing is enabled before the map check, so location fixes update the readouts even when
        // no map is available.
        IS_DRAWING = true;
        if (mMap != null) {
            mMap.clear();
            // Without a GPS connection only the error dialog is shown, and neither the route nor
            // the other hacks are drawn.
            if (!getMainActivity().isGPSConnected()) {
                onShowGPSErrorDialog();
            } else {
                configMap();
            }
        }

    }

    /**
     * Turns off the built-in location and zoom buttons and keeps gestures on. It then draws the
     * user's own route and, outside debug mode, the other users' live hacks, and finally registers
     * this class for marker clicks.
     */
    private void configMap() {
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        initialTrackingMap();
        if (!App.isDebug) {
            if (listTrackOn != null && listTrackOn.size() > 0) {
                onMarkerTracking();
            } else {
                onRequestTrack();
            }
        }
        mMap.setOnMarkerClickListener(this);
    }

    /**
     * Clears the map and, only when there is a current hack, redraws it: a start pin at the first
     * plotted point, the current-location icon at the last point, a yellow polyline through all
     * points, and the camera on the last point. With no points yet, the camera centres on the GPS
     * tracker position.
     */
    public void initialTrackingMap() {
        mMap.clear();
        if (Hack.getCurrentHack() != null) {
            if (App.isDebug) {
                showToast(" " + App.plottedCoordinateList.size());
            }
            if (App.plottedCoordinateList != null && App.plottedCoordinateList.size() > 0) {
                Log.i(MapView.class.getName(), "configMap (line 192): ----------> :1111 " + App.plottedCoordinateList.size());
                firstMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_from_shadow)).position(App.plottedCoordinateList.get(0)));

                currentMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)).position(App.plottedCoordinateList.get(App.plottedCoordinateList.size() - 1)));
                MapUtil.drawerListTrackingPolyline(mMap, App.plottedCoordinateList, getResources().getColor(R.color.yellow_color));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(App.plottedCoordinateList.get(App.plottedCoordinateList.size() - 1), ZOOM_MAP));
            } else {
                LatLng latLng = new LatLng(getGpsTracker().getLatitude(), getGpsTracker().getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_MAP));
            }
            // The camera change listener is a no-op.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }
            });
        }
    }

    /**
     * Informs the user only; the single button does nothing and the dialog cannot be cancelled.
     */
    public void onShowGPSErrorDialog() {
        DialogWith1Button errorGPS = new DialogWith1Button(getMainActivity(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        errorGPS.setTitle(getResources().getString(R.string.text_track_my_hack));
        errorGPS.setContent(getResources().getString(R.string.text_gps_error));
        errorGPS.setCancelable(false);
        errorGPS.show();
    }

    /**
     * Returns until the timer service and its timer exist. When the last event is type 1 or 3 (the
     * types onStartHack saves), timer and GPS are restarted. When it is type 2 (saved by the stop
     * dialog), the stored elapsed time is shown once without running the timer. Any other type
     * leaves the readouts as they are.
     */
    private void updateController() {
        if(getTimerService() == null) return;
        if(getTimerService().getTimer() == null) return;
        Hack _h = Hack.getCurrentHack();
        isSwipeable();
        if (_h != null) {
            Event _e = Event.getLastEvent(_h);
            if (_e.type == 1 || _e.type == 3) {
                long _elapse = Hack.getElapseTime();
                if (App.isDebug) {
                    showToast("Running: " + _elapse);
                }
                onStartService();

            } else if (_e.type == 2) {
                long _elapse = Hack.getElapseTime();
                updateUIViaService(new TimerService.ObjectTimer(_elapse));
            }
            // Rebuilds the options menu so it matches the hack state.
            getMainActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMapReset) {
            onResetHack();
        } else if (id == R.id.btnMapStop) {
            showStopDialog();
        }
    }

    /**
     * Finalises a hack. It does nothing unless the timer exists. It then zeroes the UI and stops
     * the services, and only when the hack is live (live == 1) marks it deleted and not live,
     * saves it and hands it to sendCoordinate, which leaves this screen. A null or non-live hack
     * gets only the controller refresh and the dumps.
     */
    public void isHackExist(Hack hack) {
        if (getTimerService().getTimer() == null) return;
        resetUI();
        onStopService();
        if (hack != null && hack.live == 1) {
            hack.live = 0;
            hack.is_deleted = true;
            hack.is_live = false;
            Hack.saveHack(hack);
            sendCoordinate(hack);
        } else {
            if (App.isDebug) showToast("No hack to stop!");
        }
        updateController();
        Event.dump();
        Hack.dump();
    }

    /**
     * With no current hack it creates one: the id comes from a timestamp in seconds (the timestamp
     * is multiplied by 1000 to build the Date), the start point comes from GPS, and the hack is
     * saved. Event 1, the ACTIVE_HACK preference, the timer and the transaction follow only when
     * the save did not return -1. With an existing hack it records event 3 and restarts the timer
     * from the stored elapsed time.
     */
    public void onStartHack() {
        Hack hack = Hack.getCurrentHack();
        if (hack == null) {
            hack = new Hack();
            long _ts = TimerUtil.timeStamp();
            hack.id = Hack.generateHackId(_ts);
            hack.hack_id = hack.id;
            hack.user_id = User.getUser().id;
            hack.start_time = DateTimeUtil.dateToString(new Date(_ts * 1000), "yyyy-MM-dd HH:mm:ss");
            hack.start_lat = getGpsTracker().getLatitude();
            hack.start_lng = getGpsTracker().getLongitude();
            hack.is_live = true;
            hack.live = 1;
            long ret = Hack.saveHack(hack);
            // Start tracking
            if (ret != -1) {
                Event.save(1, hack, _ts);
                AppPreferences mAppPreferences = AppPreferences.getSingleInstance(getActivity());
                // DeleteAbandonedHack later reads this id to purge the hack's stored data.
                mAppPreferences.getAppPrefs().edit().putString(Const.ACTIVE_HACK, hack.hack_id).commit();
                Hack.updateTimerHack();
                getTimerService().getTimer().start(0, FREQUENCY, Hack.getElapseTime());
                Transaction.addHackEventToTransaction(getActivity(), hack, 1, _ts);
            } else {
                if (App.isDebug) showToast("Can create new hack!");
            }
        } else {
            Event.save(3, hack, TimerUtil.timeStamp());
            Transaction.addHackEventToTransaction(getActivity(), hack, 3, TimerUtil.timeStamp());
            getTimerService().getTimer().start(0, FREQUENCY, Hack.getElapseTime());
        }
        Event.dump();
        Hack.dump();

    }

    /**
     * Needs a current hack with an id. The spinner shown here is dismissed in sendCoordinate.
     */
    public void onStopHack() {
        Hack _h = Hack.getCurrentHack();
        if (_h == null) return;
        if (_h.id == null) return;
        dialog.show();
        isHackExist(_h);
    }

    /**
     * On OK it marks the current hack deleted and purges its stored data. If the timer is still
     * running it calls onStartHack so timing goes on. It then drops the marker references, clears
     * App's hack details and redraws the map, which stays empty unless a current hack still
     * exists.
     */
    public void showResetDialog() {
        resetHackDialog = new DialogWith2Buttons(getMainActivity(), this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    resetUI();
                    Hack _h = Hack.getCurrentHack();
                    if (_h != null) {
                        _h.is_deleted = true;
                        _h.live = 0;
                        _h.is_live = false;
                        Hack.saveHack(_h);
                        DeleteAbandonedHack();
                    }
                    if (getTimerService().getTimer().isRunning()) {
                        onStartHack();
                    }
                    // Clear marker
                    firstMarker = null;
                    currentMarker = null;
                    App.clearHackDetails();
                    initialTrackingMap();
                }
            }
        });
        resetHackDialog.setCancelable(false);
        resetHackDialog.setTitle(getString(R.string.text_track_my_hack));
        resetHackDialog.setContent(getString(R.string.text_hack_reset_des));
        resetHackDialog.show();
    }

    /**
     * The reset dialog only opens when there is a current hack and its timer exists.
     */
    public void onResetHack() {
        Hack _h = Hack.getCurrentHack();
        if (_h == null) return;
        if (getTimerService().getTimer() == null) return;
        showResetDialog();
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_map;
    }

    @Override
    protected boolean isTrackingTimerService() {
        return true;
    }

    @Override
    protected boolean isTrackingGpsService() {
        return true;
    }

    /**
     * Timer ticks go to the handler from now on, and the controller syncs with the last saved
     * event.
     */
    @Override
    protected void onTimerConnected() {
        super.onTimerConnected();
        getTimerService().setHandler(handler);
        updateController();
    }

    /**
     * Needs the text views to be bound; the distance field is zeroed together with the readouts.
     */
    private void resetUI() {
        if (mMap != null) {
            mMap.clear();
        }
        tv_hour_value.setText("00");
        tv_min_value.setText("00");
        tv_km_value.setText("00");
        tv_m_value.setText("00");
        tv_avg_value.setText("00");
        distance = 0;
    }

    /**
     * Each service is stopped only if it is bound, so this can run before either one connects.
     */
    public void onStopService() {
        if (getTimerService() != null) {
            if (getTimerService().getTimer() != null) {
                getTimerService().getTimer().stop();
            }
        }
        if (getGpsService() != null) {
            getGpsService().stopGps();
        }
    }

    /**
     * The timer restarts from Hack.getElapseTime, so time that has already elapsed is kept.
     */
    public void onStartService() {
        if (getTimerService() != null) {
            if (getTimerService().getTimer() != null) {
                getTimerService().getTimer().start(0, FREQUENCY, Hack.getElapseTime());
            }
        }
        if (getGpsService() != null) {
            getGpsService().startGps();
        }
    }

    /**
     * On OK the spinner is reset and shown, the services stop, and the hack is marked paused and
     * given event 2. updateController then shows the frozen time, and isHackExist finalises the
     * hack. No only dismisses the spinner.
     */
    private void showStopDialog() {
        stopHackDialog = new DialogWith2Buttons(getMainActivity(), this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_ok) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    dialog.show();
                    Hack mHack = Hack.getCurrentHack();
                    if (mHack != null) {
                        onStopService();
                        //Ending.. temporary saved and end the event
                        if (mHack != null) {
                            mHack.is_paused = true;
                            Hack.saveHack(mHack);
                            Event.save(2, mHack, TimerUtil.timeStamp());
                        }
                        updateController();
                        Event.dump();
                        isHackExist(mHack);
                    }
                    App.enableSideMenu(MapView.this);
                } else if (id == R.id.btn_no) {
                    dialog.dismiss();
                }
            }
        });
        stopHackDialog.setTitle(getString(R.string.text_hack_stop_title));
        stopHackDialog.setContent(getString(R.string.text_hack_stop_des));
        stopHackDialog.setCancelable(false);
        stopHackDialog.show();
    }

    /**
     * Retry runs isHackExist again for the given hack. Discard stops the services, zeroes the UI,
     * records event 5 and marks the hack deleted and not live.
     */
    private void showRetrySaveHackDialog(final Hack hack, String dialogTitle, String content) {
        DialogWith2Buttons retryDialog = new DialogWith2Buttons(getMainActivity(), this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_ok) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    dialog.show();
                    if (hack != null) {
                        isHackExist(hack);
                    } else {
                        Log.d("Inside showRetrySaveHackDialog:", "Hack is null");
                    }
                } else if (id == R.id.btn_no) {
                    dialog.dismiss();
                    onStopService();
                    resetUI();
                    if (hack != null) {
                        Event.save(5, hack, TimerUtil.timeStamp());
                        hack.is_deleted = true;
                        hack.live = 0;
                        hack.is_live = false;
                        Hack.saveHack(hack);
                    }
                }

            }
        });
        retryDialog.setTitle(dialogTitle);
        retryDialog.setContent(content);
        retryDialog.setButtonLeft(R.id.btn_ok, getString(R.string.text_button_retry));
        retryDialog.setButtonRight(R.id.btn_no, getString(R.string.text_button_discard));
        retryDialog.setCancelable(false);
        retryDialog.show();
    }

    /**
     * Metric is the default. The user's setting replaces it only when non-empty, and any exception
     * while reading it, for example when settings is null, leaves metric in place. The comparison
     * ignores case.
     */
    private boolean isMetric() {
        User u = User.getUserData();
        String measure = Const.METRIC;
        if (u != null) {
            try {
                if (!TextUtils.isEmpty(u.settings.measurement)) {
                    measure = u.settings.measurement;
                }
            } catch (Exception e) {
            }
        }
        return measure.equalsIgnoreCase(Const.METRIC);
    }

    /**
     * Update UI
     */
    private void onUpdateMeasurement() {
        TextView tv_km_des = (TextView) findViewById(R.id.tv_km_des);
        TextView tv_avg_des = (TextView) findViewById(R.id.tv_avg_des);
        TextView tv_m_des = (TextView) findViewById(R.id.tv_m_des);
        // In imperial mode the metres column is hidden because the km field already shows decimal
        // miles.
        if (!isMetric()) {
            tv_m_value.setVisibility(View.GONE);
            tv_m_des.setVisibility(View.GONE);
            tv_km_des.setText("miles");
            tv_avg_des.setText("mph");
        } else {
            tv_m_value.setVisibility(View.VISIBLE);
            tv_m_des.setVisibility(View.VISIBLE);
            tv_km_des.setText("km");
            tv_avg_des.setText("kmph");
        }
    }

    /**
     * A fix is ignored when the fragment is detached or GPS is stopped globally. Drawing also
     * depends on IS_DRAWING, while the distance copy in onGetCoordinate does not.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (getActivity() != null) {
            if (!GpsService.stopGps) {
                if (IS_DRAWING) {
                    updateSpeed(location);
                }
                onGetCoordinate();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clears the flag set in onActivityCreated and shows a loading dialog on the host activity
        // before the base class handles the item.
        App.stopFlag = false;
        if(getActivity() != null) {
            ((MainActivityV2)getActivity()).loadingDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_spinner_icon);
            ((MainActivityV2)getActivity()).loadingDialog.setTitle("Loading...");
            ((MainActivityV2) getActivity()).loadingDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Acts only on a non-null fix while a current hack exists. Missing markers, for example after
     * onPause, are recreated at the fix position. A first-time view redraws the whole route;
     * otherwise the current marker is animated to the fix with the route colour.
     */
    private void updateSpeed(Location location) {
        if (location != null) {
            Log.i(MapView.class.getName(), "updateSpeed (line 473): --------> 44444");
            if (Hack.getCurrentHack() != null) {
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (firstMarker == null && mMap != null) {
                    firstMarker = mMap.addMarker(new MarkerOptions().position(currentLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_from_shadow)));
                }
                if (currentMarker == null && mMap != null) {
                    currentMarker = mMap.addMarker(new MarkerOptions().position(currentLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)));
                }
                if (currentMarker != null && mMap != null) {
                    if (isFirstTimeMapView) {
                        initialTrackingMap();
                        isFirstTimeMapView = false;
                    } else {
                        MapUtil.animateMarker(currentMarker, currentLatLng, false, mMap, getResources().getColor(R.color.yellow_color), location);
                    }
                }
                distance = App.distance;
                if (App.isDebug) {
                    showToast(String.valueOf(distance));
                }
                int km = distance / 1000;
                int m = distance - km * 1000;
                // getSpeed is in metres per second, so 5 m/s gives 5 * 3600 / 1000 = 18 km/h.
                double speed = location.getSpeed() * 3600 / 1000;
                if (isMetric()) {
                    // Distance fields change only on a moving fix (speed > 0), while the average
                    // always shows the latest speed.
                    if (speed > 0) {
                        tv_km_value.setText(Const.radianNumber(km));
                        tv_m_value.setText(Const.radianNumber(m));
                    }
                    tv_avg_value.setText(String.valueOf(DigiUtil.roundDouble(speed)));
                } else {
                    // In imperial mode the speed is converted to mph and the distance to miles, to
                    // one decimal place.
                    speed = DigiUtil.convertKMphToMph(speed);
                    if (speed > 0) {
                        tv_km_value.setText(String.format("%.1f", DigiUtil.convertMeterToMile(distance)));
                    }
                    tv_avg_value.setText(String.valueOf(DigiUtil.roundDouble(speed)));
                }
            }
        }
    }

    /**
     * Copies App.distance into the local field.
     */
    public void onGetCoordinate() {
        distance = App.distance;
        if(App.plottedCoordinateList != null) {
            if(App.plottedCoordinateList.size() > 0) {
            }
        }

    }
    /**
     * POSTs the user id and current position to the explore endpoint. On success it replaces
     * listTrackOn with the returned hacks that are live and whose visibility is not JUSTME, and
     * then draws them. Errors are ignored, so the list stays as it was.
     */
    public void onRequestTrack() {
        // User on this instance
        User u = User.getUser();
        Explore m = new Explore();
        m.user_id = u.id;
        m.lat = getGpsTracker().getLatitude();
        m.lng = getGpsTracker().getLongitude();
        String url = String.format(Const.buildAuthUrl("explore"));
        RestClient client = new RestClient(getMainActivity(), url, RequestMethod.POST, HackParser.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                if(response != null) {
                    if(response instanceof  HackParser) {
                        //add filter to map
                        listTrackOn = new ArrayList<Hack>();

                        parser = (HackParser)response;
                        for (int i = 0; i < parser.data.size(); i++) {
                            if (parser.data.get(i).live == 1 && !parser.data.get(i).visibility.equals(Const.JUSTME)) {
                                listTrackOn.add(parser.data.get(i));
                            }
                        }
                        onMarkerTracking();
                    }
                }
            }

            @Override
            public void onHttpError(HttpCallback.Response response) {
            }
        });
        client.addAuthen();
        client.addJsonContentType();
        client.setShowLog(true);
        client.setJSONString(m.toJsonObject(null));
        client.runRequest();
    }

    /**
     * Adds a blue pin at each tracked hack's start point and records it for click lookup; needs
     * mMap to be set.
     */
    private void onMarkerTracking() {
        for (int i = 0; i < listTrackOn.size(); i++) {
            Hack _h = listTrackOn.get(i);
            LatLng startPostition = new LatLng(_h.start_lat, _h.start_lng);
            MarkerOptions startOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue)).position(startPostition);
            Marker mMarker = mMap.addMarker(startOptions);
            mapMarkers.put(mMarker, _h);
        }
    }

    /**
     * Returning true consumes the click, so the map's default marker behaviour does not run for
     * any marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mapMarkers.get(marker) != null) {
            Hack h = mapMarkers.get(marker);
            showPopupLive(h);
        }
        return true;
    }

    /**
     * Shows the spinner, then GETs the hack owner's profile. The popup with name and picture
     * appears only for a live hack, and the spinner is dismissed on both success and error.
     */
    private void showPopupLive(final Hack hack) {
        dialog.show();
        final String url = String.format(Const.buildAuthUrl("users/%1$s"), hack.user_id);
        RestClient client = new RestClient(getMainActivity(), url, RequestMethod.GET, UserProfile.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                dialog.dismiss();
                if (response != null) {
                    if (response instanceof UserProfile) {
                        UserProfile profile = (UserProfile) response;
                        if (hack.is_live || hack.live == 1) {
                            popup = new DialogPopup(getMainActivity(), new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            popup.setTitle(profile.data.name);
                            popup.setImageBitmap(R.id.img_profile, profile.data.profile.profile_image);
                            popup.show();
                        }
                    }
                }

            }

            @Override
            public void onHttpError(HttpCallback.Response response) {
                dialog.dismiss();
            }
        });
        client.addAuthen();
        client.addJsonContentType();
        client.setShowLog(true);
        client.runRequest();
    }

    /**
     * Dismisses the spinner and builds an upload hack with the same id. Buffered App coordinates
     * are moved into it, and App.coordinateList is set to null so they are not sent twice. The
     * current fix is appended unless its lat or lng equals -1, and the points are queued as one
     * batch. A paused hack gets event 3 before the closing event 4. The incomplete-hack marker is
     * cleared, and the screen moves on through doSave.
     */
    public void sendCoordinate(Hack hack) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        currentHack = new Hack();
        Log.i("uk.co.calreno.hackmeter.v2.dashboard.DashboardController", "sendCoordinate (line 764): ----------> :" + hack.id);
        currentHack.id = hack.id;
        currentHack.coordinates = new ArrayList<Hack.Coordinate>();
        if (App.coordinateList != null) {
            if (App.coordinateList.size() > 0) {
                currentHack.coordinates.addAll(App.coordinateList);
                App.coordinateList = null;
            }
        }
        Hack.Coordinate coordinate = new Hack.Coordinate();
        coordinate.lat = getGpsTracker().getLatitude();
        coordinate.lng = getGpsTracker().getLongitude();
        Date nows = new Date(System.currentTimeMillis());
        coordinate.time = DateTimeUtil.dateToString(nows, "yyyy-MM-dd HH:mm:ss");
        if (coordinate.lat != -1 && coordinate.lng != -1.0) {
            currentHack.coordinates.add(coordinate);
        }
        if (currentHack.coordinates != null && currentHack.coordinates.size() > 0) {
            Transaction.addBatchToTranscation(getActivity(), currentHack.coordinates);
        }
        if (App.isHackPaused) {
            // Only if the hack was paused
            Event.save(3, hack, TimerUtil.timeStamp());
            Transaction.addHackEventToTransaction(getActivity(), hack, 3, TimerUtil.timeStamp());
        }
        Event.save(4, hack, TimerUtil.timeStamp());
        Transaction.addHackEventToTransaction(getActivity(), hack, 4, TimerUtil.timeStamp());
        AppPreferences mAppPreferences = AppPreferences.getSingleInstance(getActivity());
        SharedPreferences appSharedPrefs = mAppPreferences.getAppPrefs();
        appSharedPrefs.edit().putString(Const.INCOMPLETE_HACK, "").commit();
        Hack.updateTimerHack();
        App.enableSideMenu(this);
        doSave();
    }

    /**
     * Builds a one-button dialog carrying the pending message text.
     */
    public void onShowPendingDialog() {
        DialogWith1Button pendingDialog = new DialogWith1Button(getMainActivity(), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        pendingDialog.setTitle(getResources().getString(R.string.text_track_my_hack));
        pendingDialog.setContent(getResources().getString(R.string.text_pending_message));
    }

    /**
     * Clears App's hack details, then opens HackDetailView with the finished hack's id under
     * key_item_hack. It relies on sendCoordinate having set currentHack.
     */
    private void doSave() {
        App.clearHackDetails();
        Bundle bundle = new Bundle();
        bundle.putString("key_item_hack", currentHack.id);
        HackDetailView hackView = new HackDetailView();
        //add bundle
        hackView.setArguments(bundle);
        showNext(hackView, AnimationType.Vertical, true);
    }

    /**
     * Drops the marker references so updateSpeed recreates them after resume, and stops drawing
     * until the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        System.gc();
        resetUI();
        currentMarker = null;
        firstMarker = null;
        IS_DRAWING = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Does nothing when ACTIVE_HACK is empty. Otherwise it removes that hack's rows, events,
     * coordinates and queued transactions. The start-transaction check must run before the
     * transactions are deleted, or it would never find one. Event 5 is queued only when no start
     * transaction was present, and both hack preferences are cleared at the end.
     */
    public void DeleteAbandonedHack() {
        AppPreferences mAppSharedPreferences = AppPreferences.getSingleInstance(getActivity());
        SharedPreferences appSharedPrefs = mAppSharedPreferences.getAppPrefs();
        if (appSharedPrefs.getString(Const.ACTIVE_HACK, "").length() != 0) {
            String hack_Id = appSharedPrefs.getString(Const.ACTIVE_HACK, "");
            DatabaseAccessor<Hack> ha = new DatabaseAccessor<Hack>(Hack.class);
            ha.delete("hack_Id like '?'", hack_Id);

            DatabaseAccessor<Event> ev = new DatabaseAccessor<Event>(Event.class);
            ev.delete("hack_Id like '?'", hack_Id);

            Boolean isStarthackPresent = Transaction.isStartHackPresent(getActivity(), hack_Id);

            CoordinateDatabase.deleteByHack(getActivity(), hack_Id);

            Transaction.deleteTransactionByHack(getActivity(), hack_Id);

            Hack h = new Hack();
            h.hack_id = hack_Id;
            if (isStarthackPresent == false) {
                Transaction.addHackEventToTransaction(getActivity(), h,
                        5, TimerUtil.timeStamp());
            }
            appSharedPrefs.edit().putString(Const.ACTIVE_HACK, "").commit();
            appSharedPrefs.edit().putString(Const.INCOMPLETE_HACK, "").commit();
        }
    }
}
