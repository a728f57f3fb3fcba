/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): the share
 * dialog reports the link as posted.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static int posts;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored. Show() calls back directly with a made-up post id and never
     * with cancel or error, where the SDK routes the result through that manager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Posts the link; the result comes on the next main-thread turn. */
    public void show(final ShareLinkContent content) {
        final String postId = "post_" + (++posts);
        Log.i("ShareDialog", "shared " + content.getContentUrl() + " as " + postId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }
}
