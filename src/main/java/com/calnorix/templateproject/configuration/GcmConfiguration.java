package com.calnorix.templateproject.configuration;

import android.content.Context;

/**
 * The GCM sender and the broadcast action a received message is passed on with.
 */
public class GcmConfiguration {

    private final Context context;
    private final String senderId;
    private String action;

    public GcmConfiguration(Context context, String senderId) {
        this.context = context;
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
