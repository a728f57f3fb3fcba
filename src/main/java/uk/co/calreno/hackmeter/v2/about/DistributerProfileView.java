/*
 * Shows a distributor's profile: address lines split from a comma-separated address, the postcode,
 * call, email and directions actions, and a fixed map centred on the postcode. onActivityCreated
 * attaches a hidden map child fragment and checks Google Play Services; only on success does it
 * read the Distributor argument, set the bar, bind views and data, and register clicks. onResume
 * then places the camera and a marker, locks the map and shows the fragment. onResume and onClick
 * read distributor, which is assigned only on that success path.
 */
package uk.co.calreno.hackmeter.v2.about;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calnorix.templateproject.utils.PhoneUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Distributor;
import uk.co.calreno.hackmeter.util.MapUtil;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class DistributerProfileView extends NestedFragment implements
        View.OnClickListener {

    // map
    final int RQS_GooglePlayServices = 1;
    /**
     * Taken from the fragment in onResume; when null, the marker and UI settings are skipped.
     */
    private GoogleMap mMap;
    /**
     * Found by id on recreation, or newly created and put into R.id.mapProfile on first creation.
     */
    private SupportMapFragment fragment;

    private TextView tvAddressNo;

    private TextView tvAddressCity;

    private TextView tvAddressCountry;

    private TextView tvGetDirection;

    private TextView tvClicktoCall;

    private TextView tvClicktoEmail;

    private Distributor distributor;

    private TextView tvAddressZipcode;

    /**
     * Argument key; the caller must put a Serializable Distributor under it.
     */
    public static final String KEY_ITEM_DISTRIBUTOR = "key_item_distributor";

    @Override
    public String getActionBarTitle() {
        // Valid only once distributor is set; onActivityCreated calls it after reading the
        // arguments.
        return distributor.company_name;
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_distributer_profile;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // for creating the map
        fragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapProfile);
        // With no saved state a new map fragment replaces the container's content; after
        // recreation the one restored by the child manager is reused.
        if (savedInstanceState == null) {
            // Create the map programmatically
            fragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.mapProfile, fragment).commit();
        }

        // Kept hidden until onResume has set the camera and marker, and shown there.
        getChildFragmentManager().beginTransaction().hide(fragment).commit();
        // for checking the map
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getMainActivity());
        // When Play Services is missing, an error dialog is shown if one is available; views, data
        // and click listeners are then not set up.
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getMainActivity(),
                    RQS_GooglePlayServices);
            if (errorDialog != null) {
                errorDialog.show();
            }

        } else {

            distributor = (Distributor) getArguments().getSerializable(
                    KEY_ITEM_DISTRIBUTOR);

            UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(),
                    getActionBarTitle());

            // Gives this screen the sub-page bar: up arrow and the company name.
            utilABTitle.setTitle();

            setupView();

            setupData(distributor);

            tvGetDirection.setOnClickListener(this);
            tvClicktoCall.setOnClickListener(this);
            tvClicktoEmail.setOnClickListener(this);
        }

    }

    public void setupView() {

        tvAddressNo = (TextView) findViewById(R.id.tvAddressNo);
        tvAddressCity = (TextView) findViewById(R.id.tvAddressCity);
        tvAddressZipcode = (TextView) findViewById(R.id.tvAddressZipcode);
        tvAddressCountry = (TextView) findViewById(R.id.tvAddressCountry);
        tvGetDirection = (TextView) findViewById(R.id.tvGetDirection);
        tvClicktoCall = (TextView) findViewById(R.id.tvClicktoCall);
        tvClicktoEmail = (TextView) findViewById(R.id.tvClicktoEmail);
        // Applies the app's font to all seven text views.
        App.fontManager.setTypefaceByView(tvAddressCity, tvAddressCountry,
                tvAddressNo, tvAddressZipcode, tvClicktoCall, tvClicktoEmail,
                tvGetDirection);
    }

    public String[] formatAddress(String mAddress) {
        // Pieces keep their surrounding spaces and callers trim them: "12 High St, Leeds, UK"
        // gives "12 High St", " Leeds", " UK". An empty address gives one empty piece.
        String[] address = mAddress.split(",");
        for (int i = 0; i < address.length; i++) {
            Log.i("uk.co.calreno.hackmeter.v2.about.DistributerProfileView", "formatAddress (line 82): ---------------->" + address[i].trim());
        }
        return address;
    }

    public void setupData(Distributor mDistributor) {
        String[] address = formatAddress(mDistributor.address);
        Log.i("uk.co.calreno.hackmeter.v2.about.DistributerProfileView", "setupData (line 93): ---------------->" + address.length);
        // Pieces after the third are not shown; "1, A, B, C" shows 1, A and B.
        if (address.length > 0) {
            tvAddressNo.setText(address[0].trim());

        }

        // Lines with no matching piece are hidden rather than left blank.
        if (address.length > 1) {
            tvAddressCity.setVisibility(View.VISIBLE);
            tvAddressCity.setText(address[1].trim());
        } else {
            tvAddressCity.setVisibility(View.GONE);
        }

        if (address.length > 2) {
            tvAddressCountry.setVisibility(View.VISIBLE);
            tvAddressCountry.setText(address[2].trim());
        } else {
            tvAddressCountry.setVisibility(View.GONE);
        }
        tvAddressZipcode.setText(mDistributor.postcode);
        // isEmpty is true for null or ""; these actions are only ever hidden here, never made
        // visible again.
        if (TextUtils.isEmpty(mDistributor.telephone)) {
            tvClicktoCall.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mDistributor.email)) {
            tvClicktoEmail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Getting a reference to the map

        mMap = fragment.getMap();

        if (mMap != null) {

            // The postcode is converted once for each coordinate.
            double mLatitude = MapUtil.convertPostCode(getMainActivity(),
                    distributor.postcode).latitude;
            double mLongitude = MapUtil.convertPostCode(getMainActivity(),
                    distributor.postcode).longitude;
            LatLng position = new LatLng(mLatitude, mLongitude);

            // Centres on the postcode at zoom level 17 without animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17f));
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_icon))
                    .position(position);

            mMap.addMarker(options);

        }
        configMap();
        // The map fragment is shown even when mMap is null.
        getChildFragmentManager().beginTransaction().show(fragment).commit();

    }

    /**
     * Disables zoom controls, every gesture and the compass so the map acts as a static picture;
     * does nothing without a map.
     */
    public void configMap() {
        if (mMap == null) {
            return;
        }
        UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setScrollGesturesEnabled(false);
        settings.setCompassEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetDirection:
                double mLatitude = MapUtil.convertPostCode(getMainActivity(),
                        distributor.postcode).latitude;
                double mLongitude = MapUtil.convertPostCode(getMainActivity(),
                        distributor.postcode).longitude;
                // Builds a geo URI with a labelled query point, e.g. latitude 51.5, longitude
                // -0.12 and name Shop give "geo:0,0?q=51.5,-0.12(Shop)".
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q="
                                + mLatitude
                                + ","
                                + mLongitude
                                + "("
                                + distributor.company_name
                                + ")"));
                startActivity(intent);

                break;
            case R.id.tvClicktoCall:
                // Reached only when a telephone number exists, since the button is hidden
                // otherwise.
                PhoneUtils.call(getMainActivity(), distributor.telephone);
                break;
            case R.id.tvClicktoEmail:
                try {
                    // Passes two empty strings and the distributor's address; any exception is
                    // printed and the click otherwise ignored.
                    PhoneUtils.sendEmail(getMainActivity(), "", "", distributor.email);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

}
