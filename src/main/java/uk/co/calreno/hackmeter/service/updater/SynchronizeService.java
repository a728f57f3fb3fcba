/*
 * Each alarm broadcast runs one pass of the shared Synchronizer, but only while App reports that
 * syncing is allowed.
 */
package uk.co.calreno.hackmeter.service.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.calreno.hackmeter.App;

public class SynchronizeService extends BroadcastReceiver {

	public SynchronizeService() {
	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (App.getInstance().isSynchronizable()) {
			Synchronizer.newInstance().execute();
		}

	}
}
