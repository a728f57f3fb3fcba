/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): it signs in a
 * stand-in identity and answers the Graph calls "me" and "me/friends" from the settings
 * facebook_me and facebook_friends (JSON in the default preferences).
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held only in memory here, unlike the SDK, which stores the current token across app
     * launches.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.notifyTrackers(old, token);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
