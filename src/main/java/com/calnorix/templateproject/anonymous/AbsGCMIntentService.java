/*
 * For each incoming message, asks the subclass for a fresh GcmAction and runs its notification and
 * its handling, in that order. It then relays the message extras as a broadcast limited to this
 * package.
 */
package com.calnorix.templateproject.anonymous;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calnorix.templateproject.configuration.GcmConfiguration;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Push service of the app: a message goes to the GcmAction the subclass loads, which shows it and
 * handles it, and is then broadcast with the action's configured intent action.
 */
public abstract class AbsGCMIntentService extends GCMBaseIntentService {

    private final String senderId;

    public AbsGCMIntentService(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    protected abstract GcmAction onLoadAction(GcmConfiguration configuration);

    @Override
    protected void onMessage(Context context, Intent intent) {
        // A new configuration is built for every message; a null action drops the message with no
        // broadcast.
        GcmAction action = onLoadAction(new GcmConfiguration(context, senderId));
        if (action == null) {
            return;
        }
        action.showNotification(context, intent);
        action.onReceiveMessage(context, intent);
        GcmConfiguration configuration = action.getConfiguration();
        // No broadcast is sent unless the action's configuration names an intent action.
        if (configuration != null && configuration.getAction() != null) {
            Intent broadcast = new Intent(configuration.getAction());
            // Limits the broadcast to this app's package so other apps do not receive the message.
            broadcast.setPackage(context.getPackageName());
            if (intent.getExtras() != null) {
                broadcast.putExtras(intent.getExtras());
            }
            context.sendBroadcast(broadcast);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Clears the registered-on-server flag kept by GCMRegistrar.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.w(getClass().getName(), "GCM error: " + errorId);
    }
}
