/*
 * Runs the dashboard screen for tracking a hack: it starts, pauses, resumes, stops and resets a
 * tracked ride, shows elapsed time, distance and speed, and offers a live-tracking unlock through
 * in-app purchase. Button handlers call onStartHack, onPauseHack, showResetDialog or
 * showStopDialog. Each of these saves the current Hack, records an Event, often queues a
 * Transaction, and then calls updateController, which reads the last saved Event to decide whether
 * the timer and GPS services run and which button is shown. Timer ticks reach onUpdateUI through
 * the Handler, and location fixes reach onLocationChanged. A confirmed stop of a live hack goes
 * through isHackExist, sendCoordinate and doSave, which flush the buffered coordinates and open
 * the hack detail view.
 */
package uk.co.calreno.hackmeter.v2.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.fragment.NestedFragApp;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.devadvance.circularseekbar.CircularSeekBar;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.dialog.DialogWith1Button;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.inappbilling.IabHelper;
import uk.co.calreno.hackmeter.inappbilling.IabResult;
import uk.co.calreno.hackmeter.inappbilling.Inventory;
import uk.co.calreno.hackmeter.inappbilling.Purchase;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.service.TimerService;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.service.updater.Synchronizer;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;
import uk.co.calreno.hackmeter.v2.base.PageFragment;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorsePage;
import uk.co.calreno.hackmeter.v2.profile.MyHackPage;

public class DashboardController extends NestedFragment implements DashBoardImp  {

    /**
     * Static and not final. purchaseLiveTracking overwrites it with the product id fetched from
     * the server, and the purchase listener and validateReciept read that value back, so it holds
     * the last fetched id for every instance.
     */
    private static String ITEM_SKU = "livetrack";
    /**
     * Passed as the extra data argument of launchPurchaseFlow.
     */
    private static String PURCHASE_TOKEN = "mypurchasetoken";
    /**
     * Config flag. When it is true in onActivityCreated, the sync toasts and onCheckHack run once
     * and the flag is then cleared, so they do not repeat on the next creation.
     */
    public static final String KEY_SHOW_ONE_TIME = "key_show_one_time";
    private View btn_unlock;
    /**
     * Set by updateUIInAppPurchase from the user's purchase list. It decides whether the unlock
     * button shows, which options menu is inflated and whether updateController enables swiping.
     */
    private boolean isPurchased = false;
    private ImageButton btn_start, btn_pause;
    private Button btn_stop, btn_reset, btn_myHorse, btn_myHack;
    private RelativeLayout fragContainer;
    private TextView hour, min, distance_km, distance_m, avg, tv_distance_km, tv_distance_m, tv_distance_avg;
    private CircularSeekBar seekBar;
    private View layout_reset_stop;
    private DialogError help;
    private DialogWith2Buttons inAppDialog;
    private UtilABTitle abTitle;
    private ImageView img_logo,img_visit;
    private DialogWith2Buttons stopHackDialog ;
    private DialogWith2Buttons resetHackDialog ;
    /**
     * Total distance in metres, copied from App.distance whenever the screen resumes or a location
     * fix arrives, and zeroed by resetUI.
     */
    private int distanceTotal;
    private boolean isExist = true;
    /**
     * Shared progress dialog used by the network requests and the stop and retry flows; it is
     * created in onActivityCreated, so those paths must run after it.
     */
    private TransparentProgressDialog dialog;
    private IabHelper mHelper;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    private SharedPreferences prefs;
    /**
     * Package-private editor, written only by the My Hacks click handler.
     */
    SharedPreferences.Editor editor;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this fragment.
     * onTimerConnected hands it to the TimerService, so each timer tick posted with an ObjectTimer
     * redraws the clock.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("Inside:", "-----> Handler");
            // Messages without an ObjectTimer payload are ignored.
            if (msg != null && msg.obj != null && msg.obj instanceof TimerService.ObjectTimer) {
                onUpdateUI((TimerService.ObjectTimer) msg.obj);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Dismisses any loading dialog the host activity left open. The cast requires the host to
        // be a MainActivityV2.
        if (getActivity() != null && ((MainActivityV2) getActivity()).loadingDialog != null && ((MainActivityV2) getActivity()).loadingDialog.isShowing()){
            ((MainActivityV2) getActivity()).loadingDialog.dismiss();

        }

        // abTitle must exist before showStartController or showPauseController run, because both
        // set the action bar title through it.
        abTitle = new UtilABTitle(getMainActivity(),getActionBarTitle());
        abTitle.setTilteMain();
        img_visit = (ImageView) findViewById(R.id.img_visit);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_myHorse = (Button) findViewById(R.id.btn_my_horse);
        btn_myHack= (Button)findViewById(R.id.btn_my_hacks);
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_pause = (ImageButton) findViewById(R.id.btn_pause);

        // Starting a hack collapses the side menu with setMenuSize(0), so pausing re-enables it
        // before the hack is paused.
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.enableSideMenu(DashboardController.this);
                onPauseHack();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResetHack();
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startFlag stops a second tap from starting twice. It is cleared here and set
                // back to true by updateController, or by the failure branches of onStartHack when
                // GPS or the timer is missing.
                if (startFlag) {
                    startFlag = false;
                    btn_reset.setEnabled(true);
                    btn_stop.setEnabled(true);
                    getMainActivity().getMenuDrawer().setMenuSize(0);
                    if (getGpsService() != null)
                        getGpsService().startGps();

                    // The navigation buttons are greyed out only when GPS is connected, because
                    // without GPS onStartHack shows an error and no hack begins.
                    if (getMainActivity().isGPSConnected()) {
                        btn_myHorse.setEnabled(false);
                        btn_myHorse.setBackgroundResource(R.drawable.my_horse_gray);
                        btn_myHack.setEnabled(false);
                        btn_myHack.setBackgroundResource(R.drawable.my_hack_gray);
                    }

                    onStartHack();
                }

            }
        });
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStopDialog();

            }
        });
        btn_unlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUnlockClicked();
            }
        });


        layout_reset_stop = findViewById(R.id.layout_reset_stop);

        hour = (TextView) findViewById(R.id.hours);
        min = (TextView) findViewById(R.id.mins);
        distance_km = (TextView) findViewById(R.id.tvDistanceKm);
        distance_m = (TextView) findViewById(R.id.tvDistanceM);
        avg = (TextView) findViewById(R.id.tvDistanceAvg);
        tv_distance_km = (TextView) findViewById(R.id.tv_distance_km);
        tv_distance_m  = (TextView) findViewById(R.id.tv_distance_m);
        tv_distance_avg= (TextView) findViewById(R.id.tv_distance_avg);
        App.fontManager.setTypefaceByView(hour, min);

        seekBar = (CircularSeekBar) findViewById(R.id.seekbar);
        // The circular bar is display only: progress starts at zero and the thumb cannot be
        // dragged; onUpdateUI later drives its progress with the current second.
        seekBar.setProgress(0);
        seekBar.setCanMoveSeekThumb(false);


        getMainActivity().getSupportActionBar().setTitle(getActionBarTitle());
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");

        // getUserProfile updates the units and the visibility icon at once from cached data, and
        // again when a fetched profile arrives.
        getUserProfile();
        distanceTotal = App.distance;
        // With no current hack, the shared counters in App are cleared so values from an earlier
        // hack do not show.
        if (Hack.getCurrentHack() == null) {
            App.clearHackDetails();
        }

        // Must run after btn_unlock has been looked up, since it sets that view's visibility.
        updateUIInAppPurchase();

        if (App.configManager.getBoolean(KEY_SHOW_ONE_TIME,false)){
            // The count is read before onCheckHack runs, because that call can remove the current
            // hack.
            int HackCounter = Hack.getHackCount();
            showToast(getString(R.string.text_check_local_hack));
            if(HackCounter!=0){
            showToast("You have "+HackCounter+" hacks to be synced. Syncing will begin now..." );}
            onCheckHack();
            App.configManager.putBoolean(KEY_SHOW_ONE_TIME,false);
        }

        btn_myHorse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PageFragment page = new MyHorsePage();
                String TAG = page.getClass().getName();
                // Restores MyHorsePage from saved state that the application keeps under the
                // page's class name, so the page reopens as it was left.
                Fragment.SavedState savedState = ((NestedFragApp)getActivity().getApplication()).getFragmentSavedState(TAG);
                page.setInitialSavedState(savedState);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, page)
                        .commit();

            }
        });
        btn_myHack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageFragment page = new MyHackPage();
                String TAG = page.getClass().getName();

                // Stores a navigation marker in the default shared preferences before the My Hacks
                // page replaces this one.
                editor = prefs.edit();
                editor.putString("Direct_navigation","navFromDashboard").apply();

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, page, TAG).commit();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // While a hack exists, the My Horse and My Hacks buttons stay disabled on every resume,
        // even when the screen was rebuilt.
        if (Hack.getCurrentHack()!=null){
            btn_myHorse.setEnabled(false);
            btn_myHorse.setBackgroundResource(R.drawable.my_horse_gray);
            btn_myHack.setEnabled(false);
            btn_myHack.setBackgroundResource(R.drawable.my_hack_gray);

        }
        distanceTotal = App.distance;
        // Splits the metres into whole kilometres and the remainder; for example 12345 m gives km
        // = 12 and m = 345.
        int km = distanceTotal / 1000;
        int m = distanceTotal - (km * 1000);
        if (isMetric()) {

            distance_km.setText(Const.radianNumber(km));
            distance_m.setText(Const.radianNumber(m));
            // The average speed shows zero until the first fix reaches updateSpeed.
            avg.setText(String.valueOf(DigiUtil.roundDouble(0)));
        } else {
            // Imperial units show one decimal of miles; the metre field is hidden by
            // onUpdateMeasurement in that mode.
            distance_km.setText(String.format("%.1f", DigiUtil.convertMeterToMile(distanceTotal)));
            avg.setText(String.valueOf(DigiUtil.roundDouble(0)));
        }
        showStartController();
        showLogo();

        App api = App.getInstance();
        // Synchronisation is re-enabled on every resume, which undoes the false set by the refresh
        // choice of the continue dialog.
        api.setSynchronizable(true);
    }

    private void updateUIInAppPurchase() {
        Log.d("Inside:", "-----> inAppPurchase UpdateUi");
        // Falls back to the basic user when no profile data is cached. isPurchased is true only
        // when the purchase list is present and non-empty.
        User user = User.getUserData();
        if (user == null) {
            user = User.getUser();
        }
        isPurchased = (user.purchases != null && user.purchases.size() > 0);
        // Rebuilds the options menu so onCreateOptionsMenu can switch to the purchased menu.
        getMainActivity().invalidateOptionsMenu();
        if (isPurchased) {
            btn_unlock.setVisibility(View.GONE);
        } else {
            btn_unlock.setVisibility(View.VISIBLE);
        }
    }
    /* PREMIUM AND IN APP PURCHASE */
    @Override
    public void onPurchaseApp() {

    }

    /**
     * Fetches the profile only when no profile data is cached. Offline, it shows a sign-in toast
     * and the UI keeps its defaults.
     */
    private void getUserProfile() {

        User user = User.getUserData();
        if (user == null) {
            if (!getMainActivity().isInternetConnected()) {
                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            } else {
                if (dialog != null || dialog.isShowing()) dialog.dismiss();
                dialog.show();

                // The request path is formed from the signed-in user's id and wrapped by
                // Const.buildAuthUrl.
                String url = String.format(Const.buildAuthUrl("users/%1$s"), User.getUser().id);
                final RestClient client = new RestClient(getMainActivity(), url, RequestMethod.GET, UserProfile.class, new HttpCallback<BaseModel>() {
                    @Override
                    public void onHttpSuccess(BaseModel response) {

                        if (response != null && response instanceof UserProfile) {
                            if (dialog != null || dialog.isShowing()) dialog.dismiss();
                            // Caches the profile data, then persists the IManager store through
                            // Gson into configManager, so that checkVisibility can later read the
                            // UserProfile from it.
                            User.putUserData(((UserProfile) response).data);
                            IManager.getInstance().save(App.configManager, new Gson());
                            // The response arrives after the direct calls below have run, so the
                            // units and the icon are refreshed again with the fetched settings.
                            onUpdateMeasurement();
                            checkVisibility();
                        }
                    }

                    @Override
                    public void onHttpError(HttpCallback.Response response) {

                        if (dialog != null || dialog.isShowing()) dialog.dismiss();
                    }
                });
                client.addAuthen();
                client.addJsonContentType();
                client.setShowLog(true);
                client.runRequest();
            }

        }
        // These run on every path, including the cached and offline ones, so the labels are always
        // set from whatever data exists.
        onUpdateMeasurement();
        checkVisibility();
    }

    /**
     * Defaults to metric. Any exception while reading the settings, such as missing settings, is
     * swallowed, and the result stays metric. The comparison ignores case.
     */
    private boolean isMetric() {
        User user = User.getUserData();
        String measure = Const.METRIC;
        try {
            if (user != null) {
                if (!TextUtils.isEmpty(user.settings.measurement)) {
                    measure = user.settings.measurement;
                }
            }
        } catch (Exception ex) {

        }

        return measure.equalsIgnoreCase(Const.METRIC);
    }

    /**
     * Closes any help dialog still showing before a new one replaces the field, so two do not
     * stack.
     */
    private void showHelp() {
        if (help != null) {
            if (help.isShowing()) {
                help.dismiss();
            }
        }
        help = new DialogError(getMainActivity());
        help.setTile(getString(R.string.text_track_my_hack));
        help.setContent(getString(R.string.text_help_des));
        help.show();
    }

    /* START ACTION */
    @Override
    public void onCheckHack() {
        Log.d("Inside:", "-----> onCheckHack");
        // After an app restart, an unfinished current hack is deleted on the server (both
        // callbacks ignore the result) and locally with its related rows, and the user is told its
        // id.
        if (App.isRestarted) {
            Hack hack = Hack.getCurrentHack();
            if (hack != null) {
                Hack.delete(getMainActivity(), new HttpCallback<BaseModel>() {
                    @Override
                    public void onHttpSuccess(BaseModel response) {

                    }

                    @Override
                    public void onHttpError(HttpCallback.Response response) {

                    }
                }, BaseModel.class, hack.hack_id);
                Synchronizer.removeHackAndRelative(hack.hack_id);
                showToast("Hack " + hack.hack_id + " has been removed!");
            }
            // The thumb is shown after a restart and hidden otherwise; updateController first
            // restores the buttons from the last saved event.
            updateController();
            seekBar.setShowThumb(true);
        } else {
            updateController();
            seekBar.setShowThumb(false);
        }
    }


    public void onShowPendingDialog() {
        DialogWith1Button pendingDialog = new DialogWith1Button(getMainActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        pendingDialog.setTitle(getResources().getString(R.string.text_track_my_hack));
        pendingDialog.setContent(getResources().getString(R.string.text_pending_message));
    }
    public void onShowGPSErrorDialog() {
        DialogWith1Button errorGPS = new DialogWith1Button(getMainActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        errorGPS.setTitle(getResources().getString(R.string.text_track_my_hack));
        errorGPS.setContent(getResources().getString(R.string.text_gps_error));
        errorGPS.setCancelable(false);
        errorGPS.show();
    }
    /**
     * true means the start button accepts a tap; see the start click handler.
     */
    private boolean startFlag = true;
    /**
     * A hack whose start event could not be queued for lack of a GPS fix. onLocationChanged fills
     * in its start position from the first fix, queues event 1 with timestamp, and then clears
     * both fields.
     */
    public Hack starthack = null;
    /**
     * Start time in seconds for the deferred start event; zero means none is pending.
     */
    public long timestamp = 0;
    @Override
    public void onStartHack() {

        Log.d("Inside :", "-----> onStartHack");
        // Without GPS no hack is created. The side menu comes back and startFlag resets, so the
        // user can tap start again.
        if (!getMainActivity().isGPSConnected())
        {     //if GPS is not enabled then show error dialog
            onShowGPSErrorDialog();
            App.enableSideMenu(this);
            startFlag = true;
        }
        else {
            // Needs a bound timer service with a timer; otherwise the same reset as the no-GPS
            // branch runs.
            if (getTimerService() != null && getTimerService().getTimer() != null ) {   //if GPS is enabled then proceed
                Hack hack = Hack.getCurrentHack();
                App.isHackPaused = false;
                if (hack == null) {
                    // A brand-new hack clears the shared counters and marks the map as shown for
                    // the first time.
                    App.clearHackDetails();
                    MapView.isFirstTimeMapView = true;
                    hack = new Hack();
                    // TimerUtil.timeStamp is in seconds, as the multiply by 1000 below shows. The
                    // same value seeds the hack id, the formatted start time, the start Event and
                    // the start Transaction.
                    long time = TimerUtil.timeStamp();
                    hack.id = Hack.generateHackId(time);
                    Log.i("uk ","onStartHack (line 316): ----------> :"+hack.id);
                    hack.hack_id = hack.id;

                    hack.user_id = User.getUser().id;
                    hack.start_time = DateTimeUtil.dateToString(new Date(time * 1000), "yyyy-MM-dd HH:mm:ss");
                    // The tracker reports -1 when it has no fix; this is checked before the start
                    // event is queued.
                    hack.start_lat = getGpsTracker().getLatitude();
                    hack.start_lng = getGpsTracker().getLongitude();

                    Log.d("Start Latitude:", "" + hack.start_lat);
                    Log.d("Start Longitude:", "" + hack.start_lng);


                    hack.is_live = true;
                    hack.is_paused = false;
                    hack.live = 1;
                    // saveHack returns -1 when the hack cannot be stored; nothing else in this
                    // branch then runs.
                    int effect = Hack.saveHack(hack);

                    if (effect != -1) {
                        Log.i("DashboardController", "onStartHack (line 329): ----------> :" + effect);
                        AppPreferences mAppPreferences = AppPreferences.getSingleInstance(getActivity());
                        // Both preferences hold the new hack id. sendCoordinate clears
                        // INCOMPLETE_HACK on stop, and DeleteAbandonedHack reads ACTIVE_HACK and
                        // clears both.
                        mAppPreferences.getAppPrefs().edit().putString(Const.INCOMPLETE_HACK, hack.hack_id).commit();
                        mAppPreferences.getAppPrefs().edit().putString(Const.ACTIVE_HACK, hack.hack_id).commit();
                        // Event type 1 is written only here, for a new hack; updateController
                        // treats a last event of type 1 or 3 as running.
                        Event.save(1, hack, time);
                        String hackDetails = "Hack: " + hack +  " TimeStamp: "+ TimerUtil.timeStamp();
                        Log.d("Hack Details 1:", hackDetails);

                        Hack.updateTimerHack();
                        // Since the last event is now type 1, updateController shows the pause
                        // button and starts the timer and GPS through onStartService.
                        updateController();
                        // Queues the start event now only when the start position is known;
                        // otherwise the hack and time are kept for onLocationChanged.
                        if (hack.start_lat != -1 && hack.start_lng != -1)
                            Transaction.addHackEventToTransaction(getActivity(), hack, 1, time);
                        else {
                            // No GPS fix yet: the start event is sent with the first location update
                            starthack = hack;
                            timestamp = time;
                        }

                    } else {

                        if (App.isDebug)
                            showToast("Can't create new hack!");

                    }

                } else {
                    // An existing hack is resumed. It is unpaused and saved, then an event of type
                    // 3 is stored and queued, and GPS restarts.
                    Log.i("DashboardController", "onStartHack (line 312): ----------> :" + hack.id);
                    hack.is_paused = false;
                    Hack.saveHack(hack);
                    Event.save(3, hack, TimerUtil.timeStamp());
                    if (getGpsService() != null) {
                        getGpsService().startGps();
                    }
                    Transaction.addHackEventToTransaction(getActivity(),hack,3,TimerUtil.timeStamp());
                    String hackDetails = "Hack: " + hack +  " TimeStamp: "+ TimerUtil.timeStamp();
                    Log.d("Hack Details 3:", hackDetails);
                    updateController();

                }

                Event.dump();
                Hack.dump();
            } else {
                App.enableSideMenu(this);
                Log.d("Inside:", "-----> Timer");
                startFlag = true;
            }

        }
    }

    @Override
    public void onStartService() {
        Log.d("Inside:", "-----> onStartService");
        if (getTimerService() != null && getTimerService().getTimer() != null) {
            // Starts the timer seeded with Hack.getElapseTime(), so a resumed hack carries on from
            // its stored elapsed time rather than from zero.
            getTimerService().getTimer().start(0, 1000, Hack.getElapseTime());
        }
        if (getGpsService() != null)
            getGpsService().startGps();
    }
    /**
     * Finalises a stop despite its name. It runs only when the timer exists: it stops both
     * services and returns the screen to its idle state. A hack still marked live is flagged
     * deleted and not live, saved, and passed to sendCoordinate, which opens the detail view.
     */
    public void isHackExist(Hack hack) {
        Log.i("DashboardController","isHackExist (line 355): ----------> :"+hack.id);

        if (getTimerService().getTimer() != null) {
            onStopService();
            showStartController();
            showLogo();
            resetUI();
            seekBar.setProgress(0);
            // A hack with live set to 0, as after the refresh choice of the continue dialog, is
            // not sent.
            if (hack != null && hack.live == 1) {
                hack.live = 0;
                hack.is_deleted = true;
                hack.is_live = false;
                Hack.saveHack(hack);
                sendCoordinate(hack);
            } else {
                if (App.isDebug)
                    showToast("No hack to stop!");

            }
            getMainActivity().invalidateOptionsMenu();
            updateController();
        }
    }


    private void showStopDialog() {
        // On OK, the current hack is paused and recorded as event type 2 before isHackExist runs.
        // sendCoordinate later adds the resume and stop events after it.
        stopHackDialog = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btn_ok: {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        dialog.show();

                        Hack mHack = Hack.getCurrentHack();

                        if (mHack != null) {

                            onStopService();

                            if (mHack != null) {
                                // Saving the paused state first means that a stop which fails
                                // part-way still leaves the hack in a consistent paused state.
                                mHack.is_paused = true;
                                Hack.saveHack(mHack);
                                Event.save(2, mHack, TimerUtil.timeStamp());
                            }

                            updateController();
                            Event.dump();
                            isHackExist(mHack);
                        }
                        // The side menu is restored whether or not a hack existed.
                        App.enableSideMenu(DashboardController.this);
                    }
                    break;

                    case R.id.btn_no:

                        dialog.dismiss();
                        break;
                }
            }
        });

        stopHackDialog.setTitle(getString(R.string.text_hack_stop_title));
        stopHackDialog.setContent(getString(R.string.text_hack_stop_des));
        stopHackDialog.setCancelable(false);
        stopHackDialog.show();
    }

    /**
     * Offers a retry or a discard for a hack that could not be saved. Retry runs isHackExist
     * again. Discard stops the services, resets the screen, records event type 5 and marks the
     * hack deleted and not live.
     */
    private void showRetrySaveHackDialog(final Hack hack, String dialogTitle, String content) {

        DialogWith2Buttons retryDialog = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btn_ok: {

                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        dialog.show();

                        if (hack != null) {
                            isHackExist(hack);
                        }else{
                            Log.d("Inside showRetrySaveHackDialog:", "Hack is null");
                        }
                    }
                    break;

                    case R.id.btn_no: {

                        dialog.dismiss();

                        onStopService();

                        resetUI();
                        showLogo();
                        showStartController();

                        if (hack != null) {
                            Event.save(5, hack, TimerUtil.timeStamp());
                            hack.is_deleted = true;
                            hack.live = 0;
                            hack.is_live = false;
                            Hack.saveHack(hack);
                        }
                    }
                    break;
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
     * Stops the current hack without asking, showing the progress dialog while isHackExist
     * finalises it.
     */
    @Override
    public void onStopHack() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog.show();

        Hack hack = Hack.getCurrentHack();

        if (hack != null) {
            isHackExist(hack);
        }
    }

    /**
     * Shows the reset and stop controls and the thumb, the look of a hack in progress or paused.
     */
    private void showTrackingButton() {
        layout_reset_stop.setVisibility(View.VISIBLE);
        seekBar.setShowThumb(true);
    }

    /**
     * Hides the reset and stop controls and the thumb, the idle look with no hack.
     */
    private void showLogo() {
        layout_reset_stop.setVisibility(View.GONE);
        seekBar.setShowThumb(false);
    }

    /**
     * Needs a running timer service. It stops the timer and GPS and, when a current hack exists,
     * records event type 2 both locally and as a Transaction. It sets App.isHackPaused so that
     * sendCoordinate emits a resume before the stop event.
     */
    @Override
    public void onPauseHack() {
        Log.d("Inside onPause:", "-----> on Pause Executed");
        if (getTimerService() != null && getTimerService().getTimer() != null) {

            onStopService();
            Hack hack = Hack.getCurrentHack();
            if (hack != null) {
                hack.is_paused = true;
                App.isHackPaused = true;
                Hack.saveHack(hack);
                Event.save(2, hack, TimerUtil.timeStamp());
                if (getGpsService() != null)
                    getGpsService().stopGps();
				Transaction.addHackEventToTransaction(getActivity(),hack,2,TimerUtil.timeStamp());
                String hackDetails = "Hack: " + hack +  " TimeStamp: "+ TimerUtil.timeStamp();
                Log.d("Hack Details onPause:", hackDetails);
            }
            updateController();
            Event.dump();
        }


    }

    /* RESET */
    public void showResetDialog() {
        // OK clears the screen, marks the current hack deleted and not live, and removes its
        // stored rows through DeleteAbandonedHack. A running timer is stopped, and onStartHack is
        // called, which starts a new hack when Hack.getCurrentHack returns null.
        resetHackDialog = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok: {
                        resetUI();
                        Hack hack = Hack.getCurrentHack();

                        if (hack != null) {
                            String hackDetails = "Hack: " + hack +  " TimeStamp: "+ TimerUtil.timeStamp();
                            Log.d("Hack Details onReset:", hackDetails);
                            hack.is_deleted = true;
                            hack.live = 0;
                            hack.is_live = false;
                            Hack.saveHack(hack);
                            DeleteAbandonedHack();
                        }

                        // getTimer is taken as non-null here because onResetHack only opens this
                        // dialog when the timer exists.
                        if (getTimerService().getTimer().isRunning()) {
                            onStopService();
                            onStartHack();
                        }
                        else {
                            // With the timer not running, reset and stop are disabled until the
                            // next start enables them again.
                            Log.d("Buttons Disabled...","");
                            btn_reset.setEnabled(false);
                            btn_stop.setEnabled(false);

                        }
                        break;
                    }


                }
            }
        });

        resetHackDialog.setCancelable(false);
        resetHackDialog.setTitle(getResources().getString(R.string.text_track_my_hack));
        resetHackDialog.setContent(getString(R.string.text_hack_reset_des));
        resetHackDialog.show();
    }

    @Override
    public void onResetHack() {
        // A reset is offered only while the timer service has a timer.
        if (getTimerService() != null && getTimerService().getTimer() != null) {
            showResetDialog();
        }
    }

    private void setRadiusTimer() {
        // Converts 100 sp into pixels with the device's display metrics; for example, a scaled
        // density of 2.0 gives a radius of 200 px.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, getMainActivity().getResources().getDisplayMetrics());
        seekBar.setCircleRadius(pixels);
    }

    @Override
    public void onUpdateUI(TimerService.ObjectTimer obj) {
        Log.d("Inside:", "-----> onUpdateUi");
        obj.validTime();
        if (seekBar != null) {
            // The bar's progress follows the seconds field; hours and minutes are zero-padded to
            // two digits, so 5 shows as "05".
            seekBar.setProgress(obj.second);
        }
        if (hour != null) {
            hour.setText(String.format("%02d", obj.hour));
        }
        if (min != null) {
            min.setText(String.format("%02d", obj.minute));
        }

    }

    @Override
    protected void onTimerConnected() {
        super.onTimerConnected();
        // Once the timer service binds, the handler is registered so ticks reach onUpdateUI, and
        // updateController restores the running or paused state from the stored events.
        getTimerService().setHandler(handler);
        updateController();
    }

    /**
     * Continue re-enables synchronisation and restores the controls. Refresh resets the hack and
     * turns synchronisation off, sets live to 0 so isHackExist will not send it, and records event
     * type 5.
     */
    private void showDialogConfirmContinueHack() {

        if (inAppDialog != null) {
            if (inAppDialog.isShowing()) {
                inAppDialog.dismiss();
            }
        }

        inAppDialog = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok: {
                       App.configManager.putBoolean(KEY_SHOW_ONE_TIME,false);
                        App api = App.getInstance();
                        api.setSynchronizable(true);
                        updateController();
                    }
                    break;

                    case R.id.btn_no:
                        App.configManager.putBoolean(KEY_SHOW_ONE_TIME,false);
                        onResetHack();
                        App api = App.getInstance();
                        api.setSynchronizable(false);
                        Hack hack = Hack.getCurrentHack();
                        hack.live = 0;
                        Hack.saveHack(hack);
                        Event.save(5, hack, TimerUtil.timeStamp());
                        Hack.updateTimerHack();
                        updateController();
                        break;
                }
            }
        });


        inAppDialog.setTitle(getString(R.string.text_notifi));
        inAppDialog.setContent(getString(R.string.text_show_continue_ms));
        inAppDialog.setButtonLeft(R.id.btn_ok, getString(R.string.text_continue));
        inAppDialog.setButtonRight(R.id.btn_no, getString(R.string.text_refresh));
        inAppDialog.show();
    }

    /**
     * Rebuilds the controls from stored data and returns early when there is no hack or no event.
     * A last event of type 1 or 3 shows the pause button and starts the services; any other type
     * shows the start button, and type 2 also redraws the saved elapsed time. At the end swiping
     * is turned off and startFlag is re-armed.
     */
    private void updateController() {
        Log.d("Inside:", "-----> updateController");


        if (getTimerService() != null && getTimerService().getTimer() != null) {
            Hack hack = Hack.getCurrentHack();
            if (hack == null) {
                Log.d("Inside:", "-----> null Hack");
                // A second read is tried before giving up with the controls unchanged.
                hack = Hack.getCurrentHack();
                if (hack == null) {
                    return;
                }
            }
            else {
                // Swiping is enabled only for a purchased user with a hack, and only until the end
                // of this method turns it off again; an early return below leaves it on.
                if(isPurchased) {
                    swipable = true;
                    onSwipe();
                }
            }
            Event event = Event.getLastEvent(hack);
            if (event == null) {
                Log.d("Inside:", "-----> null event");
                event = Event.getLastEvent(hack);
                if(event ==null){
                    // With a hack but no events, the start button is re-armed before returning.
                    startFlag = true;
                    return;
                }
            }

            if (event.type == 1 || event.type == 3) {
                long _time = Hack.getElapseTime();
                Log.d("Inside:", "-----> showTrackingButton");
                showTrackingButton();
                showPauseController();
                if (App.isDebug)
                    showToast("Running: " + _time);
                onStartService();
            } else {
                if (event.type == 2) {
                    onUpdateUI(new TimerService.ObjectTimer(Hack.getElapseTime()));
                }
                Log.d("Inside:", "-----> showTrackingButton type2");
                showTrackingButton();
                showStartController();

            }

            // Reached on both branches, so the start button accepts taps again after every full
            // refresh.
            swipable = false;
            onSwipe();
            getMainActivity().invalidateOptionsMenu();
            startFlag= true;
        }
    }

    @Override
    public void onUpdateMeasurement() {

        // Metric shows km, m and kmph with the metre field visible; imperial hides the metre field
        // and relabels to miles and mph.
        if (isMetric()) {

            tv_distance_km.setText("km");
            tv_distance_m.setText("m");
            tv_distance_avg.setText("kmph");
            tv_distance_m.setVisibility(View.VISIBLE);
            distance_m.setVisibility(View.VISIBLE);
        }
        else {
                tv_distance_m.setVisibility(View.GONE);
                distance_m.setVisibility(View.GONE);
                tv_distance_km.setText("miles");
                tv_distance_avg.setText("mph");
            }

    }
    /**
     * Reads visibility from the stored UserProfile: the top-level value wins, then the settings
     * value, else EVERYONE. Exceptions, such as no stored profile, keep the default. FRIENDS and
     * EVERYONE share one icon, JUSTME uses the other, and any other value leaves the icon
     * unchanged.
     */
    private void checkVisibility() {
        UserProfile user = IManager.getInstance().get(UserProfile.class);
        String visibility = Const.EVERYONE;
        try {
            if (!TextUtils.isEmpty(user.data.visibility)) {
                visibility = user.data.visibility;
            } else if (user.data.settings != null) {
                if (!TextUtils.isEmpty(user.data.settings.visibility)) {
                    visibility = user.data.settings.visibility;
                }
            }
        } catch (Exception e) {
        }
        if (visibility.equals(Const.FRIENDS)||visibility.equals(Const.EVERYONE)) {
                        img_visit.setImageResource(R.drawable.visit_icon);
                    } else {
    if (visibility.equals(Const.JUSTME))
                        img_visit.setImageResource(R.drawable.visit_hack_icon);
                    }
    }

    @Override
    public void onStopService() {
        // Either service may be unbound, so each is checked separately and stopped only when
        // present.
        if (getTimerService() != null && getTimerService().getTimer() != null) {
            getTimerService().getTimer().stop();
        }
        if (getGpsService() != null)
            getGpsService().stopGps();
    }

    /* PURCHASE*/
    public void onUnlockClicked(){
        // Closes an open confirmation dialog first, because this one reuses the same field.
        if(inAppDialog != null){
            if(inAppDialog.isShowing()){
                inAppDialog.dismiss();
            }
        }

        inAppDialog = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                switch(v.getId()){
                    // Only Yes acts, by fetching the product list; No falls into the default case
                    // and does nothing.
                    case R.id.btn_ok:
                        getInAppProducts();
                        break;

                    default:
                        break;
                }
            }
        });

        inAppDialog.setButtonLeft(R.id.btn_ok, "Yes");
        inAppDialog.setButtonRight(R.id.btn_no, "No");
        inAppDialog.setTitle(getResources().getString(R.string.text_track_my_hack));
        inAppDialog.setContent(getString(R.string.in_app_des));
        inAppDialog.show();
    }
    @Override
    public void showStartController() {
        btn_start.setVisibility(View.VISIBLE);
        btn_pause.setVisibility(View.GONE);
        abTitle.setTilteMain();
        seekBar.setCircleFillColor(getResources().getColor(R.color.color_pause));
    }

    @Override
    public void showPauseController() {
        btn_start.setVisibility(View.GONE);
        btn_pause.setVisibility(View.VISIBLE);

        abTitle.setTitleTracking();
        seekBar.setCircleFillColor(getResources().getColor(R.color.color_started));
    }

    /**
     * The last fix seen by updateSpeed, with -1 meaning none yet.
     */
    private double tempLat = -1;
    private double tempLng = -1;

    /**
     * Returned by isSwipeable; set only by updateController.
     */
    private boolean swipable = false;

    /**
     * The previous fix, updated on every accepted location.
     */
    private double prevLat = -1;
    private double prevLong = -1;

    /*LOCATION*/
    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while the static GPS flag says stopped are dropped entirely.
        if (!GpsService.stopGps) {
            // Completes a start that lacked a GPS fix: the first fix becomes the start position
            // and event 1 is queued with the original start time, once only.
            if(starthack!=null && timestamp != 0){
                starthack.start_lat = location.getLatitude();
                starthack.start_lng = location.getLongitude();
                Transaction.addHackEventToTransaction(getActivity(),starthack,1,timestamp);

                starthack = null;
                timestamp = 0;
            }

            // Every accepted fix is appended to the shared plotted list, which is created on first
            // use.
            if (App.plottedCoordinateList == null)
                App.plottedCoordinateList = new ArrayList<>();
            App.plottedCoordinateList.add(new LatLng(location.getLatitude(), location.getLongitude()));
            updateSpeed(location);
            prevLat = location.getLatitude();
            prevLong = location.getLongitude();
        }
    }

    /**
     * Zeroes the clock, the bar, the distance fields and the local distance total; App.distance is
     * left alone here.
     */
    public void resetUI() {
        seekBar.setProgress(0);
        hour.setText("00");
        min.setText("00");
        distance_km.setText("00");
        distance_m.setText("00");
        avg.setText("0.0");
        distanceTotal = 0;
    }
    /**
     * Acts only while a current hack exists. The distance comes from App.distance rather than
     * being measured here; the speed is the fix's own speed.
     */
    private void updateSpeed(Location location) {
        if (Hack.getCurrentHack() != null) {
            if (tempLat == -1 && tempLng == -1) {
                tempLat = location.getLatitude();
                tempLng = location.getLongitude();
            }

            distanceTotal = App.distance;
            if (location != null) {
                int km = distanceTotal / 1000;
                int m = distanceTotal - (km * 1000);
                // Converts metres per second to km/h; for example, 5 m/s gives 3600 × 5 / 1000 =
                // 18 km/h.
                double speed = (3600 * location.getSpeed()) / 1000; //kph
                if (isMetric()) {
                    distance_km.setText(Const.radianNumber(km));
                    distance_m.setText(Const.radianNumber(m));
                    avg.setText(String.valueOf(DigiUtil.roundDouble(speed)));
                } else {

                    // In imperial mode the km/h value is converted to mph before display.
                    speed = DigiUtil.convertKMphToMph(speed);
                    distance_km.setText(String.format("%.1f", DigiUtil.convertMeterToMile(distanceTotal)));
                    avg.setText(String.valueOf(DigiUtil.roundDouble(speed)));

                }

                tempLat = location.getLatitude();
                tempLng = location.getLongitude();
            }

        }
    }

    @Override
    public String getActionBarTitle() {
        return "Track My Hack";
    }


    @Override
    public int getFrameContainer() {
        return R.layout.fragment_dashboard;
    }

    @Override
    protected boolean isTrackingGpsService() {
        return true;
    }

    @Override
    protected boolean isTrackingTimerService() {

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Hack hack = Hack.getCurrentHack();
        // The purchased menu is used only while a hack exists and the user has bought live
        // tracking; otherwise the dashboard menu is used.
        if (hack != null && isPurchased) {
            menu.clear();
            inflater.inflate(R.menu.purchased, menu);
        } else {

            menu.clear();
            inflater.inflate(R.menu.dashboard, menu);
        }

        // The menu is cleared before inflating, so repeated rebuilds from invalidateOptionsMenu do
        // not duplicate items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;

        switch (item.getItemId()) {
            case R.id.ab_help: {
                showHelp();
                res = true;
            }
            break;
            case R.id.ab_map: {

                // Opens the map screen with a horizontal transition.
                showNext(new MapView(), AnimationType.Horizontal, true);
                res = true;
            }
            break;
            default: {
                res = super.onOptionsItemSelected(item);
            }

        }
        return res;
    }


    @Override
    protected boolean showActionBack() {
        return false;
    }

    Hack currentHack;

    /**
     * Packs the hack's coordinates into a new Hack that shares its id. The shared
     * App.coordinateList is copied and then set to null so the same points are not sent twice, and
     * a final fix is added unless the tracker reports -1. The batch is queued, the closing events
     * are written, INCOMPLETE_HACK is cleared, and doSave opens the detail view.
     */
    public void sendCoordinate(Hack hack) {
        currentHack = new Hack();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        Log.i(DashboardController.class.getName(),"sendCoordinate (line 764): ----------> :"+hack.id);
        currentHack.id = hack.id;
        currentHack.coordinates = new ArrayList<>();
        if (App.coordinateList != null && App.coordinateList.size() > 0) {
            currentHack.coordinates.addAll(App.coordinateList);
            App.coordinateList = null;
        }
        Hack.Coordinate coordinate = new Hack.Coordinate();
        coordinate.lat = getGpsTracker().getLatitude();
        coordinate.lng = getGpsTracker().getLongitude();
        coordinate.time = DateTimeUtil.dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");

        if (coordinate.lat!=-1&& coordinate.lng!=-1){
            currentHack.coordinates.add(coordinate);

        }
        if (currentHack.coordinates != null && currentHack.coordinates.size()>0) {
            Transaction.addBatchToTranscation(getActivity(),currentHack.coordinates);
        }

        // A paused hack gets a resume event (type 3) just before the stop event (type 4), so its
        // event sequence does not end on a pause.
        if(App.isHackPaused){
            Event.save(3, hack, TimerUtil.timeStamp());
            Transaction.addHackEventToTransaction(getActivity(),hack,3,TimerUtil.timeStamp());
        }
        Event.save(4, hack, TimerUtil.timeStamp());
        Transaction.addHackEventToTransaction(getActivity(),hack,4,TimerUtil.timeStamp());
        AppPreferences mAppPreferences = AppPreferences.getSingleInstance(getActivity());

        // Only INCOMPLETE_HACK is cleared; ACTIVE_HACK keeps the id until DeleteAbandonedHack
        // runs.
        mAppPreferences.getAppPrefs().edit().putString(Const.INCOMPLETE_HACK, "").commit();

        Hack.updateTimerHack();
        App.enableSideMenu(this);
        doSave();
    }

    @Override
    protected boolean isSwipeable(){
        return swipable;
    }

    /**
     * Depends on sendCoordinate having set currentHack. It clears the shared hack counters, then
     * opens HackDetailView for that id under key_item_hack.
     */
    private void doSave() {

        App.clearHackDetails();
        Log.i(DashboardController.class.getName(),"doSave (line 812): ----------> :dosave");
        Bundle bundle = new Bundle();
        bundle.putString("key_item_hack", currentHack.id);

        HackDetailView hackDetail = new HackDetailView();
        hackDetail.setArguments(bundle);
        showNext(hackDetail, AnimationType.Vertical,true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
    Function to dump the logs into a file.
    */
    public static void printLog(Context context) {
        // Writes to the app's external files directory, so no storage permission beyond the app's
        // own folder is involved.
        String filename = context.getExternalFilesDir(null).getPath()
                + File.separator + "my_app.log";
        // -d dumps the current log buffer and exits, -v time adds timestamps, and *:V includes
        // every tag at every priority.
        String command = "logcat -f " + filename + " -v time -d *:V";
        Log.d("LOG:", "command: " + command);
        try {
            // exec starts logcat as a separate process and returns at once, so the file may still
            // be being written when this method returns.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes all stored data for the hack id in ACTIVE_HACK: the Hack and Event rows, the
     * coordinates and the queued transactions. If no start transaction had been queued, an event
     * of type 5 is queued. Both hack preferences are then cleared. With an empty ACTIVE_HACK it
     * does nothing.
     */
    public void DeleteAbandonedHack()
    {
        AppPreferences mAppPreferences = AppPreferences.getSingleInstance(getActivity());
        SharedPreferences mAppSharedPreferences = mAppPreferences.getAppPrefs();
        if(mAppSharedPreferences.getString(Const.ACTIVE_HACK, "").length() != 0){
            String hack_Id = mAppSharedPreferences.getString(Const.ACTIVE_HACK, "");
            DatabaseAccessor<Hack> hackData = new DatabaseAccessor<>(Hack.class);
            hackData.delete("hack_Id like '?'", hack_Id);
            DatabaseAccessor<Event> eventData = new DatabaseAccessor<Event>(Event.class);
            eventData.delete("hack_Id like '?'",hack_Id);
            // Must be read before deleteTransactionByHack, because after that call the start
            // transaction would always appear missing.
            Boolean isStarthackPresent = Transaction.isStartHackPresent(getActivity(),hack_Id);
            CoordinateDatabase.deleteByHack(getActivity(),hack_Id);
            Transaction.deleteTransactionByHack(getActivity(),hack_Id);
            // A bare Hack carrying only the id is enough for queuing the event.
            Hack hack = new Hack();
            hack.hack_id = hack_Id;
            if (!isStarthackPresent)
                Transaction.addHackEventToTransaction(getActivity(),hack,5,TimerUtil.timeStamp());
            mAppSharedPreferences.edit().putString(Const.ACTIVE_HACK, "").commit();
            mAppSharedPreferences.edit().putString(Const.INCOMPLETE_HACK, "").commit();

        }

    }
    /* In App Billing Service callbacks */
    @Override
    public void onStart() {
        super.onStart();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // A new billing helper is created on every start.
        mHelper = new IabHelper(getMainActivity(), base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d("InAppPurchase Setup", "Failure");
                    // On setup failure the helper is dropped, so the purchase and consume paths
                    // log and skip instead of using it.
                    mHelper = null;
                } else {
                    Log.d("InAppPurchase Setup", "Success");
                }
            }
        });
    }

    /*
   * Inapp Purchase
   */
    private void purchaseLiveTracking(String productID) {

        // Records the fetched id as the SKU. The listeners then chain: a finished purchase with a
        // matching SKU calls consumeItem, which queries the inventory, whose result consumes the
        // purchase for that SKU.
        ITEM_SKU = productID;
        mPurchaseFinishedListener =
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            Log.d("In App Purchase", "failed");
                        } else if (purchase.getSku().equals(ITEM_SKU)) {
                            consumeItem();
                        }
                    }
                };

        mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    Log.d("onQueryInventoryFinished", "QueryInventoryFinishedListener error");
                } else {
                    mHelper.consumeAsync(inv.getPurchase(ITEM_SKU), mConsumeFinishedListener);
                }
            }
        };

        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isFailure()) {
                    Log.d("Consume Finished:", "error in consume finished");
                }
            }
        };

        if (mHelper != null) {
            // Request code 10001 must match the check in onActivityResult, which reads the
            // purchase data from that result.
            mHelper.launchPurchaseFlow(
                    getMainActivity(), ITEM_SKU, 10001,
                    mPurchaseFinishedListener, PURCHASE_TOKEN);
        } else {
            Log.d("mHelper error:", "mHelper is Null");
        }
    }

    private void consumeItem() {
        if (mHelper != null) {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } else {
            Log.d("mHelper error:", "mHelper is Null");
        }
    }

    private void getInAppProducts() {

        // Offline, only a toast is shown and no request is made.
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            if (dialog != null || dialog.isShowing()) dialog.dismiss();
            dialog.show();

            String url = String.format(Const.buildAuthUrl("iap-products"));
            final RestClient client = new RestClient(getMainActivity(), url, RequestMethod.GET, null, new HttpCallback<BaseModel>() {
                @Override
                public void onHttpSuccess(BaseModel response) {

                    try{
                        if (dialog != null || dialog.isShowing()) dialog.dismiss();
                        Gson gson = new Gson();
                        // The response model is turned back into JSON so that its message field,
                        // itself a JSON array in string form, can be parsed. The product id is
                        // taken from the first element.
                        String jsonStr = gson.toJson(response).trim();
                        String arrayStr = (new JSONObject(jsonStr)).getString("message");

                        JSONArray jsonArray = new JSONArray(arrayStr);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String productID = jsonObject.getString(Const.LIVE_TRACKING_PRODUCT_ID);
                        purchaseLiveTracking(productID);

                    } catch (JSONException e){
                        e.printStackTrace();
                        // A missing message field or an empty array ends here, and no purchase
                        // flow starts.
                        Toast.makeText(getMainActivity(), "Couldn't purchase right now. Please try later.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onHttpError(HttpCallback.Response response) {
                    if (dialog != null || dialog.isShowing()) dialog.dismiss();
                    Log.d("Response", response.toString());
                }
            });

            client.addAuthen();
            client.setShowLog(true);
            client.runRequest();
        }
    }

    private void validateReciept(String data){
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            if (dialog != null || dialog.isShowing()) dialog.dismiss();
            dialog.show();
            // The basic user supplies the id sent with the request.
            User user = User.getUser();
            String url = String.format(Const.buildAuthUrl("google"));
            final RestClient client = new RestClient(getMainActivity(), url, RequestMethod.POST, null, new HttpCallback<BaseModel>() {
                @Override
                public void onHttpSuccess(BaseModel response) {

                    if (dialog != null || dialog.isShowing()) dialog.dismiss();
                    User user = User.getUserData();
                    // On success the SKU is added to the cached user's purchases and saved, and
                    // updateUIInAppPurchase then hides the unlock button and switches the menu.
                    user.purchases.add(ITEM_SKU);
                    User.putUserData(user);
                    updateUIInAppPurchase();
                    DialogWith1Button purchaseSuccess = new DialogWith1Button(getMainActivity(), new View.OnClickListener() {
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
                public void onHttpError(HttpCallback.Response response) {
                    if (dialog != null || dialog.isShowing()) dialog.dismiss();
                    Toast.makeText(getMainActivity(), "Purchase verification failed.", Toast.LENGTH_LONG).show();
                }
            });

            client.addAuthen();
            // Sends the user id, the Base64 receipt, the product SKU and a fixed quantity of 1.
            client.addParam("user", "" + user.id);
            client.addParam("receipt", data);
            client.addParam("product", ITEM_SKU);
            client.addParam("quantity", "1");
            client.setShowLog(true);
            client.runRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code OK with purchase data that parses as JSON is sent for validation.
        // NO_WRAP keeps the Base64 receipt on a single line.
        if (requestCode == 10001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // checks that the purchase data is valid JSON
                    new JSONObject(purchaseData);
                    String data64 = Base64.encodeToString(purchaseData.getBytes(), Base64.NO_WRAP);
                    validateReciept(data64);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The billing helper sees every result; super runs only when there is no helper or it does
        // not handle the request code.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void writeToFile(String data) {
        try {
            // Uses a Notes folder at the root of external storage and creates it on first use.
            File root = new File(Environment.getExternalStorageDirectory(),"Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, "hired.txt");
            // FileWriter without the append flag truncates the file, so each call replaces its
            // contents with data.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(data);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
