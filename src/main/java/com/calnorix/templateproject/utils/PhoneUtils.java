/*
 * Hands a phone number or an e-mail draft to other apps through implicit intents. Nothing is sent
 * from here: ACTION_DIAL only fills in the dialer, and the user finishes the e-mail in the mail
 * app.
 */
package com.calnorix.templateproject.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {

    /** Opens the dialer with the number. */
    public static void call(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** Opens an e-mail to the address. */
    public static void sendEmail(Activity activity, String subject, String body, String to) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }
}
