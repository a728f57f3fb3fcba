/*
 * Android fragment screen where the signed-in user edits their name, about text, units,
 * visibility, riding disciplines and profile picture. onActivityCreated finds the views, fills
 * them from the cached user (or fetches the user over REST when nothing is cached) and lists the
 * disciplines. A picture comes from the gallery or the camera through onActivityResult, which
 * keeps a stored copy's path and the decoded bitmap in static fields. Saving first uploads that
 * copy through S3Uploader when a path is set, then sends a PUT with the user's JSON. CHECK_REQUEST
 * tells onHttpSuccess which request is answering.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.validation.RequiredVerifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.main.CameraManager;
import uk.co.calreno.hackmeter.model.RiderType;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.S3Uploader;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.util.VerifierBuilder;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.BaseNestedActivity;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Serves as its own click and radio listener, as the BitmapDisplayer that scales every image
 * ImageLoader shows here, and as the callback for both REST requests.
 */
public class MyProfileEditView extends NestedFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, BitmapDisplayer,
        HttpCallback {
    private EditText edtEdtpfInfo, edtEdtPfName;
    private Button btnEdtPfSave;
    private RadioButton tbEdtPfMetric, tbEdtPfImperial;
    private RadioButton tbEdtPfEveryone, tbEdtPfFriend,
            tbEdtPfJustMe;
    /**
     * Content URI that the camera writes into; set in displayImageSelectionActions before the
     * camera starts and read back for request code 1. Being static, it is shared by every instance
     * of this screen.
     */
    private static Uri mCapturedImageURI = null;
    private RadioGroup rgEdtPfGr1, rgEdtPfGr2;
    private int width, height;
    private Bitmap photo;
    /**
     * Lowercased label of the last visibility button picked; null until the user picks one and
     * cleared after a successful save, so onBack reads non-null as an unsaved change.
     */
    private String visibility;
    /**
     * Lowercased label of the last measurement button picked, with the same null rules as
     * visibility.
     */
    private String measurement;
    /**
     * Holds 1 while the GET for the user is running and 2 while the PUT is running; onHttpSuccess
     * branches on it.
     */
    private int widthDevice, CHECK_REQUEST;
    private User user;
    private DisplayImageOptions options;
    private ImageView imvEdtPf, imvEdtPfDsc;
    /**
     * Path of the picture file to upload on save; an empty or null value makes save skip the
     * upload. Static, so a pick outlives this instance until resetImagePathAndBitMap clears it.
     */
    private static String local_image_path = null;
    private TransparentProgressDialog dialog;
    /**
     * Avatar side as a share of screen width: on a 1080 px wide screen the image is round(1080 ×
     * 0.35) = 378 px square.
     */
    private final double rate = 0.35;
    private Bitmap bitmap;
    /**
     * Bitmap of a picked but unsaved picture; setupData shows it in place of the server image
     * while it is non-null.
     */
    private static Bitmap selectedBitMap = null;
    private CameraManager cameraManager;
    Uri imageUri = null;
    BaseNestedActivity CameraActivity = null;
    private Button btnResetImage;
    private View btnUserDiscipline;
    private TextView input_discipline;

    public MyProfileEditView() {

    }

    @Override
    public String getActionBarTitle() {
        return "Edit Profile";
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The activity is read here, after super.onActivityCreated, because only then is the
        // fragment attached to it.
        CameraActivity = getMainActivity();
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;

        // considerExifParams lets loaded photos keep their stored orientation, and displayer(this)
        // sends every loaded bitmap through display() to be scaled.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(this)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();
        // setupView must run before the listeners below, requestData and updateRider, since they
        // all use the views it finds.
        setupView();
        user = User.getUserData();
        btnEdtPfSave.setOnClickListener(this);
        imvEdtPf.setOnClickListener(this);
        btnUserDiscipline.setOnClickListener(this);
        btnResetImage.setOnClickListener(this);
        // The progress dialog is built before requestData, which shows it when it has to fetch the
        // user.
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCancelable(false);
        requestData();
        updateRider();
    }

    /**
     * Fills the form from the given user. A pending picked bitmap wins over the server image and
     * brings back the reset button, so a pick made before the screen was rebuilt is still shown.
     */
    public void setupData(User user) {
        edtEdtpfInfo.setText(user.profile.about_me);
        edtEdtPfName.setText(user.name);
        if(selectedBitMap==null) {
            // Image URLs containing "fbcdn" or "twimg" are loaded unchanged; any other value, null
            // included, goes through PhotoUtility.convertImagePath first.
            if (user.profile.profile_image != null && user.profile.profile_image.contains("fbcdn")) {
                ImageLoader.getInstance().displayImage(user.profile.profile_image, imvEdtPf, options);
            } else if (user.profile.profile_image != null && user.profile.profile_image.contains("twimg")) {
                ImageLoader.getInstance().displayImage(user.profile.profile_image, imvEdtPf, options);
            } else {
                ImageLoader.getInstance().displayImage(PhotoUtility.convertImagePath(user.profile.profile_image), imvEdtPf, options);
            }
        }else{
            imvEdtPf.setImageBitmap(selectedBitMap);
            btnResetImage.setVisibility(View.VISIBLE);
        }
        checkGroup(user);
    }

    /**
     * Uses the cached user when there is one. Otherwise, when online, it shows the spinner and
     * GETs users/{id}; the reply fills the form in onHttpSuccess. When offline it shows only a
     * toast and leaves the form empty.
     */
    public void requestData() {
        user = User.getUserData();
        if (user != null) {
            setupData(user);
        } else if (user == null)
            if (getMainActivity().isInternetConnected() == false) {
                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            } else {
                dialog.show();
                // Set before runRequest so the callback sees 1 and fills the form rather than
                // treating the reply as a save.
                CHECK_REQUEST = 1;
                String url = String.format(Const.buildAuthUrl("users/%1$s"),
                        User.getUser().id);
                RestClient restClient = new RestClient(getMainActivity(),
                        url, RequestMethod.GET,
                        UserProfile.class ,this);
                restClient.addAuthen();
                restClient.setShowLog(true);
                restClient.runRequest();
            }
    }
private boolean isComingFirstTime = true;
    /**
     * Builds the discipline text as HTML lines. Before the first onPause it lists the cached
     * user's disciplines. Later it lists the checked entries held in RiderType and, once the
     * discipline screen has been opened, also replaces user.disciplines with them. For ["Road",
     * "Track"] the text goes from "Road<br>Track<br>" to "Road<br>Track".
     */
    private void updateRider() {
        String data = "";

        // isComingFirstTime turns false in onPause, so from then on the RiderType selection is
        // shown instead of the cached list.
        if(isComingFirstTime){
            User user = User.getUserData();
            for (int j = 0; j < user.disciplines.size(); j++) {
                data += user.disciplines.get(j) + "<br>";
            }
        }else{
            RiderType ridertype = IManager.getInstance().get(RiderType.class);
            // With no RiderType list or an empty one, the method returns early and the text view
            // and user.disciplines stay as they were.
            if (ridertype == null || ridertype.list == null
                    || ridertype.list.size() == 0)
                return;
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < ridertype.list.size(); i++) {
                if (ridertype.list.get(i).isChecked()) {
                    Log.i(MyProfileEditView.class.getName(), "updateRider (line 108): ---------------->ridertype.checked " + ridertype.list.get(i).checked);
                    list.add(ridertype.list.get(i).name);
                    data += ridertype.list.get(i).name + "<br>";
                }
            }

            // This is the field user, not the local one from the first branch, so the change
            // reaches the object that updateProfile sends.
            if (user != null ) {
                if (isDisciplineUpdated) {
                    user.disciplines.clear();
                    user.disciplines = list;
                }
            }
        }
        Log.i(MyProfileEditView.class.getName(), "updateRider (line 110): ---------------->disciplines " + user.disciplines.size());

        // With no disciplines at all, the text view keeps whatever it showed before.
        if (data.trim().length() == 0)
            return;

        // Drops the trailing "<br>" (4 characters) so no blank line follows the last name.
        if (data.endsWith("<br>"))
            data = data.substring(0, data.length() - 4);
        input_discipline.setGravity(Gravity.LEFT);
        input_discipline.setText(Html.fromHtml(data));
    }

    public void setupView() {
        imvEdtPf = (ImageView) findViewById(R.id.imvEdtPf);
        // The avatar is made square from the screen width read in onActivityCreated, which must be
        // set before this call.
        imvEdtPf.getLayoutParams().width = (int) Math.round(widthDevice * rate);
        imvEdtPf.getLayoutParams().height = (int) Math.round(widthDevice * rate);
        imvEdtPfDsc = (ImageView) findViewById(R.id.imvEdtPfDsc);
        edtEdtpfInfo = (EditText) findViewById(R.id.edtEdtpfInfo);
        edtEdtPfName = (EditText) findViewById(R.id.edtEdtPfName);
        btnEdtPfSave = (Button) findViewById(R.id.btnEdtPfSave);

        rgEdtPfGr1 = (RadioGroup) findViewById(R.id.rgEdtPfGr1);
        rgEdtPfGr2 = (RadioGroup) findViewById(R.id.rgEdtPfGr2);
        App.fontManager.setTypefaceByView(edtEdtpfInfo, edtEdtPfName);
        tbEdtPfMetric = (RadioButton) findViewById(R.id.tbEdtPfMetric);
        tbEdtPfImperial = (RadioButton) findViewById(R.id.tbEdtPfImperial);
        tbEdtPfEveryone = (RadioButton) findViewById(R.id.tbEdtPfEveryone);
        tbEdtPfFriend = (RadioButton) findViewById(R.id.tbEdtPfFriend);
        tbEdtPfJustMe = (RadioButton) findViewById(R.id.tbEdtPfJustMe);
        // Both groups report to onCheckedChanged, which tells them apart by the checked button's
        // id.
        rgEdtPfGr1.setOnCheckedChangeListener(this);
        rgEdtPfGr2.setOnCheckedChangeListener(this);
        btnUserDiscipline = findViewById(R.id.btnUserDiscipline);
        input_discipline = (TextView) findViewById(R.id.input_discipline);
        btnResetImage = (Button) findViewById(R.id.btnResetImage);
    }

    /**
     * Writes the checked buttons into user.settings (a fresh Setting when there is none). A group
     * with no checked button keeps the value the user has.
     */
    public void getValueGroup() {
        User.Setting setting = user.settings != null ? user.settings : new User.Setting();
        user.settings = setting;
        int selectedValueMeasure = rgEdtPfGr1.getCheckedRadioButtonId();
        int selectedValueVisible = rgEdtPfGr2.getCheckedRadioButtonId();
        // A group with nothing checked returns -1, which matches no button id, so the setting is
        // left unchanged.
        if (selectedValueMeasure == tbEdtPfMetric.getId()) {
            setting.measurement = Const.METRIC;
        } else if (selectedValueMeasure == tbEdtPfImperial.getId()) {
            setting.measurement = Const.IMPERIAL;
        }
        if (selectedValueVisible == tbEdtPfEveryone.getId()) {
            setting.visibility = Const.EVERYONE;
        } else if (selectedValueVisible == tbEdtPfFriend.getId()) {
            setting.visibility = Const.FRIENDS;
        } else if (selectedValueVisible == tbEdtPfJustMe.getId()) {
            setting.visibility = Const.JUSTME;
        }

    }

    /**
     * Set when the discipline screen is opened. It allows updateRider to overwrite
     * user.disciplines with the RiderType selection, so merely visiting this screen never clears
     * the user's list.
     */
    public boolean isDisciplineUpdated;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdtPfSave:
                if (getMainActivity().isInternetConnected() == true) {
                    // Only the name is required; a blank name shows an error dialog and sends
                    // nothing.
                    if (validate() == false) {
                        DialogError dialog = new DialogError(getActivity());
                        dialog.setTile("Error");
                        dialog.setContent(getString(R.string.miss_infomation));
                        dialog.show();
                    } else {
                        if (dialog != null||dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog.show();
                        Log.i(MyProfileEditView.class.getName(), "onClick (line 199): ---------------->" + local_image_path);
                        // Without a picked picture the profile is saved at once. With one, the
                        // upload runs first and its callback saves the profile with the returned
                        // image reference.
                        if (TextUtils.isEmpty(local_image_path)) {
                            updateProfile(new User.Profile());
                        } else
                            uploadImage();
                    }
                } else {
                    Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnUserDiscipline:
                isDisciplineUpdated = true;
                showNext(new MyProfileDiscipline(), AnimationType.NONE, true);
                break;
            case R.id.imvEdtPf:
                displayImageSelectionActions().show();
                break;
            // "Yes" in the leave-without-saving dialog: the pending picture is dropped before
            // leaving, so it won't show on the next visit.
            case R.id.btn_ok:
                resetImagePathAndBitMap();
                getMainActivity().onBackImidiate();
                break;
            case R.id.btn_no:
                dialog.dismiss();
                break;
            case R.id.btnResetImage:
                resetProfileImage();
                break;
            default:
                break;
        }
    }

    /**
     * Puts back the image from the cached user, or the upload placeholder when it has none, then
     * drops the pending pick and hides the reset button. Does nothing when no user is cached.
     */
    private void resetProfileImage() {
        User tempUser = User.getUserData();
        if(tempUser!=null){
            if (tempUser.profile.profile_image != null && !tempUser.profile.profile_image.isEmpty()) {
                ImageLoader.getInstance().displayImage(PhotoUtility.convertImagePath(tempUser.profile.profile_image), imvEdtPf, options);
            }else{
                    imvEdtPf.setImageResource(R.drawable.upload_big);
            }
            resetImagePathAndBitMap();
            btnResetImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uploads the file at local_image_path. On success the result becomes the profile image for
     * the save. On failure the spinner closes and the path is kept, so pressing save again retries
     * the upload.
     */
    private void uploadImage() {
        S3Uploader s3Uploader = new S3Uploader(this.getMainActivity(), new S3Uploader.S3UploaderListener() {
            @Override
            public void onUploadComplete(String result) {
                User.Profile profile = new User.Profile();
                profile.profile_image = result;
                // The picked picture and its copy stay until the profile is saved, so a failed
                // save can be sent again with it.
                updateProfile(profile);
            }

            @Override
            public void onUploadFail() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToast("Unable to upload picture");
            }
        });
        s3Uploader.execute(new String[] { local_image_path });
    }

    /**
     * Collects the form into user and PUTs it as JSON to users/{id}; onHttpSuccess handles the
     * reply with CHECK_REQUEST 2. user.profile is replaced by the given object, so the sent
     * profile holds about_me and, after an upload, profile_image.
     */
    private void updateProfile(
            User.Profile profile) {
        CHECK_REQUEST = 2;
        // updateRider runs again so disciplines picked on the discipline screen reach user before
        // it is turned into JSON.
        updateRider();
        getValueGroup();
        user.name = edtEdtPfName.getText().toString();
        profile.about_me = edtEdtpfInfo.getText().toString();
        user.profile = profile;
        String url = String.format(Const.buildAuthUrl("users/%1$s"), user.id);
        RestClient client = new RestClient(getMainActivity(), url,
                RequestMethod.PUT,
                UserProfile.class, this);
        client.addAuthen();
        client.addJsonContentType();
        client.setShowLog(true);
        client.setJSONString(user.toJsonObject(null));
        client.runRequest();
    }

    /**
     * Registers a required check on the name field only; verify() is false when that check fails.
     */
    public boolean validate() {
        VerifierBuilder verifierBuilder = new VerifierBuilder();
        verifierBuilder
                .registerVerifier(new RequiredVerifier(edtEdtPfName,
                        "edtEdtPfName"));
        return verifierBuilder.verify();
    }

    @Override
    public boolean onBack() {
        boolean result = true;
        if ((measurement != null) && visibility != null) {
                dialogOnBack();
                return result;
        } else if (measurement != null && visibility == null) {
            if (!(edtEdtPfName.getText().toString().equals(user.name)
                    && edtEdtpfInfo.getText().toString()
                    .equals(user.profile.about_me)
                    && measurement
                    .equals(user.settings.measurement.toString()
                            .toLowerCase()))) {
                dialogOnBack();
                return result;
            }
        } else if (measurement == null && visibility != null) {
            if (!(edtEdtPfName.getText().toString().equals(user.name)
                    && edtEdtpfInfo.getText().toString()
                    .equals(user.profile.about_me)
                    && visibility
                    .equals(user.settings.visibility.toString()
                            .toLowerCase()))) {
                dialogOnBack();
                return result;
            }
        } else if (!(edtEdtPfName.getText().toString().equals(user.name)
                && edtEdtpfInfo.getText().toString()
                .equals(user.profile.about_me) && measurement == null
                && visibility == null && local_image_path == null)) {
            dialogOnBack();
            return result;
        }
        resetImagePathAndBitMap();
        result = super.onBack();
        return result;
    }

    /**
     * Passes this class as both button listeners; the button ids route the taps to the btn_ok and
     * btn_no cases in onClick.
     */
    private void dialogOnBack() {
        DialogWith2Buttons dialogConfirm = new DialogWith2Buttons(
                getActivity(), this, this);
        dialogConfirm.setTitle(getString(R.string.text_exit_wo_save));
        dialogConfirm.setContent(getString(R.string.text_exit_no_save));
        dialogConfirm.setButtonLeft(R.id.btn_ok, "Yes");
        dialogConfirm.setButtonRight(R.id.btn_no, "No");
        dialogConfirm.show();
    }
    /**
     * Only recolours labels, blue for the stored value and black for the rest; it checks no
     * button. Any measurement other than METRIC highlights Imperial, and any visibility other than
     * EVERYONE or FRIENDS highlights Just Me. Without settings nothing changes.
     */
    public void checkGroup(User user) {
        if (user.settings != null) {
            if (user.settings.measurement.equals(Const.METRIC)) {
                tbEdtPfMetric.setTextColor(getResources().getColor(
                        R.color.color_blue));
                tbEdtPfImperial.setTextColor(getResources().getColor(
                        R.color.black));
            } else {
                tbEdtPfMetric.setTextColor(getResources().getColor(
                        R.color.black));
                tbEdtPfImperial.setTextColor(getResources().getColor(
                        R.color.color_blue));
            }

            if (user.settings.visibility.equals(Const.EVERYONE)) {
                tbEdtPfEveryone.setTextColor(getResources().getColor(
                        R.color.color_blue));
                tbEdtPfFriend.setTextColor(getResources().getColor(
                        R.color.black));
                tbEdtPfJustMe
                        .setTextColor(getResources().getColor(R.color.black));
            } else if (user.settings.visibility.equals(Const.FRIENDS)) {
                tbEdtPfEveryone.setTextColor(getResources().getColor(
                        R.color.black));
                tbEdtPfFriend.setTextColor(getResources().getColor(
                        R.color.color_blue));
                tbEdtPfJustMe
                        .setTextColor(getResources().getColor(R.color.black));
            } else {
                tbEdtPfEveryone.setTextColor(getResources().getColor(
                        R.color.black));
                tbEdtPfFriend
                        .setTextColor(getResources().getColor(R.color.black));
                tbEdtPfJustMe.setTextColor(getResources().getColor(
                        R.color.color_blue));
            }
        }
    }

    /**
     * The value is taken from the button label, trimmed and lowercased. A measurement change is
     * written to the cached user at once, while a visibility change is kept only in visibility
     * until save.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tbEdtPfImperial:
                tbEdtPfMetric.setTextColor(getResources().getColor(
                        R.color.black));
                tbEdtPfImperial.setTextColor(getResources().getColor(
                        R.color.color_blue));
                measurement = tbEdtPfImperial.getText().toString().trim()
                        .toLowerCase();
                // Needs user and user.settings to be set. The cached copy is saved at once, unlike
                // visibility, which waits for getValueGroup on save.
                user.settings.measurement = measurement;
                User.putUserData(user);
                break;
            case R.id.tbEdtPfMetric:
                tbEdtPfMetric.setTextColor(getResources().getColor(
                        R.color.color_blue));
                tbEdtPfImperial.setTextColor(getResources().getColor(
                        R.color.black));
                measurement = tbEdtPfMetric.getText().toString().trim()
                        .toLowerCase();
                user.settings.measurement = measurement;
                User.putUserData(user);
                break;
            case R.id.tbEdtPfEveryone:
                tbEdtPfEveryone.setTextColor(getResources().getColor(
                        R.color.color_blue));
                tbEdtPfFriend.setTextColor(getResources().getColor(
                        R.color.black));
                tbEdtPfJustMe
                        .setTextColor(getResources().getColor(R.color.black));
                visibility = tbEdtPfEveryone.getText().toString().trim()
                        .toLowerCase();
                break;
            case R.id.tbEdtPfFriend:
                tbEdtPfEveryone
                        .setTextColor(getResources().getColor(R.color.black));
                tbEdtPfFriend.setTextColor(getResources().getColor(
                        R.color.color_blue));
                tbEdtPfJustMe
                        .setTextColor(getResources().getColor(R.color.black));
                visibility = tbEdtPfFriend.getText().toString().trim()
                        .toLowerCase();
                break;
            case R.id.tbEdtPfJustMe:
                tbEdtPfEveryone
                        .setTextColor(getResources().getColor(R.color.black));
                tbEdtPfFriend
                        .setTextColor(getResources().getColor(R.color.black));
                tbEdtPfJustMe.setTextColor(getResources().getColor(
                        R.color.color_blue));
                visibility = tbEdtPfJustMe.getText().toString().trim()
                        .toLowerCase();
                break;

            default:
                break;
        }
    }

    @Override
    public int getFrameContainer() {
        // Layout that this fragment shows.
        return R.layout.fragment_profile_edit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cameraManager = new CameraManager(this);
        imvEdtPf.getLayoutParams().width = (int) Math.round(rate * widthDevice);
        imvEdtPf.getLayoutParams().height = (int) Math.round(rate
                * widthDevice);
        // 2: picked from the gallery, 1: taken with the camera
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Get the Image from data

                Uri selectedImage = data.getData();
                // The picked URI is resolved to a file path through the MediaStore DATA column. A
                // URI that has no such row makes this throw, and the catch below turns that into a
                // toast.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getMainActivity().getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                Bitmap selectedBitmapImage;

                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds the decode fills only the size fields of o without
                // building pixels; o is then handed to PhotoUtility.decodeFile with the path.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(getActivity().getContentResolver()
                        .openInputStream(data.getData()), null, o);

                selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);


                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (selectedBitmapImage != null) {
                    selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    String savedImagePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                    // The app's stored copy is used when App.storeImage returns a path; otherwise
                    // the original file path is used.
                    if(!savedImagePath.isEmpty()){
                        local_image_path = savedImagePath;
                    }else {
                        local_image_path =  picturePath;
                    }
                    imvEdtPf.setImageBitmap(selectedBitmapImage);
                    // The bitmap is kept in the static field so setupData shows it again if the
                    // screen is rebuilt before saving.
                    selectedBitMap = selectedBitmapImage;
                    btnResetImage.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(getActivity(), "Selected Image cannot be attached",
                            Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                Toast.makeText(
                        getActivity(),
                        "Selected Image cannot be attached. It is not from the local storage. Select image from local storage.",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1
                && resultCode == Activity.RESULT_OK && mCapturedImageURI != null  ) {
            Bitmap selectedBitmapImage;

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getMainActivity().getContentResolver().query(mCapturedImageURI, filePathColumn, null, null, null);

            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);


            cursor.moveToFirst();
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // A missing file here is only logged; decodeFile still runs with the path from the
            // cursor and may return null, which leads to the toast below.
            try {
                BitmapFactory.decodeStream(getActivity().getContentResolver()
                        .openInputStream(mCapturedImageURI), null, o);
            }catch (FileNotFoundException e){
                Log.e("File Not Found Exception", "MyProfileEditView onActivityResult");
            }

            selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (selectedBitmapImage != null) {
                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                String savedImagePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                if(!savedImagePath.isEmpty()){
                    local_image_path = savedImagePath;
                }else {
                    local_image_path =  picturePath;
                }
                imvEdtPf.setImageBitmap(selectedBitmapImage);
                selectedBitMap = selectedBitmapImage;
                btnResetImage.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getActivity(), "Selected Image cannot be attached",
                        Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Gallery (2) or camera (1) picture decoded by PhotoUtility's shrink helpers, with the path
     * taken from PhotoUtility. Unlike onActivityResult, it leaves the reset button as it is.
     */
    private void setImageHorse(Intent data, int requestCode,
                               Uri mCapturedImageURI) {
        Bitmap bm = null;
        if (requestCode == 2) {// if from gallery
            bm = PhotoUtility.getInstance(getMainActivity())
                    .shrink(data);

        } else if (requestCode == 1) {
            bm = PhotoUtility
                    .getInstance(
                            getMainActivity())
                    .shrinkDataFromCamera(
                            mCapturedImageURI);
        }
        if (bm != null) {
            local_image_path = PhotoUtility
                    .getInstance(
                            getMainActivity())
                    .getPhotoPath();
            imvEdtPf.setImageBitmap(bm);
            selectedBitMap = bm;
        }

    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (bitmap == null)
            return;

        width = (int) Math.round(widthDevice * rate);
        height = (int) Math.round(widthDevice * rate);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                false);
        imageAware.setImageBitmap(newBitmap);
    }

    @Override
    public void onHttpSuccess(BaseModel resource) {
        dialog.dismiss();
        if (resource != null && resource instanceof UserProfile) {
            if (CHECK_REQUEST == 1) {
                user = ((UserProfile) resource).data;
                setupData(user);
            } else if (CHECK_REQUEST == 2) {
                showToast(getString(R.string.text_profile_save));
                user = ((UserProfile) resource).data;
                User.putUserData(user);
                // Cleared before onBackPressed, since onBack treats non-null measurement or
                // visibility as unsaved edits.
                measurement = null;
                visibility = null;
                // The app's copy of the uploaded picture goes once the profile holds it.
                if (local_image_path != null && App.localFileExists(new File(local_image_path))) {
                    new File(local_image_path).delete();
                }
                resetImagePathAndBitMap();
                getMainActivity().onBackPressed();
            }
        }
    }

    /**
     * On error listener response
     *
     * @param response
     */
    @Override
    public void onHttpError(HttpCallback.Response response) {
        // Only closes the spinner and logs; form values and the pending picture stay, so the user
        // can press save again.
        dialog.dismiss();
        Log.i("uk.co.calreno.hackmeter.main.profile.EditProfileFragment",
                "onHttpError (line 301): ----------------> edit user fail");
    }

    /**
     * Builds the "Upload a Picture" chooser. Its request codes, 2 for gallery and 1 for camera,
     * are the ones onActivityResult checks, and PhotoUtility.current_state is set to the same
     * code.
     */
    private AlertDialog displayImageSelectionActions() {

        String[] items = {"Import from library", "Take a picture"};

        AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
        builder.setTitle("Upload a Picture");
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        PhotoUtility.current_state = 2;
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivityForResult(galleryIntent, 2);
                        break;
                    case 1:
                        PhotoUtility.current_state = 1;
                        String fileName = "temp.jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        // An empty MediaStore row titled temp.jpg is created, and its URI goes to
                        // the camera as EXTRA_OUTPUT so the full photo lands there.
                        mCapturedImageURI = getActivity().getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        System.out.println("Image URI::"
                                + mCapturedImageURI.toString());
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mCapturedImageURI);
                        getActivity()
                                .startActivityForResult(
                                        intent,
                                        1);
                        break;
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onPause(){
        super.onPause();
        isComingFirstTime = false;
    }

    /**
     * Clears both static pick fields, so later instances show the server image and save without
     * uploading.
     */
    private void resetImagePathAndBitMap(){
        local_image_path = null;
        selectedBitMap = null;
    }

}
