/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): it signs in a
 * stand-in identity and answers the Graph calls "me" and "me/friends" from the settings
 * facebook_me and facebook_friends (JSON in the default preferences).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Stored but never read by execute, so the same JSON comes back whatever fields are asked for,
     * unlike the Graph API.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException("no access token"));
        }
        try {
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (path.equals("me")) {
                return new GraphResponse(FacebookSdk.me(), null);
            }
            if (path.equals("me/friends")) {
                return new GraphResponse(new JSONObject().put("data", FacebookSdk.friends()), null);
            }
            return new GraphResponse(null, new FacebookException("unknown path " + graphPath));
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }

    /**
     * Returns nothing and builds the response on the main thread, unlike the SDK, which returns a
     * GraphRequestAsyncTask and runs the request in the background.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(execute());
                }
            }
        });
    }
}
