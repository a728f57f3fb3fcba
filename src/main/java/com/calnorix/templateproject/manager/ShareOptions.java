/*
 * Immutable after build: the Builder collects the title, link and subject, and the private
 * constructor copies them. The getters turn a missing title or link into empty strings so
 * ShareManager can join them. The subject stays as given and may be null.
 */
package com.calnorix.templateproject.manager;

import android.content.Context;

/**
 * What the app shares about itself: title, link and subject.
 */
public class ShareOptions {

    /**
     * ShareManager uses this both to check for the target app and to start the chooser.
     */
    private final Context context;
    private final String shareTitle;
    private final String appUrl;
    private final String subject;

    private ShareOptions(Builder builder) {
        context = builder.context;
        shareTitle = builder.shareTitle;
        appUrl = builder.appUrl;
        subject = builder.subject;
    }

    public Context getContext() {
        return context;
    }

    /** the title; "" when there is none */
    public String getShareTitle() {
        return shareTitle == null ? "" : shareTitle;
    }

    /** the link; "" when there is none */
    public String getAppUrl() {
        return appUrl == null ? "" : appUrl;
    }

    public String getSubject() {
        return subject;
    }

    public static class Builder {
        private final Context context;
        private String shareTitle;
        private String appUrl;
        private String subject;

        public Builder(Context context) {
            this.context = context;
        }

        /** sharing sends text only: the icon is not used */
        public Builder buildIcon(String iconUrl) {
            return this;
        }

        /**
         * Sets the title and link together; calling it again replaces both.
         */
        public Builder buildAppUrl(String shareTitle, String appUrl) {
            this.shareTitle = shareTitle;
            this.appUrl = appUrl;
            return this;
        }

        /**
         * Used both as the message subject and as the chooser title.
         */
        public Builder buildSubject(String subject) {
            this.subject = subject;
            return this;
        }

        /** the chooser picks the receiver: this one is not used */
        public Builder buildReciever(String reciever) {
            return this;
        }

        /**
         * Fields never set stay null, and the getters cover only the title and link.
         */
        public ShareOptions build() {
            return new ShareOptions(this);
        }
    }
}
