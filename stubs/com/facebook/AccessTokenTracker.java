/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): it signs in a
 * stand-in identity and answers the Graph calls "me" and "me/friends" from the settings
 * facebook_me and facebook_friends (JSON in the default preferences).
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        trackers.remove(this);
    }

    static void notifyTrackers(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
            // Called synchronously inside setCurrentAccessToken, unlike the SDK, which delivers
            // the change through a local broadcast.
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
