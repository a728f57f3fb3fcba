/*
 * A bound service owning one Timer whose ticks add the period to a running millisecond count and
 * post it as an ObjectTimer to a client's Handler. The Timer is created in onCreate, starts only
 * when a client calls getTimer().start, and stops in onDestroy.
 */
package uk.co.calreno.hackmeter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;

public class TimerService extends Service {

	TimerBinder binder = new TimerBinder();

	public static class ObjectTimer implements Serializable {

		public int hour;
		public int minute;
		public int second;
		public int tenth;
		public long millis;

		public ObjectTimer(long millis) {
			this.millis = millis;
		}

		public void validTime() {
			Log.d("Inside:", "-----> validTime");
			long hour = 0, minute = 0, second = 0, tenth = 0;
			this.hour = 0;
			this.minute = 0;
			this.second = 0;
			this.tenth = 0;
			// For example, 3,723,450 ms gives hour 1, minute 2, second 3 and tenth 4; under a
			// minute, hour and minute stay 0, and millis ends holding only the sub-second
			// remainder.
			if (millis < 1000) {
				tenth = millis / 100;
			} else if (millis < 60000) {
				second = millis / 1000;
				millis -= second * 1000;
				tenth = millis / 100;
			} else {
				hour = millis / 3600000;
				millis -= hour * 3600000;
				minute = millis / 60000;
				millis -= minute * 60000;
				second = millis / 1000;
				millis -= second * 1000;
				tenth = millis / 100;
			}
			this.hour = (int) hour;
			this.minute = (int) minute;
			this.second = (int) second;
			this.tenth = (int) tenth;
		}
	}
	
	public static  class Timer extends AbsTimer {

		private long time;
		private Handler handler;

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onTime() {

			// Time advances by exactly one period per run rather than by reading the clock.
			time += period;

			// Without a handler the count still advances but nothing is posted; messages use what
			// 1.
			if (handler != null)
				Message.obtain(handler, 1, new ObjectTimer(time)).sendToTarget();

		}

		public void start(long delay, long period, long time) {
			// Overwritten even if already running, because super.start then does nothing.
			this.time = time;
			super.start(delay, period);
		}

		public long getTime() {
			return time;
		}
	}

	Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
	}

	public class TimerBinder extends Binder {
		public TimerService getService() {
			return TimerService.this;
		}
	}

	public Timer getTimer() {
		return timer;
	}

	public void setHandler(Handler handler) {
		this.timer.setHandler(handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.stop();
	}
}
