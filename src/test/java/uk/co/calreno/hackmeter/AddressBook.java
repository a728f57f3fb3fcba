/*
 * A ContentProvider that holds() registers under the contacts authority, answering the contact
 * list and a per-contact e-mail query from a static array. Contacts get ids 0, 1, 2 and so on in
 * array order, and an e-mail query maps its first selection argument back to that index. Inserts,
 * updates and deletes change nothing.
 */
package uk.co.calreno.hackmeter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts in tests: one contact per e-mail address given.
 */
public class AddressBook extends ContentProvider {

    /**
     * Static, so the addresses stay in place across tests until holds is called again.
     */
    private static String[] emails = new String[0];

    static void holds(String... addresses) {
        emails = addresses;
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            for (int i = 0; i < emails.length; i++) {
                contacts.addRow(new Object[]{String.valueOf(i)});
            }
            return contacts;
        }
        MatrixCursor email = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
        // args[0] must be an id from the contacts query, so "1" gives the second address; a
        // non-numeric or out-of-range value throws, and null args fail.
        email.addRow(new Object[]{emails[Integer.parseInt(args[0])]});
        return email;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
