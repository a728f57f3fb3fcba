package com.calnorix.templateproject.manager;

import android.content.Context;

/**
 * What the app shares about itself: title, link, subject, icon and the e-mail receiver.
 */
public class ShareOptions {

    private final Context context;
    private final String iconUrl;
    private final String shareTitle;
    private final String appUrl;
    private final String subject;
    private final String reciever;

    private ShareOptions(Builder builder) {
        context = builder.context;
        iconUrl = builder.iconUrl;
        shareTitle = builder.shareTitle;
        appUrl = builder.appUrl;
        subject = builder.subject;
        reciever = builder.reciever;
    }

    public Context getContext() {
        return context;
    }

    public String getIconUrl() {
        return iconUrl;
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

    public String getReciever() {
        return reciever;
    }

    public static class Builder {
        private final Context context;
        private String iconUrl;
        private String shareTitle;
        private String appUrl;
        private String subject;
        private String reciever;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder buildIcon(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder buildAppUrl(String shareTitle, String appUrl) {
            this.shareTitle = shareTitle;
            this.appUrl = appUrl;
            return this;
        }

        public Builder buildSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder buildReciever(String reciever) {
            this.reciever = reciever;
            return this;
        }

        public ShareOptions build() {
            return new ShareOptions(this);
        }
    }
}
