/*
 * Builds one plain-text ACTION_SEND intent aimed at a given app and always wraps it in a chooser.
 * When the target app is absent, it falls back to any app that accepts the text.
 */
package com.calnorix.templateproject.manager;

import android.content.Intent;

import com.calnorix.templateproject.extensions.GzConfig;

/**
 * Shares the app's title and link through the Twitter or Facebook app of the device.
 */
public class ShareManager {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static ShareManager newInstance() {
        return new ShareManager();
    }

    public void shareTwitter(GzConfig config, ShareOptions options) {
        share(options, TWITTER_PACKAGE);
    }

    public void shareFaceBook(GzConfig config, ShareOptions options) {
        share(options, FACEBOOK_PACKAGE);
    }

    private void share(ShareOptions options, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, options.getSubject());
        // Example: title "Title" and link "link" give "Title link"; with neither set, the text is
        // a single space.
        intent.putExtra(Intent.EXTRA_TEXT, options.getShareTitle() + " " + options.getAppUrl());
        intent.setPackage(appPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Dropping the package lets the chooser list every app that can send text.
        if (intent.resolveActivity(options.getContext().getPackageManager()) == null) {
            intent.setPackage(null);
        }
        // NEW_TASK on both intents lets a non-activity context start them.
        options.getContext().startActivity(Intent.createChooser(intent, options.getSubject())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
