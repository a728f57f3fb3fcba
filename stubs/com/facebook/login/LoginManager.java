/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): it signs in a
 * stand-in identity and answers the Graph calls "me" and "me/friends" from the settings
 * facebook_me and facebook_friends (JSON in the default preferences).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager is ignored and results go straight to the stored callback, unlike the
     * SDK, which delivers them through the manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in the stand-in identity; the callback comes on the next main-thread turn. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity and permissions are unused: no login screen appears, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = FacebookSdk.me().getString("id");
                    AccessToken token = new AccessToken("fb-" + id + "-" + System.currentTimeMillis(), id);
                    AccessToken.setCurrentAccessToken(token);
                    if (callback != null) {
                        callback.onSuccess(new LoginResult(token));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(new FacebookException(e.getMessage()));
                    }
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
