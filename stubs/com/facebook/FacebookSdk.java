/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): it signs in a
 * stand-in identity and answers the Graph calls "me" and "me/friends" from the settings
 * facebook_me and facebook_friends (JSON in the default preferences).
 */
package com.facebook;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookSdk {

    static final String DEFAULT_ME =
            "{\"id\":\"100001\",\"name\":\"Facebook Rider\",\"email\":\"rider@facebook.example\","
                    + "\"picture\":{\"data\":{\"url\":\"\"}}}";

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The SDK's FacebookSdk has no such method; here the profile is read from a preference rather
     * than requested over the network.
     */
    public static JSONObject me() throws Exception {
        return new JSONObject(PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getString("facebook_me", DEFAULT_ME));
    }

    public static JSONArray friends() throws Exception {
        return new JSONArray(PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getString("facebook_friends", "[]"));
    }
}
