/*
 * Builds, posts and cancels a single notification for new messages. notify(Context, String)
 * assembles it from the launcher bitmap, the app name and the message text. It attaches a tap
 * target only when the app has a running activity class and is not in the foreground. The private
 * overload posts it under a fixed tag and id, and cancel removes that same entry.
 */
package uk.co.calreno.hackmeter;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

@SuppressWarnings("deprecation")
public class NewMessageNotification
{
	/**
	 * The tag plus id 0 name the one slot each message uses, so a new message replaces the
	 * previous notification rather than stacking beside it.
	 */
	private static final String NOTIFICATION_TAG = "NewMessage";
	public static void notify(final Context context, final String message)
	{
		final Resources res = context.getResources();
		Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		final String title = res.getString(R.string.app_name);
		PendingIntent pendingIntent = null;
		if (App.isRun)
		{
			Intent notificationIntent = new Intent(context, App.runningClazz);
			pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(message).setPriority(NotificationCompat.PRIORITY_DEFAULT).setLargeIcon(picture).setTicker(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title).setSummaryText(message)).setAutoCancel(true);
		
		// Without a content intent, tapping the notification only dismisses it through
		// auto-cancel.
		if (pendingIntent != null && !App.isVisible)
			builder.setContentIntent(pendingIntent);
		
		Notification notification = builder.build();
		notify(context, notification);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(final Context context, final Notification notification)
	{
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			nm.notify(NOTIFICATION_TAG, 0, notification);
		}
		else
		{
			// Before Eclair, the tag's hash serves as the numeric id; cancel does the same, so
			// both calls address the same notification.
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context)
	{
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			nm.cancel(NOTIFICATION_TAG, 0);
		}
		else
		{
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}
}
