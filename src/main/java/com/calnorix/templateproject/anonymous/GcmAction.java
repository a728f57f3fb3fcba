/*
 * AbsGCMIntentService calls showNotification, then onReceiveMessage, then getConfiguration to
 * decide whether to rebroadcast.
 */
package com.calnorix.templateproject.anonymous;

import android.content.Context;
import android.content.Intent;

import com.calnorix.templateproject.configuration.GcmConfiguration;

/**
 * What the app does with a push message.
 */
public interface GcmAction {

    void showNotification(Context context, Intent intent);

    void onReceiveMessage(Context context, Intent intent);

    GcmConfiguration getConfiguration();
}
