/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): it signs in a
 * stand-in identity and answers the Graph calls "me" and "me/friends" from the settings
 * facebook_me and facebook_friends (JSON in the default preferences).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, unlike the SDK, which returns true for login or share
                    // results it handles.
                    return false;
                }
            };
        }
    }
}
