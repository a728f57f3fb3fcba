/*
 * Carries an action string that starts null; AbsGCMIntentService broadcasts only once setAction
 * has given it a value.
 */
package com.calnorix.templateproject.configuration;

import android.content.Context;

/**
 * The broadcast action a received push message is passed on with.
 */
public class GcmConfiguration {

    private String action;

    public GcmConfiguration(Context context, String senderId) {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
