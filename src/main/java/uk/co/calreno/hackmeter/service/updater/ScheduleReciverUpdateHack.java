/*
 * On any broadcast it receives, schedules an inexact repeating wake-up alarm that first fires ten
 * seconds later and then about every REPEAT_TIME, each time broadcasting to SynchronizeService.
 */
package uk.co.calreno.hackmeter.service.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ScheduleReciverUpdateHack extends BroadcastReceiver {

	/**
	 * 5 * 1000 ms, i.e. five seconds between alarms.
	 */
	private static final long REPEAT_TIME = 1000 * 5;

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, SynchronizeService.class);
		// FLAG_CANCEL_CURRENT replaces an earlier pending broadcast with the same request code, so
		// repeated calls reschedule one alarm instead of adding more.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 10);
		service.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), REPEAT_TIME, pending);

	}

}
