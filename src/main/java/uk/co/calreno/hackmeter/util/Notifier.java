/*
 * Sends each message to the debug log under the tag Notifier; newInstance makes a fresh object.
 */
package uk.co.calreno.hackmeter.util;

import android.util.Log;

/**
 * Reports tracking messages while debugging.
 */
public class Notifier {

    public static Notifier newInstance() {
        return new Notifier();
    }

    public void show(String message) {
        Log.d("Notifier", message);
    }
}
