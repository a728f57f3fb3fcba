/*
 * Launches image pickers and the camera for a screen and records the request code in
 * PhotoUtility.current_state before each launch. The methods ending in 40 use GET_CONTENT and a
 * camera output URI; those ending in 23 use PICK and a plain capture intent.
 */
package uk.co.calreno.hackmeter.main;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Starts the gallery (request 2) or the camera (request 1) for a screen; the activity hands the
 * result to the page and on to the screen.
 */
public class CameraManager {

    private final NestedFragment fragment;

    public CameraManager(NestedFragment fragment) {
        this.fragment = fragment;
    }

    public void openGallery40() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, PhotoUtility.REQUEST_GALLERY);
    }

    public void openGallery23() {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                PhotoUtility.REQUEST_GALLERY);
    }

    public void takePicture40() {
        // Inserting an empty MediaStore row gives the camera a target URI for the full picture;
        // that URI is only passed in the intent.
        Uri output = fragment.getActivity().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        start(intent, PhotoUtility.REQUEST_CAMERA);
    }

    public void takePicture23() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PhotoUtility.REQUEST_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        PhotoUtility.current_state = requestCode;
        // Started on the activity, not the fragment, so the result arrives in the activity's
        // onActivityResult with the code unchanged and is forwarded from there.
        fragment.getActivity().startActivityForResult(intent, requestCode);
    }
}
