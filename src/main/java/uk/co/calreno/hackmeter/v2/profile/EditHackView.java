/*
 * Lets the user edit one saved hack, received as a serialized argument: change its title, replace
 * its picture from the gallery or camera, open its trail, or delete it on the server. A picked
 * picture is decoded in onActivityResult, saved to a local path held in static fields, and shown
 * with a reset button. Saving either sends the PUT straight away or first uploads that file
 * through S3Uploader and then sends the PUT with the returned URL. Save and delete both update the
 * cached HackParser list held by IManager, and leaving by save, cancel or back clears the static
 * picture state.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogConfirm;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackGet;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.S3Uploader;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class EditHackView extends NestedFragment implements View.OnClickListener {


    /**
     * Bundle key under which the caller must put the Hack to edit; onActivityCreated reads it and
     * uses its id straight away.
     */
    public final static String KEY_ITEM_EDIT_INFO = "key_item_edit_info";

    private ImageView imvEditInfo;
    private ImageView imvHackTrail;

    private TextView tvEditInfoTitle;
    private Button btnEditInfoDelete;
    private Button btnEditInfoSave;
    private Button btnResetImage;

    private TransparentProgressDialog dialog;
    private Hack hack;
    private int widthDevice;
    /**
     * Share of the screen width used for each side of the square picture, e.g. a 1080 px wide
     * screen gives Math.round(1080 * 0.4) = 432 px.
     */
    private final double rate = 0.4;

    private User user;
    /**
     * Static, so the chosen file path outlives this fragment instance and is shared by all
     * instances; a non-empty value makes Save upload before the PUT.
     */
    private static String local_image_path = null;
    /**
     * Target URI handed to the camera; onActivityResult reads the picture back from it and only
     * handles request code 1 while it is non-null.
     */
    private static Uri mCapturedImageURI = null;

    /**
     * Kept static so setupView can show the pending picture again when the view is rebuilt.
     */
    private static Bitmap selectedBitMap = null;
    private Bitmap bitmap;


    @Override
    public String getActionBarTitle() {
        return "Edit Your Hack";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hack = (Hack) getArguments().getSerializable(KEY_ITEM_EDIT_INFO);
        Log.i("uk.co.calreno.hackmeter.v2.profile.EditHackView", "onActivityCreated (line 65): ----------> :" + hack.id);
        // Must be read before setupView, which sizes the picture from it.
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;


        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();


        setupView();

        // PhotoUtility turns the stored image value into a loadable address before ImageLoader
        // fetches it into the view.
        if (hack != null && hack.image != null) {
            String image_path = PhotoUtility.convertImagePath(hack.image);
            ImageLoader.getInstance().displayImage(image_path, imvEditInfo);
        }

        if (hack != null && hack.title != null) {
            tvEditInfoTitle.setText(hack.title);
        }

        // One spinner is shared by delete, save and upload; it cannot be cancelled, so only the
        // request and upload callbacks dismiss it.
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCancelable(false);
    }


    @Override
    public int getFrameContainer() {
        return R.layout.edit_hack_info_fragment;
    }

    public void setupView() {
        imvEditInfo = (ImageView) findViewById(R.id.imvEditInfo);
        tvEditInfoTitle = (TextView) findViewById(R.id.tvEditInfoTitle);
        btnEditInfoDelete = (Button) findViewById(R.id.btnEditInfoDelete);
        btnEditInfoSave = (Button) findViewById(R.id.btnEditInfoSave);

        imvHackTrail = (ImageView) findViewById(R.id.imvHackTrail);

        App.fontManager.setTypefaceByView(tvEditInfoTitle);
        imvEditInfo.setOnClickListener(this);
        btnEditInfoSave.setOnClickListener(this);
        btnEditInfoDelete.setOnClickListener(this);
        btnResetImage = (Button)findViewById(R.id.btnResetImage);
        btnResetImage.setOnClickListener(this);
        imvHackTrail.setOnClickListener(this);

        // Both sides use the same value, so the picture is always square.
        imvEditInfo.getLayoutParams().width = (int) Math.round(widthDevice * rate);
        imvEditInfo.getLayoutParams().height = (int) Math.round(widthDevice * rate);

        imvEditInfo.setScaleType(ImageView.ScaleType.FIT_XY);

        // A picture picked earlier is still held statically, so it replaces the server image and
        // the reset button is shown.
        if (selectedBitMap != null){
            imvEditInfo.setImageBitmap(selectedBitMap);
            btnResetImage.setVisibility(View.VISIBLE);
        }
    }

    public void deleteFunction() {

        // With no connection only a toast is shown and no request is made.
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();

        } else {

            dialog.show();
            // Path is users/{signed-in user id}/hacks/{hack id}; the user id comes from the
            // AuthenticateLogin cached in IManager.
            String url = String.format(Const.buildAuthUrl("users/%1$s/hacks/%2$s"), IManager.getInstance().get(AuthenticateLogin.class).data.user.id, hack.id);
            RestClient client = new RestClient(getMainActivity(),
                    url, RequestMethod.DELETE, Hack.class, new HttpCallback<BaseModel>() {

                @Override
                public void onHttpSuccess(BaseModel response) {

                    // Only a Hack response counts as success: the cached list loses the entry with
                    // this id, and the stored user's overall_distance drops by the hack's
                    // distance, e.g. 120.5 with a 20.0 hack becomes 100.5.
                    if (response != null && response instanceof Hack) {
                        HackParser hacks = IManager.getInstance().get(HackParser.class);
                        for (int i = 0; i < hacks.data.size(); i++) {
                            if (hack.id.equals(hacks.data.get(i).id)) {
                                hacks.data.remove(i);
                            }
                        }

                        user = User.getUserData();
                        if (user != null) {
                            user.overall_distance -= hack.distance;
                            User.putUserData(user);
                        }

                        // The edited list is put back into IManager so other screens see the
                        // removal without a reload.
                        IManager.getInstance().put(HackParser.class, hacks);

                        dialog.dismiss();

                        getMainActivity().getCurrentPageFragment().showMain();

                    }
                }

                @Override
                public void onHttpError(Response response) {
                    dialog.dismiss();
                    getMainActivity().getCurrentPageFragment().showMain();
                }
            });

            // addAuthen is called before runRequest so the request carries the login.
            client.addAuthen();
            client.setShowLog(true);
            client.runRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_ok and btn_no come from the delete confirmation built below, which gets this
            // fragment as its listener; No also leaves the screen after clearing the picked
            // picture.
            case R.id.btn_ok:
                deleteFunction();
                break;
            case R.id.btn_no:
                resetImagePathAndBitMap();
                getMainActivity().onBackImidiate();
                break;

            case R.id.imvEditInfo:
                AlertDialog alertDialog = displayImageSelectionActions();
                alertDialog.show();

                break;
            case R.id.btnResetImage:
                resetProfileImage();
                break;

            // Passes the same Hack under key_item_hack to the trail screen, pushed with a vertical
            // animation.
            case R.id.imvHackTrail:
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_item_hack", hack);

                ProfileEditHackTrail trail = new ProfileEditHackTrail();
                trail.setArguments(bundle);
                showNext(trail, AnimationType.Vertical, true);
                break;

            case R.id.btnEditInfoDelete:

                DialogWith2Buttons dialogWithButton = new DialogWith2Buttons(getMainActivity(), this, this);
                dialogWithButton.setTitle("Delete Hack");
                dialogWithButton.setContent(getString(R.string.text_delete_hack));
                dialogWithButton.setButtonLeft(R.id.btn_ok, "Yes");
                dialogWithButton.setButtonRight(R.id.btn_no, "No");
                dialogWithButton.show();
                break;

            case R.id.btnEditInfoSave:

                if (!getMainActivity().isInternetConnected()) {
                    Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();

                } else {

                    dialog.show();
                    // Without a picked file the PUT goes out at once with an empty image;
                    // otherwise the file is uploaded and the PUT follows from the upload callback.
                    if (TextUtils.isEmpty(local_image_path)){
                        putHack(hack, "");
                    } else {
                        upload_image();
                    }
                }

                break;
        }
    }

    /**
     * Writes the image URL and the trimmed title into the given Hack before serializing it, so the
     * in-memory object is changed even if the request fails.
     */
    private void putHack(Hack hack, String image_url) {

        hack.image = image_url;
        hack.title = tvEditInfoTitle.getText().toString().trim();

        // The hack is addressed by its id alone, under the authorized base URL.
        String url = String.format(Const.buildAuthUrl("hacks/%1$s"), hack.id);
        RestClient client = new RestClient(getMainActivity(), url, RequestMethod.PUT, HackGet.class, new HttpCallback<BaseModel>() {

            @Override
            public void onHttpSuccess(BaseModel response) {

                if (response != null && response instanceof HackGet) {

                    dialog.dismiss();
                }
                // The returned hack's id finds the cached entry, whose image and title are
                // overwritten with the server's values.
                Hack newHack = ((HackGet)response).data;

                HackParser hacks = IManager.getInstance().get(HackParser.class);

                for (int i = 0; i < hacks.data.size(); i++) {
                    if (newHack.id.equals(hacks.data.get(i).id)) {
                        hacks.data.get(i).image = newHack.image;
                        hacks.data.get(i).title = newHack.title;
                    }
                }
                // Success and error alike clear the picked picture and leave the screen.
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
        client.addAuthen();
        client.setShowLog(true);
        // The body is the hack serialized by a Gson that GsonFactory builds with the listed field
        // names.
        client.setJSONString(hack.toJsonObject(GsonFactory.build(true, "time", "start_lng", "start_lat", "secondsPausedFor", "horse_id", "shared", "speed", "live", "is_live", "distance", "user_id", "average_speed")));
        client.runRequest();
    }


    /**
     * Undoes a picked picture by showing the server image again, or the upload placeholder when
     * the hack has none, and clears the pending path so Save will not upload.
     */
    private void resetProfileImage() {
        if (hack != null) {
            if (hack.image != null && !hack.image.isEmpty()) {
                ImageLoader.getInstance().displayImage(PhotoUtility.convertImagePath(hack.image), imvEditInfo);
            } else {
                imvEditInfo.setImageResource(R.drawable.upload_big);
            }

            local_image_path = null;
            btnResetImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uploads the file at local_image_path, which the Save branch has already checked is
     * non-empty.
     */
    private void upload_image() {

        final File localImage = new File(local_image_path);

        S3Uploader s3Uploader = new S3Uploader(this.getMainActivity(), new S3Uploader.S3UploaderListener() {

            @Override
            public void onUploadComplete(String uploadedFileUrl) {
                // The PUT is sent with the uploaded URL before the local copy is deleted; the
                // spinner stays up until the PUT callback.
                putHack(hack, uploadedFileUrl);

                if (App.localFileExists(localImage)) {
                    localImage.delete();
                }
            }

            @Override
            public void onUploadFail() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToast("Unable to upload picture");

            }
        });

        s3Uploader.execute(local_image_path);
    }

    /**
     * Handles the two request codes started by displayImageSelectionActions; any other code or a
     * cancelled result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 = picked from the gallery, 1 = taken with the camera
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            Uri selectedImage = data.getData();

            // Asks the content provider for the file path behind the picked URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getMainActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            // A provider without the DATA column gives no path, and the picture cannot be attached.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decode: the stream is read just to fill o with the picture's width and
            // height, which PhotoUtility.decodeFile then receives along with the path.
            o.inJustDecodeBounds = true;

            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(in, null, o);
                in.close();
            } catch (IOException e) {
                Log.e("File Not Found Exception", "MyProfileEditView onActivityResult");
            }

            Bitmap selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (selectedBitmapImage != null) {

                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                // The decoded bitmap is stored by App.storeImage; an empty returned path falls
                // back to the provider's own file path.
                String savedImagePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                if (!savedImagePath.isEmpty()) {
                    local_image_path = savedImagePath;
                } else {
                    local_image_path = picturePath;
                }

                // The picture is shown at once and kept statically, and the reset button appears.
                imvEditInfo.setImageBitmap(selectedBitmapImage);
                selectedBitMap = selectedBitmapImage;
                btnResetImage.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getActivity(), "Selected Image cannot be attached", Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && mCapturedImageURI != null) {

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getMainActivity().getContentResolver().query(mCapturedImageURI, filePathColumn, null, null, null);

            cursor.moveToFirst();
            // Unlike the gallery branch, a missing DATA column throws here.
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);

            cursor.moveToFirst();

            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            try {
                // Same bounds-only decode as the gallery branch, reading from the camera's output
                // URI.
                BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(mCapturedImageURI), null, o);
            } catch (FileNotFoundException e) {
                Log.e("File Not Found Exception", "MyProfileEditView onActivityResult");
            }

            Bitmap selectedBitmapImage = PhotoUtility.decodeFile(picturePath, o);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (selectedBitmapImage != null) {

                selectedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                // Same storage and fallback rule as the gallery branch.
                String savedImagePath = App.storeImage(selectedBitmapImage, getMainActivity().getApplicationContext());
                if (!savedImagePath.isEmpty()) {
                    local_image_path = savedImagePath;
                } else {
                    local_image_path = picturePath;
                }

                imvEditInfo.setImageBitmap(selectedBitmapImage);
                selectedBitMap = selectedBitmapImage;
                btnResetImage.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getActivity(), "Selected Image cannot be attached", Toast.LENGTH_SHORT).show();

            }


        }

    }

    private void setImageHorse(Intent data, int requestCode, Uri mCapturedImageURI) {
        Bitmap bm = null;

        if (requestCode == 2) {
            bm = PhotoUtility.getInstance(getMainActivity()).shrink(data);
        } else if (requestCode == 1) {
            bm = PhotoUtility.getInstance(getMainActivity()).shrinkDataFromCamera(mCapturedImageURI);
        }

        if (bm != null) {
            local_image_path = PhotoUtility.getInstance(getMainActivity()).getPhotoPath();
            imvEditInfo.setImageBitmap(bm);
            selectedBitMap = bm;
        }
    }

    @Override
    public boolean onBack() {

        // Only the title is compared with the saved one; when it differs a confirmation appears
        // and true is returned so the back press is consumed.
        String title = tvEditInfoTitle.getText().toString();
        if (!title.equals(hack.title)){

            final DialogConfirm dialogConfirm = new DialogConfirm(getActivity(), this);
            dialogConfirm.setTitle(getString(R.string.text_track_my_hack));
            dialogConfirm.setContent("Your changes will not be saved. Do you want to continue?");
            dialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue discards the changes and leaves at once; No just closes the dialog
                    // and stays on the screen.
                    if (v.getId() == R.id.btn_ok) {
                        resetImagePathAndBitMap();
                        getMainActivity().onBackImidiate();
                        dialogConfirm.dismiss();

                    } else if (v.getId() == R.id.btn_no) {
                        dialogConfirm.dismiss();
                    }
                }
            });

            dialogConfirm.show();
        } else {

            // With an unchanged title the picked picture is cleared and normal back handling runs.
            resetImagePathAndBitMap();
            return super.onBack();
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRemoveMap() {

        super.onRemoveMap();
    }

    private AlertDialog displayImageSelectionActions() {

        // Item index 0 maps to the gallery and 1 to the camera, which become request codes 2 and 1
        // for onActivityResult.
        CharSequence[] items = {"Import from library", "Take a picture"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload a Picture");
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:


                        // PhotoUtility.current_state is set to the same code as the request.
                        PhotoUtility.current_state = 2;


                        Intent galleryIntent = new Intent();

                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivityForResult(galleryIntent, 2);

                        break;

                    case 1:

                        PhotoUtility.current_state = 1;

                        String filename = "temp.jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, filename);
                        // Inserting a MediaStore row gives a URI for the camera to write into; it
                        // is kept in the static field that onActivityResult needs non-null.
                        mCapturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        System.out.println("Image URI::"+mCapturedImageURI.toString());
                        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        getActivity().startActivityForResult(takePictureIntent, 1);

                        break;

                    default:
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
     * Clears the static picture state; called when the screen is left after save, cancel or back.
     */
    private void resetImagePathAndBitMap(){

        local_image_path = null;
        selectedBitMap = null;
    }
}
