/*
 * Stand-in for Google's GCM helper library (gcm.jar, not served by any registry): hands GCM
 * intents to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startIntentService(context, intent);
    }

    /**
     * No wake lock is taken before the service starts, unlike gcm.jar.
     */
    static void startIntentService(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
