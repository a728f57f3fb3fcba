/*
 * Posts on a background thread and shows the results as toasts on the main thread. Without a
 * stored token, it first sets a one-shot listener on Twitter_Handler and starts authorize. When
 * sign-in succeeds, the listener posts the same message and picture.
 */
package com.calnorix.templateproject.share.twitter.v2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

import twitter4j.StatusUpdate;

/**
 * Tweets a message, with a picture when one is given; signs in first when needed.
 */
public class Twitt_Sharing {

    private final Activity activity;
    /**
     * Owns the authenticated Twitter client and its session.
     */
    private final Twitter_Handler handler;
    /**
     * Lets the background threads show toasts on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public Twitt_Sharing(Activity activity, String consumerKey, String consumerSecret) {
        this.activity = activity;
        handler = new Twitter_Handler(activity, consumerKey, consumerSecret);
    }

    public void shareToTwitter(final String message, final File image) {
        if (handler.hasAccessToken()) {
            post(message, image);
            return;
        }
        // Replaces any listener set before, so only the latest share is posted after sign-in.
        handler.setListener(new Twitter_Handler.TwDialogListener() {
            @Override
            public void onComplete(String value) {
                post(message, image);
            }

            @Override
            public void onError(String value) {
                toast("Can not connect twitter, Please try again later!");
            }
        });
        handler.authorize();
    }

    private void post(final String message, final File image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null image sends the text alone.
                    StatusUpdate update = new StatusUpdate(message);
                    if (image != null) {
                        update.setMedia(image);
                    }
                    // This network call stays off the main thread; any failure, including one
                    // reported by Twitter, shows its message.
                    handler.getTwitter().updateStatus(update);
                    toast("Posted to Twitter");
                } catch (Exception e) {
                    toast("Can not post to Twitter: " + e.getMessage());
                }
            }
        }).start();
    }

    private void toast(final String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
