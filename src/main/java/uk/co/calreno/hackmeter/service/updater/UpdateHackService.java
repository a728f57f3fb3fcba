/*
 * Starting the service sends one broadcast to ScheduleReciverUpdateHack and returns START_STICKY,
 * so the system restarts it after killing it. Destroying it cancels any pending broadcast aimed at
 * SynchronizeService. Binding is not supported, so onBind returns null.
 */
package uk.co.calreno.hackmeter.service.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the hacks syncing while it runs: starting it arms the sync alarm
 * (ScheduleReciverUpdateHack), stopping it cancels the alarm.
 */
public class UpdateHackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent(this, ScheduleReciverUpdateHack.class));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // FLAG_NO_CREATE only looks up an existing PendingIntent with request code 0 and an equal
        // intent, and gives null instead of creating one, so nothing is cancelled when none is
        // armed.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(this, SynchronizeService.class),
                PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
