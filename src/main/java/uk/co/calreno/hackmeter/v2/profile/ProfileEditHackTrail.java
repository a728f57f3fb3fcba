/*
 * Shows a recorded hack's trail on a Google Map, lets the user drag its points to new positions,
 * and can upload the edited points. onActivityCreated reads the Hack from the arguments, starts a
 * GET for its coordinates and fills the time, distance and speed labels, while onHttpSuccess turns
 * the reply into lngList and draws it. onResume attaches the map and registers this class as
 * marker-drag and camera listener, so every camera move and drag end clears the map and redraws
 * the trail from lngList. Drag callbacks map a marker back to its point through j and
 * marker_round, and onBack offers to PUT the edited list before leaving.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.os.Bundle;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.MapUtil;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Acts as the HTTP callback for the coordinate GET and as the map's drag and camera listener, and
 * all edits go through the shared lngList.
 */
public class ProfileEditHackTrail extends NestedFragment implements HttpCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener {

    private GoogleMap mMap;
    private SupportMapFragment fragment;

    final int RQS_GooglePlayServices = 1;

    /**
     * Argument key for the Serializable Hack; onActivityCreated reads and casts it, so the caller
     * must supply it.
     */
    public static final String KEY_ITEM_HACK = "key_item_hack";
    private Hack hack;
    /**
     * Trail points in display order, created afresh on each successful coordinate reply and edited
     * in place by drags; null until the first reply arrives.
     */
    private ArrayList<LatLng> lngList;

    /**
     * One progress dialog shared by the GET and the save PUT; each success and error path
     * dismisses it.
     */
    private TransparentProgressDialog dialog;

    private TextView tvHour;
    private TextView tvMin;

    private TextView tvKm;
    private TextView tvMeter;

    private TextView tvSpeed;

    private TextView tvHourText;
    private TextView tvMinText;

    private TextView tvKmText;
    private TextView tvMeterText;

    private TextView tvSpeedText;

    private View viewHidenHorseInfo;

    private AppPreferences mapTypePrefs;
    private SegmentedGroup mapTypeSegment;
    private RadioButton typeEarthMain, typeMapMain;

    @Override
    public int getFrameContainer() {
        return R.layout.day_hack_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();

        hack = (Hack) getArguments().getSerializable(KEY_ITEM_HACK);
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCancelable(false);

        // A restored instance reuses the map fragment the child manager kept, while a fresh one
        // replaces the container with a new SupportMapFragment; either way it is hidden below and
        // shown again in onResume.
        fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapProfile);
        if (savedInstanceState == null) {
            fragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.mapProfile, fragment).commit();
        }
        getChildFragmentManager().beginTransaction().hide(fragment).commit();

        // Getting status
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getMainActivity());

        // Showing status
        if (resultCode != ConnectionResult.SUCCESS) {
            // shows the error dialog Play services offer
            checkMapAvailable();

        } else { // Google Play Services are available
            // The request is asynchronous, and its result needs mMap, which onResume assigns; the
            // dialog it shows was built above.
            requestCoordinate();

            setupView();
            onSetupHackInfo(hack);
        }

        /* Apply Map Type **/
        mapTypePrefs = AppPreferences.getSingleInstance(getActivity());

        mapTypeSegment = (SegmentedGroup) findViewById(R.id.mapTypeSegment);
        typeEarthMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeEarth);
        typeMapMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeMap);

        mapTypeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Acts only once mMap exists; the saved preference value is the chosen button's
                // label, which onResume compares with the map_type strings.
                if (radioGroup.getCheckedRadioButtonId() == typeEarthMain.getId()) {
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mapTypePrefs.getAppPrefs().edit().putString(Const.MAP_TYPE_PREFS, typeEarthMain.getText().toString()).commit();
                    }
                } else if (radioGroup.getCheckedRadioButtonId() == typeMapMain.getId()) {
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapTypePrefs.getAppPrefs().edit().putString(Const.MAP_TYPE_PREFS, typeMapMain.getText().toString()).commit();
                    }
                }
            }
        });

    }

    @Override
    public String getActionBarTitle() {
        return "Edit Hack Trail";
    }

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

        App.fontManager.setTypefaceByView(tvHour, tvKm, tvSpeed, tvHourText, tvMinText, tvMeter, tvMin, tvKmText, tvMeterText, tvSpeedText);

        viewHidenHorseInfo = findViewById(R.id.viewHidenHorseInfo);
        viewHidenHorseInfo.setVisibility(View.GONE);
    }

    private void onSetupHackInfo(Hack hack) {
        User user = User.getUserData();
        // DigiUtil splits hack.distance_km into iPart and dPart, shown in the km and m labels.
        DigiUtil digiUtil = new DigiUtil(hack.distance_km);

        // The 1000L literal makes hack.time * 1000 a long product before TimerUtil splits it into
        // hours and minutes.
        tvHour.setText(String.valueOf(TimerUtil.getHour(hack.time * 1000L)));
        tvMin.setText(String.valueOf(TimerUtil.getMin(hack.time * 1000L)));

        tvHourText.setText("hr");
        tvMinText.setText("mins");

        // A measurement setting that is neither METRIC nor IMPERIAL leaves the distance and speed
        // labels and units unset.
        if (user.settings.measurement.equals(Const.METRIC)) {
            tvKm.setText(String.valueOf(digiUtil.iPart));
            tvMeter.setText(String.valueOf(digiUtil.dPart));
            tvSpeed.setText(String.valueOf(DigiUtil.roundDouble(hack.speed_km)));

            tvKmText.setText("km");
            tvMeterText.setVisibility(View.VISIBLE);
            tvMeterText.setText("m");
            tvSpeedText.setText("kmph");

        } else if (user.settings.measurement.equals(Const.IMPERIAL)) {
            tvKm.setText(String.valueOf(DigiUtil.roundDouble(hack.distance)));
            tvSpeed.setText(String.valueOf(DigiUtil.roundDouble(hack.speed)));

            tvKmText.setText("miles");
            // Imperial shows the whole distance rounded in tvKm, so the metre unit label is
            // hidden; tvMeter keeps whatever text it had.
            tvMeterText.setVisibility(View.GONE);
            tvSpeedText.setText("mph");
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // getMap can return null, in which case no UI settings or listeners are installed and
        // drags and camera moves never reach this class.
        mMap = fragment.getMap();
        if (mMap != null) {
            configMap();
        }
        getChildFragmentManager().beginTransaction().show(fragment).commit();

        /** Change type map */
        if (mapTypePrefs == null) {
            mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
        }

        // Defaults to the earth label when nothing is stored. setChecked fires the segment
        // listener when the checked button changes, which applies the map type because mMap was
        // assigned above.
        String userMapType = mapTypePrefs.getAppPrefs().getString(Const.MAP_TYPE_PREFS, getString(R.string.map_type_earth));
        if (userMapType.equals(getString(R.string.map_type_earth))) {
            typeEarthMain.setChecked(true);
        } else if (userMapType.equals(getString(R.string.map_type_map))) {
            typeMapMain.setChecked(true);
        }

    }

    public void requestCoordinate() {
        // Offline, only a toast is shown and no coordinates load, so lngList stays null.
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            // The hack id is formatted into the auth URL; the reply is parsed as Hack.coorParse
            // and delivered to onHttpSuccess or onHttpError on this fragment.
            String url = String.format(
                    Const.buildAuthUrl("hacks/%1$s/coordinates"),
                    hack.id);
            RestClient client = new RestClient(getMainActivity(),
                    url, RequestMethod.GET, Hack.coorParse.class, this);
            client.setShowLog(true);
            client.addAuthen();
            client.addJsonContentType();
            client.runRequest();
        }
    }

    private void configMap() {
        // Gestures stay enabled so the user can pan and zoom, and each resulting camera change
        // redraws the trail through onCameraChange.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onRemoveMap() {
        super.onRemoveMap();
    }

    /**
     * Kept from the last GET so onBack can reuse the server ids of the coordinates.
     */
    private Hack.coorParse coorParse;

    @Override
    public void onHttpSuccess(BaseModel response) {
        // A null or other-typed response skips drawing but still falls through to the final
        // dismiss.
        if (response != null && response instanceof Hack.coorParse) {
            double preLat = 0.0;
            double preLong = 0.0;
            lngList = new ArrayList<LatLng>();
            this.coorParse = (Hack.coorParse) response;
            // lngList is built from the de-duplicated list, not from coorParse.data directly.
            List<Hack.Coordinate> list = Hack.removeDuplicateCoordinate(coorParse.data);
            if (list != null && list.size() != 0) {

                for (int i = 0; i < list.size(); i++) {

                    LatLng latLng = new LatLng(list.get(i).lat, list.get(i).lng);
                    lngList.add(latLng);

                    // Seeding the previous point with the first one makes its logged distance 0;
                    // for points A, B, C the log shows 0, A to B, then B to C. The distances are
                    // only logged.
                    if (i == 0) {
                        preLat = list.get(i).lat;
                        preLong = list.get(i).lng;
                    }

                    float[] dist = new float[1];
                    android.location.Location.distanceBetween(preLat, preLong, list.get(i).lat, list.get(i).lng, dist);
                    Log.d("Distance " + i + ":", "" + dist[0]);

                    preLat = list.get(i).lat;
                    preLong = list.get(i).lng;
                }

                if (lngList.size() > 0) {
                    // Screen size in pixels lets MapUtil pick a camera that fits every point
                    // before the polyline is drawn.
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int width = getResources().getDisplayMetrics().widthPixels;

                    MapUtil.zoomToCoverAllMarkers(lngList, mMap, height, width);
                    MapUtil.drawerPolyline(mMap, lngList, getResources().getColor(R.color.yellow_color));
                }
            } else {
                // A null or empty list draws nothing and only closes the dialog.
                dialog.dismiss();
                return;
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onHttpError(Response response) {
        // Errors only close the dialog, and lngList keeps its previous value.
        dialog.dismiss();
    }

    @Override
    public boolean onBack() {
        // j above -1 means a drag start has matched a point, so there may be unsaved edits;
        // otherwise the screen is left without asking.
        if(j > -1) {
            DialogWith2Buttons dialogBack = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_ok:
                            if (!getMainActivity().isInternetConnected()) {
                                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.show();
                                // Each saved coordinate takes the edited position from lngList and
                                // the id at the same index of coorParse.data; with 3 points, 3
                                // coordinates are sent.
                                hack.coordinates = new ArrayList<Hack.Coordinate>();
                                for (int i = 0; i < lngList.size(); ++i) {
                                    Hack.Coordinate coordinate = new Hack.Coordinate();
                                    coordinate.id = coorParse.data.get(i).id;
                                    coordinate.lat = lngList.get(i).latitude;
                                    coordinate.lng = lngList.get(i).longitude;
                                    hack.coordinates.add(coordinate);

                                }
                                String url = String.format(
                                        Const.buildAuthUrl("hacks/%1$s/coordinates"),
                                        hack.id);
                                RestClient client = new RestClient(getMainActivity(),
                                        url, RequestMethod.PUT, BaseModel.class, new HttpCallback<BaseModel>() {
                                    @Override
                                    public void onHttpSuccess(BaseModel baseModel) {
                                        dialog.dismiss();
                                        getMainActivity().onBackImidiate();
                                    }

                                    @Override
                                    public void onHttpError(Response response) {
                                        dialog.dismiss();
                                        getMainActivity().onBackImidiate();
                                    }
                                });
                                client.addAuthen();
                                client.setShowLog(true);
                                client.addJsonContentType();
                                // The request body is hack serialized by the Gson instance that
                                // GsonFactory builds from these field names.
                                client.setJSONString(hack.toJsonObject(
                                        GsonFactory.build(true, "bearing", "altitude",
                                                "milliseconds", "start_time", "is_deleted", "speed", "accuracy")));
                                client.runRequest();
                            }
                            break;
                        case R.id.btn_no:
                            getMainActivity().onBackImidiate();
                            break;
                    }
                }
            });
            dialogBack.setContent(getString(R.string.text_save_change));
            dialogBack.setTitle(getString(R.string.text_track_my_hack));
            dialogBack.setButtonLeft(R.id.btn_ok, "Yes");
            dialogBack.setButtonRight(R.id.btn_no, "No");
            dialogBack.show();
        }else getMainActivity().onBackImidiate();
        // Returns true on every path; leaving happens only through onBackImidiate, either after
        // the dialog or at once.
        return true;
    }

    /**
     * Index in lngList of the point being dragged; -1 until a drag start matches one, and kept
     * afterwards.
     */
    private int j = -1;
    /**
     * Starts at -2 and rises by one on every camera change and every drag start; onMarkerDragStart
     * subtracts that many rounds of marker ids.
     */
    private int marker_round = -2;

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Marker ids are read as a number after their first character. The first drawing adds
        // lngList.size()+3 ids (the hidden markers and drawerPolyline's three) and each redraw
        // lngList.size()+1 (a start pin, then one marker per point), counted by marker_round. With
        // 4 points and marker_round at 2 after the increment, "m16" gives 16 - 5*2 - 3 = 3, so
        // point 3 is the one being dragged.
        int id = Integer.parseInt(marker.getId().substring(1));
        marker_round++;
        id -= (lngList.size()+1)*marker_round +3;
        // Only an id within 0..size-1 sets j; any other id leaves j as it was.
        if (lngList.size() > 0) {

            for (int i = 0; i < lngList.size(); i++) {
                if (id == i) {
                    j = i;
                }

            }
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Writes the dropped position into lngList so the redraw and a later save both use it.
        if (lngList.size() > 0 && j != -1) {
            lngList.set(j, marker.getPosition());
        }

        // Clearing removes every marker and line before the trail is redrawn dashed from lngList.
        mMap.clear();

        MapUtil.drawPolylineDashed(mMap, lngList, getResources().getColor(R.color.yellow_color));

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each camera move redraws and so issues new marker ids, which is why marker_round is
        // bumped here too.
        mMap.clear();
        marker_round++;
        boolean pathFound = MapUtil.drawPolylineDashed(mMap, lngList, getResources().getColor(R.color.yellow_color));

        // A false result from drawPolylineDashed shows the toast only when lngList exists.
        if (!pathFound && lngList != null) {

            Toast.makeText(getActivity(), "No Path Found For Your Hack...", Toast.LENGTH_SHORT).show();
        }

    }
}
