package uk.co.calreno.hackmeter.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

/**
 * Gives the stored Handler to a bound TimerService once the binding is made, so its timer posts
 * tick messages to that Handler; the binder must be a TimerService.TimerBinder.
 */
public class TimerConnection implements ServiceConnection {

	private Handler handler;

	public TimerConnection(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		TimerService mService = ((TimerService.TimerBinder) service).getService();
		mService.setHandler(handler);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
