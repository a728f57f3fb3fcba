/*
 * Content provider that plays the device's gallery. Registering it writes a 40 by 30 PNG to the
 * cache directory, and both queries and file opens serve that one file. picture() and document()
 * register the provider under the gallery authority and return an address, which tests hand to the
 * app as if the user had picked it.
 */
package uk.co.calreno.hackmeter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/**
 * The device's gallery in tests: one picture, served as the gallery serves a picked image, and
 * the same picture as a document, which has no file path (no DATA column).
 */
public class Gallery extends ContentProvider {

    /**
     * Both addresses share one authority, so a single registration serves both.
     */
    static final Uri PICTURE = Uri.parse("content://uk.co.calreno.hackmeter.gallery/images/1");
    static final Uri DOCUMENT = Uri.parse("content://uk.co.calreno.hackmeter.gallery/documents/1");

    private File file() {
        // The same file on every call: onCreate writes it, and query and openFile read it.
        return new File(getContext().getCacheDir(), "picked.png");
    }

    /** Puts a picture in the gallery and returns its address. */
    static Uri picture() {
        Robolectric.setupContentProvider(Gallery.class, PICTURE.getAuthority());
        return PICTURE;
    }

    @Override
    public boolean onCreate() {
        try (FileOutputStream out = new FileOutputStream(file())) {
            // Any failure writing the picture becomes an IllegalStateException, so creation fails
            // instead of leaving an empty gallery.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Puts a picture in the gallery and returns its address as a document. */
    static Uri document() {
        picture();
        return DOCUMENT;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The document cursor declares only a display-name column, and since no row is added it is
        // empty.
        if (DOCUMENT.equals(uri)) {
            return new MatrixCursor(new String[]{"_display_name"}, 1);
        }
        // Every other address, whatever projection or selection is asked for, gets one row holding
        // the picture's absolute path.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{file().getAbsolutePath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            // Returns null when the file cannot be opened.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every address is reported as PNG.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
