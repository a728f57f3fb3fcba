/*
 * A fragment that either adds a new horse or edits and deletes an existing one, depending on which
 * argument key it was opened with. onCreate takes the horse from the arguments, onActivityCreated
 * binds the views through setupView, and one onClick handler drives every button and the
 * confirm-dialog buttons. A picture picked from the gallery or camera comes back through
 * onActivityResult and is kept in static fields, so it outlives the view. On save, that picture is
 * uploaded first and its URL is stored in the horse. The horse is then sent as JSON by POST (add)
 * or PUT (edit), and the shared HorseParser list is updated from the response.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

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
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.calnorix.templateproject.validation.RequiredVerifier;
import com.google.gson.Gson;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.model.HorseInfoParser;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.S3Uploader;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.util.VerifierBuilder;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Implementing BitmapDisplayer lets the image loader hand every loaded bitmap to display(), which
 * resizes it to the square image slot.
 */
public class EditAddHorseView extends NestedFragment implements View.OnClickListener, BitmapDisplayer {

    /**
     * Argument key whose value is the serialized Horse to edit; its presence alone puts the screen
     * in edit mode.
     */
    public static final String KEY_ITEM_EDIT = "key_item_edit";
    /**
     * Argument key whose presence alone puts the screen in add mode; its value is never read here.
     */
    public static final String KEY_ITEM_ADD = "key_item_add";
    private Button btnAddSubmit, btnEditSave, btnEditDelete;
    private EditText tvAddName, tvAddBreed, tvAddHeightInt;
    private ImageView imvAddHack;
    private TextView tvAddBirth;
    private DisplayImageOptions options;
    private int widthDevice;
    private int width;
    private int height;
    private Calendar mCalendar;
    /**
     * Fraction of the screen width used for each side of the square horse picture; for example, a
     * 1080 px wide screen gives 432 px.
     */
    private final double rate = 0.4;
    /**
     * Holds the trimmed birthday text from the last setData call, before it is converted for the
     * request.
     */
    private String date = "";
    private Button btnResetImage;

    /**
     * The horse being edited, or a blank Horse in add mode; save, delete and the unsaved-changes
     * check in onBack all read it.
     */
    private Horse horse;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getArguments() != null) && getArguments().containsKey(KEY_ITEM_EDIT)) {
            horse = (Horse) getArguments().getSerializable(KEY_ITEM_EDIT);
        } else {
            horse = new Horse();
        }
        mCalendar = Calendar.getInstance();
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items other screens placed in the menu, so this screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getActionBarTitle() {
        // When both keys are present, the edit title wins. An empty title is returned when neither
        // key is set.
        if ((getArguments() != null) && getArguments().containsKey(KEY_ITEM_EDIT)) {
            return "Edit Horse";
        }
        else if ((getArguments() != null) && getArguments().containsKey(KEY_ITEM_ADD)) {
            return "Add New Horse";
        }

        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory for
        // the loaded picture. displayer(this) sends each result to display() for square scaling.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(this)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Saved for display(), which runs later on the loader's callback and sizes the bitmap from
        // this width.
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;

        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();


        // Views must be found before listeners can be attached to them, so setupView runs first.
        setupView();
        btnAddSubmit.setOnClickListener(this);
        tvAddBirth.setOnClickListener(this);
        imvAddHack.setOnClickListener(this);
        btnEditDelete.setOnClickListener(this);
        btnEditSave.setOnClickListener(this);
        btnResetImage.setOnClickListener(this);
        // One progress dialog is shared by every network call in this fragment; each callback
        // dismisses it.
        dialog = new TransparentProgressDialog(getMainActivity(),
                R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * setupView and onBack call getArguments().containsKey without a null check, so the fragment
     * must be created with arguments that hold one of the two keys.
     */
    public void setupView() {
        mCalendar = Calendar.getInstance();
        // This local shadows the width field; it is used only to size the image view below.
        final int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        imvAddHack = (ImageView) findViewById(R.id.imvAddHack);
        tvAddBirth = (TextView) findViewById(R.id.tvAddBirth);
        tvAddBreed = (EditText) findViewById(R.id.tvAddBreed);
        tvAddHeightInt = (EditText) findViewById(R.id.tvAddHeightInt);
        tvAddName = (EditText) findViewById(R.id.tvAddName);
        // Caps the horse name at 30 characters while typing.
        tvAddName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        btnAddSubmit = (Button) findViewById(R.id.btnAddSubmit);
        btnEditSave = (Button) findViewById(R.id.btnEditSave);
        btnEditDelete = (Button) findViewById(R.id.btnEditDelete);
        btnResetImage = (Button)findViewById(R.id.btnResetImage);

        App.fontManager.setTypefaceByView(tvAddBirth,tvAddBreed,tvAddHeightInt,tvAddName);
        // Width and height both use the same value, so the image slot is square.
        imvAddHack.getLayoutParams().height = (int) Math.round(width * rate);
        imvAddHack.getLayoutParams().width = (int) Math.round(width * rate);

        View llEditFragment = findViewById(R.id.llEditFragment);
        if (getArguments().containsKey(KEY_ITEM_ADD)) {
            llEditFragment.setVisibility(View.GONE);
            btnAddSubmit.setVisibility(View.VISIBLE);
            // The birthday starts at today in the same "dd MMMM yyyy" text form that the parsing
            // code expects, with the month spelled out.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            String currentDateandTime = sdf.format(new Date());
            tvAddBirth.setText(currentDateandTime);
            // Syncs mCalendar with the text just set, so the picker opens on the date shown.
            updateDateTimePicker();
            Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.upload_image_big);
            imvAddHack.setImageBitmap(bitMap);
        } else if (getArguments().containsKey(KEY_ITEM_EDIT)) {
            llEditFragment.setVisibility(View.VISIBLE);
            btnAddSubmit.setVisibility(View.GONE);
            // Stored birthdays use yyyy-MM-dd. They are converted to the display form here and
            // back to yyyy-MM-dd in onBack for the unsaved-changes check.
            tvAddBirth.setText(DateTimeUtil.convertFormat(horse.birthday, "yyyy-MM-dd", "dd MMMM yyyy"));
            tvAddName.setText(horse.name);
            tvAddBreed.setText(horse.breed);
            tvAddHeightInt.setText(horse.height);
            updateDateTimePicker();

        }

        // selectedBitMap is static, so a picture picked before the view was rebuilt still shows
        // and takes priority over the server image.
        if(selectedBitMap != null){
            imvAddHack.setImageBitmap(selectedBitMap);
            btnResetImage.setVisibility(View.VISIBLE);
        }
        else if (getArguments().containsKey(KEY_ITEM_EDIT)) {
            // The stored image value is turned into a loadable path and drawn through options, so
            // display() scales it.
            String image_path = PhotoUtility.convertImagePath(horse.image);
            ImageLoader.getInstance().displayImage(image_path, imvAddHack, options);

        }
    }

    /**
     * Request code 2 shrinks the picture from the gallery result intent, and 1 shrinks it from the
     * camera URI. The path and the view are updated only when a bitmap was produced.
     */
    private void setImageHorse(Intent data, int requestCode, Uri mCapturedImageURI) {
        Bitmap bm = null;
        if (requestCode == 2) {
            bm = PhotoUtility.getInstance(getMainActivity()).shrink(data);
        }else if(requestCode == 1){
            bm = PhotoUtility.getInstance(getMainActivity()).shrinkDataFromCamera(mCapturedImageURI);
        }
        if (bm != null) {
            local_image_path = PhotoUtility.getInstance(getMainActivity()).getPhotoPath();
            imvAddHack.setImageBitmap(bm);
        }
    }

    /**
     * Parses the shown birthday into mCalendar so the date picker opens on it. Empty text leaves
     * the calendar as it was.
     */
    public void updateDateTimePicker() {
        String time = tvAddBirth.getText().toString();
        if (mCalendar == null) {
            mCalendar = new GregorianCalendar();
        }

        Log.i(EditAddHorseView.class.getCanonicalName(),"updateDateTimePicker (line 170): ----------> :" + time);
        if (!TextUtils.isEmpty(time)) {
            DateTimeUtil.stringToDate(time, "dd MMMM yyyy");
            mCalendar.setTimeInMillis(DateTimeUtil.stringToDate(time, "dd MMMM yyyy").getTime());
        }

    }

    /**
     * Birthday, breed and name must be filled in; height is not checked.
     */
    private boolean validate() {
        VerifierBuilder verifierBuilder = new VerifierBuilder();
        verifierBuilder.registerVerifier(new RequiredVerifier(tvAddBirth, "Birthday"));
        verifierBuilder.registerVerifier(new RequiredVerifier(tvAddBreed, "tvAddBreed"));
        verifierBuilder.registerVerifier(new RequiredVerifier(tvAddName, "tvAddName"));
        return verifierBuilder.verify();
    }

    /**
     * Copies the trimmed field values into horse just before it is serialized for a request.
     */
    public void setData() {
        horse.name = tvAddName.getText().toString().trim();
        horse.breed = tvAddBreed.getText().toString().trim();
        date = tvAddBirth.getText().toString().trim();
        // The request body uses yyyy/MM/dd. The success handlers convert the server's reply back
        // to yyyy-MM-dd before storing it in the shared list.
        horse.birthday = DateTimeUtil.convertFormat(date, "dd MMMM yyyy", "yyyy/MM/dd");
        horse.height = tvAddHeightInt.getText().toString().trim();
    }

    private TransparentProgressDialog dialog;
    /**
     * Static, so the picked picture is shared by all instances and survives the fragment being
     * rebuilt while the gallery or camera is open. resetImagePathAndBitMap clears it.
     */
    private static Bitmap selectedBitMap = null;

    /**
     * Handles the form's own views and also btn_ok and btn_no from the delete confirmation,
     * because that dialog is given this fragment as its listener. The add-submit test is a
     * separate if, but no other id matches it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAddSubmit) {
            if (!validate()) {
                DialogError dialogError = new DialogError(getActivity());
                dialogError.setTile("Error");
                dialogError.setContent(getString(R.string.miss_infomation));
                dialogError.show();
            } else if (!getMainActivity().isInternetConnected()) {
                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            } else {

                // Dismissing first keeps a second tap from stacking another show on the same
                // dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.show();
                setData();
                // With no picked picture, the horse is posted at once. Otherwise the file is
                // uploaded first, and the post happens in the upload callback with the returned
                // URL.
                if (TextUtils.isEmpty(local_image_path)) {
                    // The user id in the URL comes from the stored login result. For example, id
                    // 42 gives users/42/horses before buildAuthUrl adds its part.
                    final String url = String.format(
                            Const.buildAuthUrl("users/%1$s/horses"),
                            IManager.getInstance().get(AuthenticateLogin.class).data.user.id);

                    RestClient client = new RestClient(getMainActivity(), url, RequestMethod.POST, HorseInfoParser.class, new HttpCallback<BaseModel>() {
                        @Override
                        public void onHttpSuccess(BaseModel response) {
                            dialog.dismiss();
                            HorseInfoParser data = (HorseInfoParser) response;
                            // Converts the server's yyyy/MM/dd birthday to yyyy-MM-dd, the form
                            // setupView and onBack expect from stored horses.
                            data.data.birthday = DateTimeUtil.convertFormat(data.data.birthday, "yyyy/MM/dd", "yyyy-MM-dd");
                            HorseParser parser = IManager.getInstance().get(HorseParser.class);
                            // Appending to the shared HorseParser list lets the list screen show
                            // the new horse without fetching it again.
                            parser.data.add(data.data);
                            Toast.makeText(getActivity(), getString(R.string.text_add_horse_success), Toast.LENGTH_SHORT).show();
                            // Clears the static picture state so the next time this screen opens
                            // it starts without the old image.
                            resetImagePathAndBitMap();
                            getMainActivity().onBackImidiate();

                        }

                        @Override
                        public void onHttpError(Response response) {
                            dialog.dismiss();
                            resetImagePathAndBitMap();
                            getMainActivity().onBackImidiate();
                        }
                    });
                    client.setShowLog(true);
                    client.addAuthen();
                    // The request body is the whole horse object serialized by Gson.
                    client.setJSONString(new Gson().toJson(horse));
                    client.runRequest();
                } else {
                    final File localImage = new File(local_image_path);
                    S3Uploader s3Uploader = new S3Uploader(getMainActivity(), new S3Uploader.S3UploaderListener() {
                        @Override
                        public void onUploadFail() {
                            dialog.dismiss();
                            showToast("Unable to upload picture");
                        }

                        @Override
                        public void onUploadComplete(String imgUrl) {

                            // The local copy is no longer needed once the upload has returned its
                            // URL, so it is deleted.
                            if (App.localFileExists(localImage)) {
                                localImage.delete();
                            }
                            // The horse must carry the uploaded URL before it is serialized in the
                            // request below.
                            horse.image = imgUrl;

                            final String url = String.format(
                                    Const.buildAuthUrl("users/%1$s/horses"),
                                    IManager.getInstance().get(AuthenticateLogin.class).data.user.id);

                            RestClient client = new RestClient(getMainActivity(), url, RequestMethod.POST, HorseInfoParser.class, new HttpCallback<BaseModel>() {
                                @Override
                                public void onHttpSuccess(BaseModel response) {
                                    dialog.dismiss();
                                    HorseInfoParser data = (HorseInfoParser) response;
                                    data.data.birthday = DateTimeUtil.convertFormat(data.data.birthday, "yyyy/MM/dd", "yyyy-MM-dd");
                                    HorseParser parser = IManager.getInstance().get(HorseParser.class);
                                    parser.data.add(data.data);
                                    Toast.makeText(getActivity(), getString(R.string.text_add_horse_success), Toast.LENGTH_SHORT).show();
                                    resetImagePathAndBitMap();
                                    getMainActivity().onBackImidiate();
                                }

                                @Override
                                public void onHttpError(Response response) {
                                    dialog.dismiss();
                                    resetImagePathAndBitMap();
                                    getMainActivity().onBackImidiate();
                                }
                            });
                            client.setShowLog(true);
                            client.addAuthen();
                            client.setJSONString(new Gson().toJson(horse));
                            client.runRequest();
                        }
                    });
                    // The upload runs in the background and reports back through the listener
                    // above.
                    s3Uploader.execute(local_image_path);
                }
            }
        }
        if (id == R.id.tvAddBirth) {
            // The calendar is refreshed from the text first, so the picker opens on the date
            // currently shown.
            updateDateTimePicker();
            showDatePicker();
        } else if (id == R.id.imvAddHack) {
            displayImageSelectionActions().show();
        } else if (id == R.id.btnEditSave) {
            if (!validate()) {
                DialogError dialogError = new DialogError(getActivity());
                dialogError.setTile(getString(R.string.text_track_my_hack));
                dialogError.setContent(getString(R.string.miss_infomation));
                dialogError.show();
            } else if (!getMainActivity().isInternetConnected()) {
                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            } else {
                if (dialog != null || dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.show();

                if(TextUtils.isEmpty(local_image_path)){
                    onRequestCreateHorse();
                }else{
                    uploadImage();
                }
            }
        } else if (id == R.id.btnEditDelete) {
            // Passing this for both listeners routes the dialog's Yes and No clicks back into this
            // method as btn_ok and btn_no.
            DialogWith2Buttons dialogConfirm = new DialogWith2Buttons(getMainActivity(), this, this);
            dialogConfirm.setTitle(getString(R.string.text_track_my_hack));
            dialogConfirm.setContent(getString(R.string.text_delete_horse));
            dialogConfirm.setButtonLeft(R.id.btn_ok, "Yes");
            dialogConfirm.setButtonRight(R.id.btn_no, "No");
            dialogConfirm.show();
        } else if (id == R.id.btn_ok) {
            if (!getMainActivity().isInternetConnected()) {
                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.show();
                // The delete URL takes the user id from User.getUser(), while add and update read
                // it from the stored login result.
                final User user = User.getUser();
                String url = String.format(
                        Const.buildAuthUrl("users/%1$s/horses/%2$s"),
                        user.id, horse.id);

                RestClient client = new RestClient(getMainActivity(), url, RequestMethod.DELETE, Horse.class, new HttpCallback<BaseModel>() {
                    @Override
                    public void onHttpSuccess(BaseModel response) {

                        dialog.dismiss();
                        HorseParser parser = IManager.getInstance().get(HorseParser.class);
                        // Drops the deleted horse from the shared list so other screens stop
                        // showing it.
                        for (int i = 0; i < parser.data.size(); i++) {
                            if (parser.data.get(i).id == horse.id) {
                                parser.data.remove(i);
                            }
                        }

                        resetImagePathAndBitMap();
                        // Returns to the page's main view rather than stepping back one screen.
                        getMainActivity().getCurrentPageFragment().showMain();
                    }

                    @Override
                    public void onHttpError(HttpCallback.Response response) {
                        dialog.dismiss();
                        // Only a message long enough to hold the server's wrapper is shown.
                        if (!TextUtils.isEmpty(response.message) && response.message.length() > 25) {
                            // Strips the first 11 and last 14 characters. For example, a
                            // 40-character message keeps characters 11 to 25, which is 15
                            // characters. The length check above keeps the end index at or past
                            // the start.
                            String message = response.message.substring(11, response.message.length() - 14);
                            showToast(message);
                        }
                        resetImagePathAndBitMap();
                        getMainActivity().getCurrentPageFragment().showMain();
                    }
                });
                client.setShowLog(true);
                client.setJSONString(new Gson().toJson(horse));
                client.addAuthen();      //Authenticate header
                client.runRequest();
            }
        } else if (id == R.id.btn_no) {
            resetImagePathAndBitMap();
            getMainActivity().onBackImidiate();
        } else if (id == R.id.btnResetImage) {
            resetProfileImage();
        }

    }

    /**
     * Puts back the server image, or the placeholder when the horse has none. It also drops the
     * pending picture so the next save does not upload it.
     */
    private void resetProfileImage() {
        if(horse != null){
            if(horse.image != null && !horse.image.isEmpty()) {
                ImageLoader.getInstance().displayImage(PhotoUtility.convertImagePath(horse.image), imvAddHack, options);
            }else{
                imvAddHack.setImageResource(R.drawable.upload_big);
            }
            resetImagePathAndBitMap();
            // INVISIBLE keeps the button's layout space, so the form does not shift.
            btnResetImage.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Used by the edit path; with no local path it does nothing, and the progress dialog stays up.
     */
    private void uploadImage() {

        if(!TextUtils.isEmpty(local_image_path)){
            final File localImage = new File(local_image_path);
            S3Uploader s3Uploader = new S3Uploader(getMainActivity(), new S3Uploader.S3UploaderListener() {

                @Override
                public void onUploadFail() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    showToast("Unable to upload picture");
                }

                @Override
                public void onUploadComplete(String url) {

                    // Stores the uploaded URL first, so the update request below sends it.
                    horse.image = url;
                    onRequestCreateHorse();

                    // The local file is removed after the request is started; the request body
                    // carries only the URL.
                    if(App.localFileExists(localImage)){
                        localImage.delete();
                    }

                }
            });
            s3Uploader.execute(local_image_path);
        }
    }

    /**
     * Sends a PUT to users/{userId}/horses/{horseId} with the current form values. The connection
     * is checked again because the upload path reaches this method later.
     */
    private void onRequestCreateHorse() {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            // setData runs here rather than in onClick, so both the direct and the after-upload
            // paths send the latest fields.
            setData();
            String url = String.format(
                    Const.buildAuthUrl("users/%1$s/horses/%2$s"),
                    IManager.getInstance().get(AuthenticateLogin.class).data.user.id, horse.id);
            RestClient client = new RestClient(getMainActivity(), url, RequestMethod.PUT, HorseInfoParser.class, new HttpCallback<BaseModel>() {
                @Override
                public void onHttpSuccess(BaseModel response) {
                    dialog.dismiss();

                    // Only a HorseInfoParser reply updates the list and closes the screen; any
                    // other reply just hides the progress dialog.
                    if ((null != response) && response instanceof HorseInfoParser) {

                        Horse data = ((HorseInfoParser) response).data;
                        //search horse
                        HorseParser parser = IManager.getInstance().get(HorseParser.class);
                        for (int i = 0; i < parser.data.size(); i++) {
                            if (parser.data.get(i).id == horse.id) {
                                // Replaces every entry with a matching id with the server's copy,
                                // after bringing its birthday into the yyyy-MM-dd form.
                                data.birthday = DateTimeUtil.convertFormat(data.birthday, "yyyy/MM/dd", "yyyy-MM-dd");
                                parser.data.set(i, data);
                            }
                        }
                        Toast.makeText(getActivity(), getString(R.string.text_save_horse_success), Toast.LENGTH_SHORT).show();

                        resetImagePathAndBitMap();
                        getMainActivity().onBackImidiate();
                    }
                }

                @Override
                public void onHttpError(HttpCallback.Response response) {
                    dialog.dismiss();
                    resetImagePathAndBitMap();
                    getMainActivity().onBackImidiate();
                }
            });
            client.setShowLog(true);
            client.setJSONString(new Gson().toJson(horse));
            client.addAuthen();      //Authenticate header
            client.runRequest();
        }
    }

    private void showDatePicker() {
        Date mDate;
        // Fallback for the earliest selectable date; it is used only when parsing the fixed string
        // below returns null.
        long l = 315513000000L;
        mDate = DateTimeUtil.stringToDate("01 January 1980", "dd MMM yyyy");

        if (mDate != null) {
            l = mDate.getTime();
        }

        final DatePickerDialog dialog = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picker reports months starting at 0, so one is added before the name is
                // looked up. For example, 2 becomes "3", which convertFormat turns from MM into
                // the full month name.
                monthOfYear = monthOfYear + 1;
                mCalendar.set(year, monthOfYear, dayOfMonth);
                // The day is padded to two digits, so 5 becomes "05". This gives the "dd MMMM
                // yyyy" text that updateDateTimePicker and setData parse.
                tvAddBirth.setText(String.format("%02d", dayOfMonth) + " " + DateTimeUtil.convertFormat(("" + monthOfYear), "MM", "MMMM")
                        + " " + year);
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // Dates after today cannot be picked, so a birthday is never in the future.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.getDatePicker().setMinDate(l);
        // The positive button is given the dialog itself as its listener, so the dialog's own
        // click handling delivers the chosen date to onDateSet.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Set", dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setCustomTitle("Pick a date");
        dialog.setTitle("Pick a date");
        dialog.show();

    }

    @Override
    public boolean onBack() {

        DialogWith2Buttons dialogConfirm = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Both dialog buttons leave the screen, but only Yes clears the picked picture;
                // after No, the static picture state is kept.
                if (view.getId() == R.id.btn_ok) {
                    resetImagePathAndBitMap();
                }
                getMainActivity().onBackImidiate();
            }
        });
        dialogConfirm.setTitle(getString(R.string.text_track_my_hack));
        dialogConfirm.setContent(getString(R.string.text_exit_wo_save_horse));
        dialogConfirm.setButtonLeft(R.id.btn_ok, "Yes");
        dialogConfirm.setButtonRight(R.id.btn_no, "No");
        if (getArguments().containsKey(KEY_ITEM_ADD)) {
            // In add mode, the screen closes without asking when both name and breed are empty.
            // The height and a picked picture do not count.
            if (TextUtils.isEmpty(tvAddName.getText())
                    && TextUtils.isEmpty(tvAddBreed.getText())) {
                resetImagePathAndBitMap();
                getMainActivity().onBackImidiate();
            } else {
                dialogConfirm.show();
            }
        } else if (getArguments().containsKey(KEY_ITEM_EDIT)) {
            // Converts the shown date back to yyyy-MM-dd so it can be compared with the stored
            // birthday.
            String d = DateTimeUtil.convertFormat(tvAddBirth.getText().toString(), "dd MMMM yyyy", "yyyy-MM-dd");
            // Closes without asking only when name, breed, birthday and height all match the
            // stored horse; a changed picture alone does not trigger the prompt.
            if (horse.name.equals(tvAddName.getText().toString().trim())
                    && horse.breed.equals(tvAddBreed.getText().toString().trim())
                    && horse.birthday.equals(d)
                    && horse.height.equals(tvAddHeightInt.getText().toString().trim())) {
                resetImagePathAndBitMap();
                getMainActivity().onBackImidiate();
            } else {
                dialogConfirm.show();
            }
        }
        return true;
    }

    @Override
    public int getFrameContainer() {
        // Layout that NestedFragment inflates and that findViewById searches.
        return R.layout.fragment_add_horse;
    }

    /**
     * Static, so the picked file path and the camera target URI survive the fragment being rebuilt
     * while another activity is in front.
     */
    private static String local_image_path = null;
    private static Uri mCapturedImageURI = null;

    /**
     * Request code 2 is a gallery pick and 1 is a camera shot, matching the codes used in
     * displayImageSelectionActions. Any other result, or a cancelled one, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Image Taken","------> On activity result");
        if (requestCode == 2  && resultCode == Activity.RESULT_OK && data != null ) {
            Uri selectedImage = data.getData();
            // Asks the content resolver for the file path behind the picked URI; a missing DATA
            // column gives a null path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getMainActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            final String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // The options are passed to PhotoUtility.decodeFile, which produces the bitmap shown
            // and stored below.
            Bitmap selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if(selectedBitmapImage != null) {
                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                // Kept statically, so setupView shows this picture again if the view is rebuilt.
                selectedBitMap = selectedBitmapImage;
                // The picture is saved as an app copy for upload. When that returns an empty path,
                // the original gallery file is used instead.
                String savedImagePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                if(!savedImagePath.isEmpty()){
                    local_image_path = savedImagePath;
                }else{
                    local_image_path = picturePath;
                }

                imvAddHack.setImageBitmap(selectedBitmapImage);
                btnResetImage.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(getActivity(), "Selected Image cannot be attached", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 1  && resultCode == Activity.RESULT_OK && mCapturedImageURI != null){

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getMainActivity().getContentResolver().query(
                    mCapturedImageURI, filePathColumn, null,null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            final String picturePath = cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            try {
                // With inJustDecodeBounds set, this read fills o with the photo's width and height
                // without building a bitmap. Those bounds then go to decodeFile.
                BitmapFactory.decodeStream(getActivity().getContentResolver()
                        .openInputStream(mCapturedImageURI), null, o);
            } catch (FileNotFoundException e1) {
                Log.e("File Not Found Exception", "MyProfileEditView onActivityResult");
            }

            Bitmap selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if(selectedBitmapImage != null) {
                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                selectedBitMap = selectedBitmapImage;
                String savedImagePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                if(!savedImagePath.isEmpty()){
                    local_image_path = savedImagePath;
                }else{
                    local_image_path = picturePath;
                }

                imvAddHack.setImageBitmap(selectedBitmapImage);
                btnResetImage.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(getActivity(), "Selected Image cannot be attached", Toast.LENGTH_SHORT).show();
            }

        }



    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Every loaded bitmap is stretched to a square of screen width times rate, ignoring its
        // aspect ratio; for example, 720 px gives 288 by 288. A null bitmap leaves the view
        // unchanged.
        if (bitmap != null) {
            width = (int) Math.round(widthDevice * rate);
            height = (int) Math.round(widthDevice * rate);
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            imageAware.setImageBitmap(newBitmap);
        }
    }


    /**
     * Builds the picture-source chooser. Each choice records its request code in
     * PhotoUtility.current_state and starts the matching activity through the host activity.
     */
    private AlertDialog displayImageSelectionActions() {
        final CharSequence[] items = {"Import from library", "Take a picture"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload a Picture");
        // The dialog cannot be cancelled by touching outside or pressing back, so the Cancel
        // button is the only way out.
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: // Choose from Gallery
                        PhotoUtility.current_state = 2;
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivityForResult(galleryIntent, 2);
                        break;
                    case 1: // Take new Photo
                        PhotoUtility.current_state = 1;
                        String fileName = "temp.jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        // Creates an empty media entry first; its URI is passed as EXTRA_OUTPUT so
                        // the camera writes the photo there. It is kept in the static field for
                        // onActivityResult.
                        mCapturedImageURI = getActivity().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        System.out.println("Image URI::" + mCapturedImageURI.toString());
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        getActivity().startActivityForResult(cameraIntent, 1);
                        break;

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();

    }

    /**
     * Clears both static picture fields, so the next screen opened starts without a picked image;
     * mCapturedImageURI is left as it is.
     */
    private void resetImagePathAndBitMap() {
        local_image_path = null;
        selectedBitMap = null;


    }
}
