/*
 * Screen for entering a hack's details: a title, an optional photo from the gallery or camera, and
 * a horse chosen on HackAssignHorseView. Saving and assigning a horse both record hack events
 * through Transaction.addHackEventToTransaction with a timestamp: code 7 for the details and code
 * 8 for the horse link. The picked photo's path and bitmap are static, so setupView can restore
 * the preview in a new instance; they are cleared after saving or abandoning. Back asks for
 * confirmation, then deletes the active hack's stored data and pops two back-stack entries.
 */
package uk.co.calreno.hackmeter.v2.dashboard;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.IManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.main.CameraManager;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CheckInternetConnection;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.TimerUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.BaseNestedActivity;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class HackDetailView extends NestedFragment implements View.OnClickListener , BitmapDisplayer {

    /**
     * Argument key whose string value becomes id, the hack identifier written into the detail and
     * horse-link events.
     */
    public static final String KEY_ITEM_HACK = "key_item_hack";
    private DisplayImageOptions options;

    private EditText tvHackName;
    private TextView tvUploadHorseName;
    private TextView tvUploadHorseBreed;
    private TextView tvUploadHorseHeight;
    private TextView tvUploadHorseBirth;
    private Button btnSaveHack;
    private Button btnResetImage;

    private Horse horse;
    public static final String TAG = "MainActivity";


    /**
     * Static and shared by all instances. The camera choice sets it before capture, and
     * onActivityResult reads it for request code 1.
     */
    private static Uri mCapturedImageURI = null;
    /**
     * Path of the image to attach on save: either the copy written by App.storeImage or, when that
     * returns an empty string, the picker's own file path. Null means no image.
     */
    private static String local_image_path = null;
    /**
     * Last picked bitmap, shown again by setupView when a new instance builds its views.
     */
    private static Bitmap selectedBitMap = null;

    /**
     * Device width in pixels. setupView makes the hack image a square of 0.4 of it and the horse
     * image 0.3, so 1080 px gives 432 and 324.
     */
    int widthDevice;
    int imvWidth;
    final double rate_normal = 0.4;
    final double rate_small = 0.3;

    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public ImageView imvUploadHack;
    public ImageView imvUploadAssign;
    private TransparentProgressDialog dialog;
    private DialogWith2Buttons resetHackDialog;
    private User user;
    private Bitmap bitmap;

    /**
     * Passed to putHack on save; postHackHorse and DeleteAbandonedHack build their own Hack
     * objects instead.
     */
    Hack hack = new Hack();
    BaseNestedActivity mainActivity;

    private CameraManager cameraManager;

    /**
     * Captured at construction and used by goToDashBoard only when getMainActivity returns null.
     */
    public HackDetailView() {
        mainActivity = getMainActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_upload_user;
    }

    /**
     * Hack identifier taken from the KEY_ITEM_HACK argument in onActivityCreated.
     */
    String id;

    @Override
    public String getActionBarTitle()
    {
        return "Enter Hack Detail";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();
        // The fragment must be created with an arguments bundle, or this dereference fails.
        id = getArguments().getString(KEY_ITEM_HACK);
        cameraManager =  new CameraManager(this);
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;
        // This fragment is the displayer, so display() below places the horse photos the loader
        // fetches. RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(this)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Starts as an empty Horse; updateAssign replaces it when it finds a checked one.
        horse = new Horse();
        // Must run before the listeners and updateAssign, which use the views it looks up, and
        // after widthDevice is set, which it uses for sizing.
        setupView();
        imvUploadHack.setOnClickListener(this);
        imvUploadAssign.setOnClickListener(this);
        btnSaveHack.setOnClickListener(this);
        btnResetImage.setOnClickListener(this);
        user = User.getUserData();
        // Picks up any horse in the shared HorseParser data whose checked flag is set.
        updateAssign();

        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading");
        dialog.setCanceledOnTouchOutside(false);

    }
    /**
     * Records event code 8 linking this hack's id to the assigned horse's id, using a local Hack
     * rather than the hack field.
     */
    public void postHackHorse() {
        Hack hack= new Hack();
        hack.hack_id = id;
        hack.horse_id = horse.id;
        Transaction.addHackEventToTransaction(getActivity(), hack, 8, TimerUtil.timeStamp());
    }

    /**
     * Scans the shared horse list for checked entries. For each one it shows the photo and
     * details, clears the flag so a later call does not record the same choice again, and records
     * the link. If several are checked, each is recorded and the last stays displayed and in
     * horse. A missing parser or null data does nothing.
     */
    public void updateAssign() {
        HorseParser horseParser = IManager.getInstance().get(HorseParser.class);

        if (horseParser != null && horseParser.data != null) {

            for (int i = 0; i < horseParser.data.size(); i++) {
                if (horseParser.data.get(i).isChecked()) {
                    horse = horseParser.data.get(i);
                    String photo_path = PhotoUtility.convertImagePath(horse.image);
                    ImageLoader.getInstance().displayImage(photo_path, imvUploadAssign, options);
                    tvUploadHorseName.setText(horse.name);
                    tvUploadHorseBreed.setText(horse.breed);
                    tvUploadHorseBirth.setText(horse.birthday);
                    tvUploadHorseHeight.setText(horse.height);
                    horseParser.data.get(i).setChecked(false);
                    postHackHorse();
                }
            }

        }
    }

    private void setupView() {

        // Math.round on a double returns a long, hence the int cast.
        imvWidth = (int) Math.round(widthDevice * rate_normal);

        int imvWidthSmall = (int) Math.round(widthDevice * rate_small);
        tvHackName = (EditText) findViewById(R.id.tvHackName);
        tvUploadHorseName = (TextView) findViewById(R.id.tvUploadHorseName);
        tvUploadHorseBreed = (TextView) findViewById(R.id.tvUploadHorseBreed);
        tvUploadHorseHeight = (TextView) findViewById(R.id.tvUploadHorseHeight);
        tvUploadHorseBirth = (TextView) findViewById(R.id.tvUploadHorseBirth);
        btnSaveHack = (Button) findViewById(R.id.btnSaveHack);
        btnResetImage = (Button) findViewById(R.id.btnResetImage);

        App.fontManager.setTypefaceByView(tvUploadHorseBirth, tvUploadHorseBreed,
                tvUploadHorseHeight,  tvUploadHorseName, tvHackName);

        imvUploadHack = (ImageView) findViewById(R.id.imvUploadHack);
        imvUploadHack.getLayoutParams().width = imvWidth;
        imvUploadHack.getLayoutParams().height = imvWidth;
        imvUploadHack.setScaleType(ImageView.ScaleType.FIT_XY);

        imvUploadAssign = (ImageView) findViewById(R.id.imvUploadAssign);
        imvUploadAssign.getLayoutParams().width = imvWidthSmall;
        imvUploadAssign.getLayoutParams().height = imvWidthSmall;
        imvUploadAssign.setScaleType(ImageView.ScaleType.FIT_XY);

        // Restores a photo picked earlier; selectedBitMap is static, so it can come from a
        // previous instance.
        if (selectedBitMap != null) {
            imvUploadHack.setImageBitmap(selectedBitMap);
            btnResetImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Always consumes the back press and shows a confirmation instead. Any dialog still showing
     * from an earlier press is dismissed first, so only one is on screen. Only the button with id
     * btn_ok triggers the discard.
     */
    @Override
    public boolean onBack()
    {
        if((resetHackDialog!=null)&&resetHackDialog.isShowing())
        {
            resetHackDialog.dismiss();
        }
        resetHackDialog= new DialogWith2Buttons(getMainActivity(),this,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.btn_ok)
                {
                    // Stored data is deleted before the image state is cleared and the two
                    // back-stack entries are popped.
                    DeleteAbandonedHack();
                    imvUploadAssign.setImageBitmap(null);
                    resetImagePathAndBitMap();
                    goToDashBoard();

                }
            }
        });
        resetHackDialog.setTitle(getString(R.string.text_track_my_hack));
        resetHackDialog.setContent(getString(R.string.text_exit_no_save));
        resetHackDialog.show();

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnResetImage:

                resetProfileImage();
                break;

            case R.id.imvUploadHack:

                displayImageSelectionActions().show();

                break;

            // Opens the horse picker as a nested page. Its choice comes back through the shared
            // HorseParser data that updateAssign reads.
            case R.id.imvUploadAssign:

                showNext(new HackAssignHorseView(),AnimationType.Horizontal,true);

                break;

            case R.id.btnSaveHack:

                // Saving needs a non-empty title; otherwise an error dialog is shown and nothing
                // is recorded.
                if (TextUtils.isEmpty(tvHackName.getText())) {
                    DialogError confirm = new DialogError(getActivity());
                    confirm.setTile(getString(R.string.text_notifi));
                    confirm.setContent(getString(R.string.text_enter_hack_name));
                    confirm.show();


                } else {
                    // A progress dialog already showing is dismissed before being shown again;
                    // putHack dismisses it before recording.
                    if(dialog!=null)
                    {
                        if(dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                    dialog.show();
                    putHack(hack);
                }

                break;

        }
    }

    /**
     * Restores the placeholder image and forgets the picked photo, so a save attaches none.
     */
    private void resetProfileImage() {

        imvUploadHack.setImageResource(R.drawable.upload_big);
        local_image_path = null;
        selectedBitMap = null;
        btnResetImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the hack from the form and records event code 7. The image path is copied to a local
     * before the static image state is cleared. With a path, a first event is recorded with an
     * empty image, then a second with the path; with none, only one is recorded, its image null.
     * It then returns to the dashboard, first showing a notice if there is no internet connection.
     */
    public void putHack(Hack hack) {
        hack.title = tvHackName.getText().toString().trim();
        hack.hack_id = id;
        hack.image = "";
        String imagePath = local_image_path;
        dialog.dismiss();
        resetImagePathAndBitMap();
        getMainActivity();
        if (imagePath != null && imagePath.length() > 0) {
            Transaction.addHackEventToTransaction(getActivity(), hack, 7, TimerUtil.timeStamp());
        }
        hack.image = imagePath;
        Transaction.addHackEventToTransaction(getActivity(), hack, 7, TimerUtil.timeStamp());

        // Events are already recorded at this point. Offline, navigation waits for Ok on the
        // notice; online it goes back straight away.
        if(!new CheckInternetConnection(App.getInstance()).isConnectInternet()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("We couldn't currently connect to server to save your hack. The hack has been stored on the application until next load. The application will reattempt to upload your hack, depending on your device's data signal.");
            builder.setTitle("Track My Hack");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    goToDashBoard();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return ;
        }
        goToDashBoard();
    }
    /**
     * Immediately pops two entries off the current page's child back stack, leaving this view and
     * the entry beneath it.
     */
    private void goToDashBoard()
    {
        if (getMainActivity() != null) {

            getMainActivity().getCurrentPageFragment().getChildFragmentManager().popBackStackImmediate();
            getMainActivity().getCurrentPageFragment().getChildFragmentManager().popBackStackImmediate();
        } else {
            mainActivity.getCurrentPageFragment().getChildFragmentManager().popBackStackImmediate();
            mainActivity.getCurrentPageFragment().getChildFragmentManager().popBackStackImmediate();

        }

    }

    private void upload_image() {

    }

    /**
     * Request code 2 is a gallery pick and code 1 a camera capture into mCapturedImageURI. Both
     * branches resolve the file path through the media DATA column, decode a bitmap, store a copy
     * with App.storeImage, then show it along with the reset button. A null bitmap only shows a
     * toast and keeps the previous image state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == getActivity().RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getMainActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // A provider without the DATA column gives index -1, so the path becomes null instead
            // of reading column -1.
            String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();


            BitmapFactory.Options o = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeStream fill in only the image size in o, without
            // allocating pixels. o is then passed to PhotoUtility.decodeFile.
            o.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(
                        getActivity().getContentResolver().openInputStream(data.getData()),
                        null, o);
            } catch (FileNotFoundException e) {
                Log.e("File Not Found Exception", "MyProfileEditView onActivityResult");
            }

            Bitmap selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (selectedBitmapImage != null) {

                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                String filePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());

                // The stored copy is preferred; an empty result falls back to the picker's path.
                if (!filePath.isEmpty()) {
                    local_image_path = filePath;
                } else {
                    local_image_path = picturePath;
                }

                imvUploadHack.setImageBitmap(selectedBitmapImage);
                selectedBitMap = selectedBitmapImage;
                btnResetImage.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getActivity(), "Selected Image cannot be attached",
                        Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == 1 && resultCode == getActivity().RESULT_OK && null != mCapturedImageURI) {


            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getMainActivity().getContentResolver().query(mCapturedImageURI, filePathColumn, null, null, null);
            cursor.moveToFirst();
            // Unlike the gallery branch, a missing DATA column throws here.
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = cursor.getString(column_index_data);
            cursor.close();

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            try {
                BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(mCapturedImageURI),
                        null, o);
            } catch (FileNotFoundException e) {
                Log.e("File Not Found Exception", "MyProfileEditView onActivityResult");
            }

            Bitmap selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (selectedBitmapImage != null) {

                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                String filePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                if (!filePath.isEmpty()) {
                    local_image_path = filePath;
                } else {
                    local_image_path = picturePath;
                }

                imvUploadHack.setImageBitmap(selectedBitmapImage);
                selectedBitMap = selectedBitmapImage;
                btnResetImage.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getActivity(), "Selected Image cannot be attached",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }


    private void setImageHack(Intent data, int requestCode, Uri mCapturedImageURI) {

        Bitmap bm = null;

        if (requestCode == 2) {

            bm = PhotoUtility.getInstance(getMainActivity()).shrink(data);

        } else if (requestCode == 1) {

            bm = PhotoUtility.getInstance(getMainActivity()).shrinkDataFromCamera(mCapturedImageURI);

        }

        if (bm != null) {

            local_image_path = PhotoUtility.getInstance(getMainActivity()).getPhotoPath();
            imvUploadHack.setImageBitmap(bm);
            selectedBitMap = bm;

        }

    }

    /**
     * BitmapDisplayer hook used by options. It sets loaded bitmaps on the target view and skips
     * null ones, leaving the previous image in place.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

        if (bitmap != null) {
            imageAware.setImageBitmap(bitmap);
        }
    }


    /**
     * Builds, but does not show, a non-cancelable chooser. Item 0 opens the gallery and item 1
     * creates a new MediaStore entry for the camera to write into. Both are started on the host
     * activity with codes 2 and 1, matching the branches of onActivityResult, and
     * PhotoUtility.current_state is set to the same code.
     */
    private AlertDialog displayImageSelectionActions() {

        final String[] items = {"Import from library", "Take a picture"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                        // insert returns the URI of a new media row; it is kept in the static
                        // field so onActivityResult can read the capture from it.
                        mCapturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        System.out.println("Image URI::" + mCapturedImageURI.toString());

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        getActivity().startActivityForResult(intent, 1);

                        break;
                    default:
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
    /**
     * Clears only the static image state; unlike resetProfileImage, it leaves the views alone.
     */
    private void resetImagePathAndBitMap()
    {
        local_image_path = null;
        selectedBitMap = null;
    }
    /**
     * Discards the hack whose id is stored under Const.ACTIVE_HACK, not the id field. It removes
     * the hack's Hack and Event rows, coordinates and transactions, then clears both the active
     * and incomplete hack preferences. An empty stored id does nothing.
     */
    public void DeleteAbandonedHack() {

        SharedPreferences mAppSharedPreferences = AppPreferences.getSingleInstance(
                getActivity()).getAppPrefs();

        if (mAppSharedPreferences.getString(Const.ACTIVE_HACK, "").length() != 0) {

            String hack_Id = mAppSharedPreferences.getString(Const.ACTIVE_HACK, "");
            // Delete Hack
            DatabaseAccessor<Hack> hackDatabaseAccessor = new DatabaseAccessor<Hack>(Hack.class);
            hackDatabaseAccessor.delete("hack_Id like '?'", hack_Id);
            DatabaseAccessor<Event> eventDatabaseAccessor = new DatabaseAccessor<Event>(Event.class);
            eventDatabaseAccessor.delete("hack_Id like '?'", hack_Id);
            // Evaluated before this hack's transactions are deleted below, so it reflects what was
            // pending before the clean-up.
            Boolean isStarthackPresent = Transaction.isStartHackPresent(getActivity(), hack_Id);
            // Delete co_ordinates
            CoordinateDatabase.deleteByHack(getActivity(), hack_Id);
            // Delete Transaction
            Transaction.deleteTransactionByHack(getActivity(), hack_Id);
            Hack hack = new Hack();
            hack.hack_id = hack_Id;
            // Queue a delete event only if no start-hack transaction was pending for this hack
            if (!isStarthackPresent) {
                Transaction.addHackEventToTransaction(
                        getActivity(),
                        hack,
                        5,
                        TimerUtil.timeStamp());
            }

            // Two separate commits, each written synchronously. The empty value makes a second
            // call do nothing, because of the length check above.
            mAppSharedPreferences.edit().putString(Const.ACTIVE_HACK, "").commit();
            mAppSharedPreferences.edit().putString(Const.INCOMPLETE_HACK, "").commit();

        }

    }

}
