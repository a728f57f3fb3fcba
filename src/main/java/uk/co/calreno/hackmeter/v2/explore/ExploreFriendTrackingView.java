/*
 * Shows one friend's current location as two pins on a map, and fills time, distance and speed
 * fields from a tracking request for that friend. onActivityCreated reads the User from the
 * arguments, sets up a child map fragment and hides it, checks Play services, then binds the text
 * views and starts the GET request. onResume takes the map from the fragment, places the pins,
 * shows the fragment and restores the saved map type, which the segment listener writes back on
 * each change. The success callback stores the Hack and calls onSetupHackInfo, which needs
 * setupView to have run first.
 */
package uk.co.calreno.hackmeter.v2.explore;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.SegmentedControl.SegmentedGroup;
import com.calnorix.templateproject.extensions.BaseModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class ExploreFriendTrackingView extends NestedFragment{

    /**
     * Argument key for the Serializable User; ExploreFriendView stores the tapped row's User under
     * it.
     */
    public static final String KEY_ITEM_USER = "key_item_user";
    // Google Map
    final int RQS_GooglePlayServices = 1;
    /**
     * Null until onResume gets it from the fragment, so both the listener and onResume check it
     * before use.
     */
    private GoogleMap mMap;
    private SupportMapFragment fragment;
    private SegmentedGroup mapTypeSegment;
    private RadioButton typeEarthMain,typeMapMain;

    private AppPreferences mapTypePrefs;
    private User user;

    // Progress dialog
    private TransparentProgressDialog dialog;

    // item view
    private TextView tvHour, tvMin, tvKm, tvMeter, tvSpeed;
    private TextView tvHourText, tvMinText, tvKmText, tvMeterText, tvSpeedText;
    private View viewHidenHorseInfo;
    /**
     * Set only by a successful tracking response.
     */
    private Hack hack;

    @Override
    public String getActionBarTitle() {
        // Reads user, so this is only valid once onActivityCreated has loaded it from the
        // arguments.
        return user.name;
    }

    @Override
    public int getFrameContainer() {
        return R.layout.day_hack_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before the title setup below, which calls getActionBarTitle and dereferences
        // user.
        user = (User) getArguments().getSerializable(KEY_ITEM_USER);

        //set action bar custom
        UtilABTitle utilABTitle = new UtilABTitle(this.getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();


        // On recreation the child manager has restored the map fragment, so the lookup finds it;
        // on a first creation a new instance replaces whatever the container holds.
        fragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapProfile));
        if (savedInstanceState == null) {
            fragment = SupportMapFragment.newInstance();
            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mapProfile, fragment).commit();
        }
        // Kept hidden until onResume has placed the pins and configured the map, then shown there.
        this.getChildFragmentManager().beginTransaction().hide(fragment)
                .commit();

        // check Google Play Service
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this.getMainActivity());
        // On any result other than SUCCESS the dialog is not created and no view binding or
        // request happens; only the map type setup below still runs.
        if (resultCode != ConnectionResult.SUCCESS) {

            GooglePlayServicesUtil.getErrorDialog(resultCode, this.getMainActivity(),
                    RQS_GooglePlayServices);

        } else {
            // Progress Dialog
            dialog = new TransparentProgressDialog(this.getMainActivity(), R.drawable.loading_spinner_icon);
            dialog.setTitle("Loading...");
            dialog.setCancelable(false);
            setupView();
            // Runs after the dialog is built, because getHackTracking shows it.
            getHackTracking();
        }

        // init map type
        mapTypePrefs = AppPreferences.getSingleInstance(getActivity());

        mapTypeSegment = ((SegmentedGroup) findViewById(R.id.mapTypeSegment));
        typeEarthMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeEarth);
        typeMapMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeMap);

        // Stores the checked button's own label text, which onResume compares with the
        // map_type_earth and map_type_map strings, so those labels must match. For example,
        // checking the earth button sets a hybrid map and stores its label. Nothing is stored
        // while mMap is null.
        mapTypeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == typeEarthMain.getId()) {
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mapTypePrefs.getAppPrefs().edit().putString(Const.MAP_TYPE_PREFS, typeEarthMain.getText().toString()).commit();
                    }
                } else if (group.getCheckedRadioButtonId() == typeMapMain.getId()) {
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapTypePrefs.getAppPrefs().edit().putString(Const.MAP_TYPE_PREFS, typeMapMain.getText().toString()).commit();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // setup map

        mMap = fragment.getMap();

        // Pins are drawn only when the map is ready and the friend has a known location.
        if (mMap != null && user.current_location!=null) {

                    // Add markers at the user's current location
                    LatLng posStart = new LatLng(user.current_location.lat,user.current_location.lng);
                    // Start and end are the same point, so both pins overlap. The start pin is
                    // anchored at its centre, while the end pin keeps the default anchor.
                    LatLng posEnd = new LatLng(user.current_location.lat,user.current_location.lng);

                    List<LatLng> locations = new ArrayList<LatLng>();
                    locations.add(posStart);
                    locations.add(posEnd);

                    MarkerOptions options = new MarkerOptions()
                            .position(posStart)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.pin))
                            .anchor(0.5f, 0.5f);

                    MarkerOptions optionsEnd = new MarkerOptions()
                            .position(posEnd)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.pin_blue));

                    // The pins of an earlier resume go first.
                    mMap.clear();
                    mMap.addMarker(optionsEnd);
                    mMap.addMarker(options);

                    // Zoom level 17 centred on the friend's location.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posStart, 17f));

        }
        if (mMap != null) {
            configMap();
        }
        this.getChildFragmentManager().beginTransaction().show(fragment)
                .commit();

        // check saved map type
        if (mapTypePrefs == null) {
            mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
        }

        // With nothing stored, the earth label is the default. On a first visit the earth button
        // is checked, and if that changes its state the listener switches the map to hybrid.
        String userMapType = mapTypePrefs
                .getAppPrefs()
                .getString(Const.MAP_TYPE_PREFS,
                        getString(R.string.map_type_earth));
        // A stored value that matches neither label leaves both buttons unchanged.
        if (userMapType.equals(getString(R.string.map_type_earth))) {
            typeEarthMain.setChecked(true);
        } else if (userMapType.equals(getString(R.string.map_type_map))) {
            typeMapMain.setChecked(true);
        }

    }


    /**
     * Enables the zoom controls and all gestures and hides the compass; callers must pass only a
     * non-null mMap.
     */
    public void configMap() {
        UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setCompassEnabled(false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onRemoveMap() {
        super.onRemoveMap();
    }

    /**
     * Binds the fields that onSetupHackInfo writes, so it must run before any response arrives.
     */
    public void setupView() {
        tvHour = (TextView) findViewById(R.id.tvHour);
        tvMin = (TextView) findViewById(R.id.tvMin);
        tvKm = (TextView) findViewById(R.id.tvKm);
        tvMeter = (TextView) findViewById(R.id.tvMeter);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);

        tvHourText = (TextView) findViewById(R.id.tvHourText);
        tvMinText = (TextView) findViewById(R.id.tvMinText);
        tvKmText = (TextView) findViewById(R.id.tvKmText);
        tvMeterText = (TextView) findViewById(R.id.tvMeterText);
        tvSpeedText = (TextView) findViewById(R.id.tvSpeedText);

        App.fontManager.setTypefaceByView(tvHour, tvKm, tvSpeed, tvHourText,
                tvMinText, tvMeter, tvMin, tvKmText, tvMeterText, tvSpeedText
        );

        viewHidenHorseInfo = findViewById(R.id.viewHidenHorseInfo);
        viewHidenHorseInfo.setVisibility(View.GONE);
    }

    private void onSetupHackInfo(Hack hack) {

        // hack.distance is treated as miles and converted to km before being split into iPart and
        // dPart for the metric display.
        DigiUtil digiUtil = new DigiUtil(
                DigiUtil.convertMileToKM(hack.distance));

        // The L suffix makes time × 1000 a long product, so a large value cannot overflow int; for
        // example, 5400 becomes 5400000 before TimerUtil splits it.
        tvHour.setText(String.valueOf(TimerUtil.getHour(hack.time * 1000L)));

        tvMin.setText(String.valueOf(TimerUtil.getMin(hack.time * 1000L)));

        tvHourText.setText("hr");
        tvMinText.setText("mins");

        // Metric shows km, a metre part and kmph. Imperial shows rounded miles and mph and hides
        // the metre label, leaving tvMeter untouched. Any other measurement value leaves every
        // distance and speed field as it was.
        if (user.settings.measurement.equals(Const.METRIC)) {

                tvKm.setText(String.valueOf(digiUtil.iPart));
                tvMeter.setText(String.valueOf(digiUtil.dPart));
                tvSpeed.setText(String.valueOf(DigiUtil.roundDouble(DigiUtil.convertMileToKM(hack.speed))));

            tvKmText.setText("km");
            tvMeterText.setVisibility(View.VISIBLE);
            tvMeterText.setText("m");

            tvSpeedText.setText("kmph");

        } else if (user.settings.measurement.equals(Const.IMPERIAL)) {
                tvKm.setText(String.valueOf(DigiUtil.roundDouble(hack.distance)));

                tvSpeed.setText(String.valueOf(DigiUtil.roundDouble(hack.speed)));

            tvKmText.setText("miles");
            tvMeterText.setVisibility(View.GONE);

            tvSpeedText.setText("mph");
        }
    }

    /**
     * When offline it shows a toast and returns before the dialog is shown. Otherwise the dialog
     * stays up until either callback dismisses it.
     */
    public void getHackTracking() {

        if (!this.getMainActivity().isInternetConnected()) {
            Toast.makeText(this.getMainActivity(),
                    getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        dialog.show();

        // The friend's id fills the %1$s slot of the authenticated check URL.
        String endpoint = String.format(Const.buildAuthUrl("check/%1$s"), user.id);
        final RestClient restClient = new RestClient(getMainActivity(), endpoint, RequestMethod.GET, Hack.HackReturnParser.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                dialog.dismiss();
                Log.e("Response from Success", "---->" + response);
                // The instanceof test also rejects null, and a response of another type leaves the
                // fields empty.
                if (response != null && response instanceof Hack.HackReturnParser) {
                    Hack.HackReturnParser r = (Hack.HackReturnParser)response;
                    hack = r.data;
                    onSetupHackInfo(hack);
                }
            }

            @Override
            public void onHttpError(Response response) {
                dialog.dismiss();
            }
        });
        restClient.addAuthen();
        restClient.addJsonContentType();
        restClient.setShowLog(true);
        restClient.runRequest();


    }

}
