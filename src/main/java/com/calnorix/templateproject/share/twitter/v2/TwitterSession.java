/*
 * Writes the token, secret, user id and name in one commit and reads them back one by one. The
 * account counts as signed in only when both the token and the secret are present.
 */
package com.calnorix.templateproject.share.twitter.v2;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * The signed-in Twitter account, kept in the app's preferences.
 */
public class TwitterSession {

    private static final String PREFERENCES = "twitter_session";
    private static final String TOKEN = "access_token";
    private static final String SECRET = "access_token_secret";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "screen_name";

    private final SharedPreferences preferences;

    public TwitterSession(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void storeAccessToken(AccessToken accessToken, String username) {
        // All four values go in one commit so they are stored together.
        preferences.edit().putString(TOKEN, accessToken.getToken()).putString(SECRET, accessToken.getTokenSecret())
                .putLong(USER_ID, accessToken.getUserId()).putString(USER_NAME, username).commit();
    }

    public void resetAccessToken() {
        // Removes every key of the twitter_session file.
        preferences.edit().clear().commit();
    }

    /** the signed-in account's token, or null */
    public AccessToken getAccessToken() {
        String token = preferences.getString(TOKEN, null);
        String secret = preferences.getString(SECRET, null);
        // Example: a stored token without a secret gives null; the user id defaults to 0.
        return token == null || secret == null ? null : new AccessToken(token, secret, getUserId());
    }

    public long getUserId() {
        return preferences.getLong(USER_ID, 0);
    }

    public String getUsername() {
        // Returns an empty string when no account has been stored.
        return preferences.getString(USER_NAME, "");
    }
}
