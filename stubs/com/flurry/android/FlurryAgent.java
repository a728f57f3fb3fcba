/*
 * Stand-in for the Flurry analytics SDK (not served by any registry): analytics are not sent,
 * so every call does nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
