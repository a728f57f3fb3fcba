/*
 * Stand-in for Google's GCM helper library (gcm.jar, not served by any registry): the intent
 * service that receives the registration id and the messages.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /**
     * Only registration and message intents are routed, and senderIds are dropped. onUnregistered
     * and onError are never called here, unlike gcm.jar.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
