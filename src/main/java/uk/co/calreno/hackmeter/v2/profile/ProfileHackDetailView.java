/*
 * Shows one recorded hack: it loads the hack's details, its horse, its time, distance and speed in
 * the viewing user's units, and its route drawn on a Google map. onActivityCreated reads the hack
 * from the arguments, as either the signed-in user's own hack or a friend's. It then calls
 * onRequestHack, which fetches the hack again. That reply replaces the stored hack, refreshes the
 * title and menu, asks for the coordinates, fills the horse panel and then loads the user profile
 * that decides the units. The map is attached in onResume, and tapping it toggles the two info
 * panels. Sharing first posts to the server for a link and then hands that link to email, Facebook
 * or Twitter.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.SegmentedControl.SegmentedGroup;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.manager.ShareManager;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogShare;
import uk.co.calreno.hackmeter.model.Config;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackGet;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.MapUtil;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.FacebookHelper;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * The fragment is itself the HttpCallback only for the coordinates request made in getCoodinate;
 * the hack, profile and share requests each use their own anonymous callback.
 */
public class ProfileHackDetailView extends NestedFragment implements View.OnClickListener, GoogleMap.OnMapClickListener, HttpCallback {

    /**
     * Argument key for a friend's hack; it must come with KEY_ITEM_FRIEND_ID, and its presence
     * also removes the edit item from the menu.
     */
    public static final String KEY_ITEM_FRIEND_HACK = "key_item_friend_hack";
    public static final String KEY_ITEM_FRIEND_ID = "key_item_friend_id";
    /**
     * Argument key for the signed-in user's own hack; it is checked before the friend key, so it
     * wins if both are present.
     */
    public static final String KEY_ITEM_USER_HACK = "key_item_user_hack";

    final int RQS_GooglePlayServices = 1;
    /**
     * Side of the square horse image as a fraction of screen width; on a 1080 px wide screen the
     * image becomes 324 by 324 px.
     */
    private static final double rate = 0.3;

    /**
     * Starts as an empty Hack so the title and menu have something to read. It is replaced first
     * by the argument and then by the server's copy in the hack reply.
     */
    private Hack hack = new Hack();

    private ImageView imvDayHackImage;
    private TextView tvDayHorseName;
    private TextView tvDayHorseBreed;
    private TextView tvDayHorseBirth;
    private TextView tvDayHorseHeight;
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

    private TextView tvPGDetail;

    private View viewHackPB;

    private List<Horse> horses;

    private View viewHidenHorseInfo;
    private View viewHidenHackInfo;

    /**
     * True while the info panels are shown; each map tap flips it.
     */
    private boolean touchMap = true;

    /**
     * Taken from the map fragment in onResume and may be null, so the map type listener checks it
     * before use.
     */
    private GoogleMap mMap;

    /**
     * Id of the user whose profile decides metric or imperial display: the signed-in user for own
     * hacks, or the passed friend id.
     */
    private int userID;

    /**
     * Set from the argument hack and used in both the hack and share request URLs.
     */
    private String hackID = null;

    /**
     * Empty until a share request succeeds; the email branch of onClick sends whatever it holds at
     * that moment.
     */
    private String urlShare = "";

    @Override
    public String getActionBarTitle() {
        return hack.title;
    }

    @Override
    public int getFrameContainer() {
        return R.layout.day_hack_fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private SupportMapFragment fragment;

    @SuppressWarnings("ResourceType")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looking the child up first lets a re-created fragment reuse the restored map; only on a
        // fresh start is a new one put into the container.
        fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapProfile);

        if (savedInstanceState == null) {
            this.fragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.mapProfile, fragment)
                    .commit();
        }


        // The map stays hidden until onResume shows it again.
        getChildFragmentManager().beginTransaction().hide(fragment).commit();

        // Check whether Google Play Services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getMainActivity());

        // If Play services are missing, setupView is skipped and no request is made, so the view
        // fields stay null on that path.
        if (resultCode != ConnectionResult.SUCCESS) {
            // shows the error dialog Play services offer
            checkMapAvailable();
        } else {
            setupView();

            if (getArguments() != null && getArguments().containsKey(KEY_ITEM_USER_HACK)) {
                hack = (Hack) getArguments().getSerializable(KEY_ITEM_USER_HACK);
                if (hack != null) {
                    this.hackID = hack.id;
                }

                // For an own hack, units come from the signed-in user's profile.
                User mUser = User.getUser();
                userID = mUser.id;

                onRequestHack(hackID);
            } else if (getArguments() != null && getArguments().containsKey(KEY_ITEM_FRIEND_HACK)) {
                hack = (Hack) getArguments().getSerializable(KEY_ITEM_FRIEND_HACK);
                if (hack != null) {
                    this.hackID = hack.id;
                }
                // Bundle.getInt returns 0 when the friend id key is missing, and that 0 then goes
                // into the profile URL.
                userID = getArguments().getInt(KEY_ITEM_FRIEND_ID);

                onRequestHack(hackID);
            }
        }

        // The map type control is wired whether or not Play services are available.
        mapTypePrefs = AppPreferences.getSingleInstance(getActivity());

        mapTypeSegment = (SegmentedGroup) findViewById(R.id.mapTypeSegment);
        typeEarthMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeEarth);
        typeMapMain = (RadioButton) mapTypeSegment.findViewById(R.id.typeMap);

        // Earth selects the hybrid map and Map selects the normal map, and the button's text is
        // saved as the preference. onResume compares that saved text with the map_type_earth and
        // map_type_map strings, so the button labels must equal those strings for the choice to be
        // restored. While mMap is null, neither the map nor the preference changes.
        mapTypeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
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

    private AppPreferences mapTypePrefs;
    private RadioButton typeEarthMain, typeMapMain;
    private SegmentedGroup mapTypeSegment;

    /**
     * When offline, only a toast is shown: no map route, horse or stats are loaded. Otherwise the
     * progress view appears and a GET is sent for hacks/{id}, parsed as HackGet.
     */
    private void onRequestHack(String hack_id) {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            viewHackPB.setVisibility(View.VISIBLE);

            String url = String.format(Const.buildAuthUrl("hacks/%1$s"), hack_id);

            RestClient mClient = new RestClient(getMainActivity(), url, RequestMethod.GET, HackGet.class, new HttpCallback<BaseModel>() {

                @Override
                public void onHttpSuccess(BaseModel model) {
                    viewHackPB.setVisibility(View.GONE);

                    // A reply that comes after the screen was left is ignored.
                    if (model != null && model instanceof HackGet && getMainActivity() != null) {
                        HackGet hackget = (HackGet) model;

                        // Once the server copy replaces the argument, getActionBarTitle returns
                        // the new title, and invalidating the menu makes onCreateOptionsMenu check
                        // the new image field.
                        hack = hackget.data;

                        UtilABTitle title = new UtilABTitle(ProfileHackDetailView.this.getMainActivity(), getActionBarTitle());
                        title.setTitle();

                        getMainActivity().invalidateOptionsMenu();

                        // The coordinates are requested with the fresh copy's id; that reply
                        // arrives later at this fragment's own onHttpSuccess.
                        getCoodinate(hack);

                        // A null horse list leaves the horse panel as laid out, and an empty list
                        // hides it. Otherwise the last horse is shown; with three horses that is
                        // index 2.
                        if (hack.horse != null) {

                            horses = hack.horse;

                            if (horses.size() > 0) {

                                Horse horse = horses.get(horses.size() - 1);

                                ProfileHackDetailView.this.onSetupHorseInfo(horse);

                            } else {
                                viewHidenHorseInfo.setVisibility(View.GONE);

                            }
                        }

                        // The stats step runs whether or not horse data came back.
                        ProfileHackDetailView.this.onSetupHackInfo(hack);
                    }
                }

                @Override
                public void onHttpError(HttpCallback.Response response) {
                    // On failure only the progress view is hidden, so the screen keeps the
                    // argument's data.
                    viewHackPB.setVisibility(View.GONE);
                }
            });

            mClient.addAuthen();
            mClient.addJsonContentType();
            mClient.setShowLog(true);
            mClient.runRequest();
        }
    }

    /**
     * Each dialog button sets a progress label and calls onPostShare with a style code: email 1,
     * Facebook 2, Twitter 3. onPostShare switches on these same codes.
     */
    private void onHackShare() {

        dialogShare = new DialogShare(getMainActivity(), ProfileHackDetailView.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btnShareFacebook:
                        viewHackPB.setVisibility(View.VISIBLE);
                        tvPGDetail.setText("Sharing FaceBook ...");
                        onPostShare(2);
                        break;
                    case R.id.btnShareTwitter:
                        viewHackPB.setVisibility(View.VISIBLE);
                        tvPGDetail.setText("Sharing Twitter ...");
                        onPostShare(3);
                        break;
                    case R.id.btnShareEmail:
                        viewHackPB.setVisibility(View.VISIBLE);
                        tvPGDetail.setText("Sharing Email ...");
                        onPostShare(1);
                        break;
                }
            }
        });

        dialogShare.setCancelable(false);

        dialogShare.setButtonEmail(R.id.btnShareEmail, "Email");
        dialogShare.setButtonFacebook(R.id.btnShareFacebook, "Facebook");
        dialogShare.setButtonTwitter(R.id.btnShareTwitter, "Twitter");
        dialogShare.setButtonCancel(R.id.btnShareCancel, "Cancel");

        if (dialogShare != null && dialogShare.isShowing()) {
            dialogShare.dismiss();
        }

        dialogShare.show();
    }

    /**
     * Posts to hacks/{hackID}/share and reads the returned link from LinkShare.data. The progress
     * view is hidden on error, or when the reply is a LinkShare. A style code other than 1, 2 or 3
     * stores the link but sends it nowhere.
     */
    private void onPostShare(final Integer Share_Style) {
        String url = String.format(Const.buildAuthUrl("hacks/%1$s/share"), hackID);

        RestClient mClient = new RestClient(getMainActivity(), url, RequestMethod.POST, LinkShare.class, new HttpCallback<BaseModel>() {

            @Override
            public void onHttpSuccess(BaseModel model) {

                if (model != null && model instanceof LinkShare) {
                    viewHackPB.setVisibility(View.GONE);
                    LinkShare mLinkShare = (LinkShare) model;

                    urlShare = mLinkShare.data;

                    switch (Share_Style) {
                        case 1:
                            getMainActivity().getCurrentPageFragment().getCurrentFragment().onShareEmail(urlShare);
                            break;
                        case 2:
                            // Facebook sharing runs in a separate activity that receives the link
                            // under the extra "URL_SHARE".
                            Intent fb = new Intent(getMainActivity(), FacebookHelper.class);
                            fb.putExtra("URL_SHARE", urlShare);
                            startActivity(fb);
                            break;
                        case 3:
                            getMainActivity().getCurrentPageFragment().getCurrentFragment().onShareTwitter(urlShare);
                            break;
                    }
                }
            }

            @Override
            public void onHttpError(HttpCallback.Response response) {
                viewHackPB.setVisibility(View.GONE);

            }
        });

        mClient.addAuthen();
        mClient.addJsonContentType();
        mClient.setShowLog(true);
        mClient.runRequest();
    }

    DialogShare dialogShare;

    /**
     * The birthday is reformatted from yyyy-MM-dd to dd MMMM yyyy, so "2010-03-05" becomes "05
     * March 2010" with a locale-dependent month name. Height is turned into text by string
     * concatenation.
     */
    private void onSetupHorseInfo(final Horse horse) {

        viewHidenHorseInfo.setVisibility(View.VISIBLE);

        String horseBirthday = DateTimeUtil.convertFormat(horse.birthday, "yyyy-MM-dd", "dd MMMM yyyy");
        tvDayHorseBirth.setText(horseBirthday);
        tvDayHorseName.setText(horse.name);
        tvDayHorseBreed.setText(horse.breed);
        tvDayHorseHeight.setText(horse.height + "");

        if (horse != null && !TextUtils.isEmpty(horse.image)) {
            // The image is loaded only for a non-empty path, after PhotoUtility converts it into a
            // loadable one.
            String image_path = PhotoUtility.convertImagePath(horse.image);
            ImageLoader.getInstance().displayImage(image_path, imvDayHackImage);
        }

    }

    /**
     * The stats depend on the viewed user's measurement setting, so they are filled only after
     * that user's profile arrives.
     */
    private void onSetupHackInfo(final Hack hack) {
        onRequestUser(hack);
    }

    private void onRequestUser(final Hack hack) {

        // Built before the request so the callback can read its iPart and dPart for the km and m
        // fields.
        final DigiUtil digi = new DigiUtil(hack.distance_km);

        String url = String.format(Const.buildAuthUrl("users/%1$s"), userID);

        RestClient mClient = new RestClient(getMainActivity(), url, RequestMethod.GET, UserProfile.class, new HttpCallback<BaseModel>() {

            @Override
            public void onHttpSuccess(BaseModel model) {

                if (model != null && model instanceof UserProfile) {

                    // hack.time is multiplied by 1000 before being passed to TimerUtil. Below 60
                    // the labels shift down one unit, so a value of 45 shows as "0 mins 45 secs".
                    if (hack.time >= 60) {
                        tvHour.setText(String.valueOf(TimerUtil.getHour(hack.time * 1000)));
                        tvMin.setText(String.valueOf(TimerUtil.getMin(hack.time * 1000)));
                        tvHourText.setText("hr");
                        tvMinText.setText("mins");

                    } else {
                        tvHour.setText(String.valueOf("0"));
                        tvMin.setText(String.valueOf(hack.time));
                        tvHourText.setText("mins");
                        tvMinText.setText("secs");
                    }

                    UserProfile userProfile = (UserProfile) model;

                    User user = userProfile.data;

                    // Metric uses distance_km, split into whole and fractional fields, plus
                    // speed_km. Imperial uses distance and speed with the metre label hidden. Any
                    // other setting leaves the distance and speed fields unchanged, though the
                    // time fields are already filled.
                    if (user.settings.measurement.equals(Const.METRIC)) {

                        tvKm.setText(String.valueOf(digi.iPart));
                        tvMeter.setText(String.valueOf(digi.dPart));
                        tvSpeed.setText(String.valueOf(DigiUtil.roundDouble(hack.speed_km)));

                        tvKmText.setText("km");
                        tvMeterText.setVisibility(View.VISIBLE);
                        tvMeterText.setText("m");
                        tvSpeedText.setText("kmph");

                    } else if ((user.settings.measurement.equals(Const.IMPERIAL))) {
                        tvKm.setText(String.valueOf(DigiUtil.roundDouble(hack.distance)));
                        tvSpeed.setText(String.valueOf(DigiUtil.roundDouble(hack.speed)));

                        tvKmText.setText("miles");
                        tvMeterText.setVisibility(View.GONE);
                        tvSpeedText.setText("mph");
                    }

                }
            }

            // A failed profile request leaves all stats fields as laid out.
            @Override
            public void onHttpError(HttpCallback.Response response) {

            }
        });

        mClient.addAuthen();
        mClient.addJsonContentType();
        mClient.setShowLog(true);
        mClient.runRequest();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map is only available once the view is running, so it is fetched here rather than in
        // onActivityCreated. Gesture setup runs only when the map is non-null.
        mMap = fragment.getMap();

        if (mMap != null) {
            configMapUser();
        }

        getChildFragmentManager().beginTransaction().show(fragment).commit();

        if (mapTypePrefs == null) {
            mapTypePrefs = AppPreferences.getSingleInstance(getActivity());
        }

        // With no saved choice, the earth view is the default. Checking a button fires the group
        // listener, which applies the map type and saves the choice again. A saved value matching
        // neither string leaves both buttons unchecked.
        String mapTypePrFromUser = mapTypePrefs.getAppPrefs().getString(Const.MAP_TYPE_PREFS, getString(R.string.map_type_earth));

        if (mapTypePrFromUser.equals(getString(R.string.map_type_earth))) {
            typeEarthMain.setChecked(true);
        } else if (mapTypePrFromUser.equals(getString(R.string.map_type_map))) {
            typeMapMain.setChecked(true);
        }

    }

    /**
     * Must run before onRequestHack, because its callbacks use the progress view and text fields
     * bound here.
     */
    public void setupView() {
        tvPGDetail = (TextView) findViewById(R.id.tvPGDetail);
        viewHackPB = findViewById(R.id.view_progress_bar);

        imvDayHackImage = (ImageView) findViewById(R.id.imvDayHackImage);

        tvDayHorseName = (TextView) findViewById(R.id.tvDayHorseName);
        tvDayHorseBreed = (TextView) findViewById(R.id.tvDayHorseBreed);
        tvDayHorseBirth = (TextView) findViewById(R.id.tvDayHorseBirth);
        tvDayHorseHeight = (TextView) findViewById(R.id.tvDayHorseHeight);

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

        App.fontManager.setTypefaceByView(tvDayHorseBirth, tvDayHorseBreed, tvHour, tvKm, tvSpeed,
                tvHourText, tvMinText, tvMeter, tvMin, tvDayHorseName, tvDayHorseHeight, tvKmText, tvMeterText, tvSpeedText);

        int widthScreen = getActivity().getResources().getDisplayMetrics().widthPixels; // width of screen in pixels

        imvDayHackImage.getLayoutParams().height = (int) Math.round(widthScreen * rate);
        imvDayHackImage.getLayoutParams().width = (int) Math.round(widthScreen * rate);

        viewHidenHorseInfo = findViewById(R.id.viewHidenHorseInfo);
        viewHidenHackInfo = findViewById(R.id.viewHidenHackInfo);

    }

    /**
     * Allows pinch zoom, rotation and panning, but disables tilt, zoom buttons and the compass.
     * Taps are routed to onMapClick.
     */
    public void configMapUser() {
        UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setCompassEnabled(false);

        mMap.setOnMapClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onRemoveMap() {
        super.onRemoveMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The menu is rebuilt from scratch on each call. Edit is removed for a friend's hack, and the
     * frame item is removed while the hack has no image. This runs again after the hack reply
     * invalidates the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.day_hack_menu, menu);

        MenuItem framePhoto = menu.findItem(R.id.action_frame);
        MenuItem edit = menu.findItem(R.id.action_edit);

        if (getArguments() != null && getArguments().containsKey(KEY_ITEM_FRIEND_HACK)) {
            menu.removeItem(edit.getItemId());
        }

        if (hack != null && TextUtils.isEmpty(hack.image)) {

            menu.removeItem(framePhoto.getItemId());
        }

    }

    /**
     * Frame opens PictureHackView with no animation, and edit opens EditHackView with a vertical
     * animation. Each receives the current hack under its own argument key. Share opens the share
     * dialog, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_frame: {
                Bundle args = new Bundle();
                args.putSerializable(PictureHackView.KEY_ITEM_PICTURE, hack);

                PictureHackView next = new PictureHackView();
                next.setArguments(args);

                showNext(next, AnimationType.NONE, true);
            }
            return true;
            case R.id.action_share: {
                onHackShare();
            }
            return true;
            case R.id.action_edit: {
                Bundle args = new Bundle();
                args.putSerializable("key_item_edit_info", hack);

                EditHackView next = new EditHackView();
                next.setArguments(args);

                showNext(next, AnimationType.Vertical, true);
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the same button ids as the share dialog's listener. Facebook takes its config from
     * Const and Twitter from IManager. Email sends urlShare, which is still empty unless an
     * earlier share post succeeded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareFacebook:
                ShareManager.newInstance().shareFaceBook(Const.getConfig(), getMainActivity().getShareOptions());
                break;
            case R.id.btnShareTwitter:
                ShareManager.newInstance().shareTwitter(IManager.getInstance().get(Config.class), getMainActivity().getShareOptions());
                break;
            case R.id.btnShareEmail:
                Log.i("uk.co.calreno.hackmeter.v2.profile.ProfileHackDetailView", "onClick (line 373): ---------------->" + urlShare);
                getMainActivity().getCurrentPageFragment().getCurrentFragment().onShareEmail(urlShare);
                break;
        }
    }

    /**
     * Unlike the other requests, this one has no connectivity check and no progress view, and its
     * reply is delivered to this fragment's onHttpSuccess and onHttpError.
     */
    public void getCoodinate(Hack hack) {

        String url = String.format(Const.buildAuthUrl("hacks/%1$s/coordinates"), hack.id);

        RestClient mClient = new RestClient(getMainActivity(), url, RequestMethod.GET, Hack.coorParse.class, this);

        mClient.setShowLog(true);
        mClient.addAuthen();
        mClient.addJsonContentType();

        mClient.runRequest();
    }

    /**
     * Holds the most recent coordinates reply.
     */
    Hack.coorParse coorParse;

    /**
     * Since touchMap starts true, the first tap hides both panels. The next tap shows the hack
     * panel again, and shows the horse panel only when at least one horse was loaded.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        if (touchMap == true) {
            viewHidenHorseInfo.setVisibility(View.GONE);
            viewHidenHackInfo.setVisibility(View.GONE);
            touchMap = false;
        } else {
            if (horses != null && horses.size() > 0) {
                viewHidenHorseInfo.setVisibility(View.VISIBLE);

            }
            viewHidenHackInfo.setVisibility(View.VISIBLE);
            touchMap = true;
        }

    }

    /**
     * Route points in server order, rebuilt from scratch on each coordinates reply.
     */
    private ArrayList<LatLng> lngList;

    /**
     * Reply to the coordinates request. Duplicate points are removed first, and the rest become
     * the polyline, in server order. A reply that comes after the screen was left is ignored.
     */
    @Override
    public void onHttpSuccess(BaseModel model) {
        if (model != null && model instanceof Hack.coorParse && getMainActivity() != null) {

            lngList = new ArrayList<LatLng>();
            coorParse = (Hack.coorParse) model;

            List<Hack.Coordinate> hackList = Hack.removeDuplicateCoordinate(coorParse.data);
            // Sums the straight-line metres between each point and the next; the last point has no
            // successor. For points A, B, C this gives AB + BC.
            double disMeter = 0;

            Handler handler = new Handler();

            for (int i = 0; i < hackList.size(); i++) {

                LatLng latLng = new LatLng(hackList.get(i).lat, hackList.get(i).lng);
                lngList.add(latLng);

                Location locFrom = new Location("");
                locFrom.setLatitude(latLng.latitude);
                locFrom.setLongitude(latLng.longitude);

                if (i != hackList.size() - 1) {
                    LatLng latLngto = new LatLng(hackList.get(i + 1).lat, hackList.get(i + 1).lng);
                    Location locTo = new Location("");
                    locTo.setLatitude(latLngto.latitude);
                    locTo.setLongitude(latLngto.longitude);

                    disMeter = disMeter + locFrom.distanceTo(locTo);

                }

            }

            // With no points, the camera does not move and no line is drawn. Otherwise the camera
            // is fitted to all points using the screen size, and the route is drawn in
            // yellow_color.
            if (lngList.size() > 0) {

                int height = getResources().getDisplayMetrics().heightPixels; // height of screen in pixels
                int width = getResources().getDisplayMetrics().widthPixels; // width of screen in pixels

                MapUtil.zoomToCoverAllMarkers(lngList, mMap, height, width);
                MapUtil.drawerPolyline(mMap, lngList, getResources().getColor(R.color.yellow_color));
            }

        }
    }

    /**
     * A failed coordinates request is ignored, so the map shows no route.
     */
    @Override
    public void onHttpError(Response response) {
    }

    /**
     * Reply body of the share request; data carries the link that onPostShare passes to the chosen
     * channel and stores in urlShare.
     */
    private class LinkShare extends BaseModel {

        @Expose
        public String data;

    }
}
