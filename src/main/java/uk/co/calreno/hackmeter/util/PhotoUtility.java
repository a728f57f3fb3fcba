/*
 * Starts camera or gallery requests from one shared instance, and later turns the returned picture
 * into a downsampled Bitmap plus its file path. For the camera, an empty MediaStore image row is
 * inserted first and its uri is passed as EXTRA_OUTPUT. That uri is kept in cameraUri, so a result
 * without data can still be read from there. convertImagePath separately maps stored image strings
 * to loadable addresses.
 */
package uk.co.calreno.hackmeter.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import uk.co.calreno.hackmeter.Const;

/**
 * Pictures picked from the gallery or taken with the camera, and the addresses images are
 * loaded from.
 */
public class PhotoUtility {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    /** the request last started: 1 camera, 2 gallery */
    public static int current_state;

    private static final int MAX_SIZE = 1024;

    /**
     * One instance lives for the process, so cameraUri and photoPath survive between starting a
     * request and handling its result.
     */
    private static PhotoUtility instance;

    private Activity activity;
    private String photoPath;
    private Uri cameraUri;

    public static PhotoUtility getInstance(Activity activity) {
        if (instance == null) {
            instance = new PhotoUtility();
        }
        // The activity is replaced on every call, so the latest caller is the one that launches
        // requests and runs content queries.
        instance.activity = activity;
        return instance;
    }

    public void dispatchTakeGalleryIntent() {
        current_state = REQUEST_GALLERY;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void dispatchTakePictureIntent() {
        current_state = REQUEST_CAMERA;
        // The empty ContentValues row reserves a uri for the camera to write into; if insert
        // returns null, a later read without data has no uri to fall back on and returns null.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** The picture the gallery returned, scaled down; null when it cannot be read. */
    public Bitmap shrink(Intent galleryResult) {
        return galleryResult == null ? null : shrinkDataFromCamera(galleryResult.getData());
    }

    /** The picture at the uri, scaled down; null when it cannot be read. */
    public Bitmap shrinkDataFromCamera(Uri uri) {
        // Cleared first, so a failed read leaves getPhotoPath null rather than naming the previous
        // picture.
        photoPath = null;
        if (uri == null) {
            // A null uri, as when the camera returns no data, falls back to the uri reserved by
            // dispatchTakePictureIntent.
            uri = cameraUri;
        }
        if (uri == null) {
            return null;
        }
        // The uri's own path is used when the content resolver gives no DATA value, for example
        // when the query returns no cursor or only a null column.
        String path = uri.getPath();
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap != null) {
            photoPath = path;
        }
        return bitmap;
    }

    /** the file of the last picture read */
    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Decodes the file, sampled down so that its longer side is about 1024 pixels; null when it
     * cannot be decoded.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        options.inJustDecodeBounds = true;
        // This pass only reads outWidth and outHeight without allocating pixels; for a file that
        // is not an image both are -1, so the loop keeps the sample at 1 and the second decode
        // returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The loop doubles the sample only while the halved size stays at least 1024, so the
        // decoded longer side ends between 1024 and 2047 pixels, or stays unchanged under 2048.
        // For example, 4000x3000 gives sample 2 (4000/4 = 1000 stops the loop) and about
        // 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The address an image is loaded from: web addresses as they are, a local file as a file uri,
     * and a stored key under the image storage.
     */
    public static String convertImagePath(String image) {
        // null and empty strings come back unchanged.
        if (image == null || image.length() == 0) {
            return image;
        }
        if (image.startsWith("http://") || image.startsWith("https://") || image.startsWith("file://")) {
            return image;
        }
        if (image.startsWith("/")) {
            return "file://" + image;
        }
        // Any other value is appended to Const.getStorageUrl() with no separator added between
        // them.
        return Const.getStorageUrl() + image;
    }
}
