package uk.co.calreno.hackmeter.util;

import android.os.AsyncTask;

public abstract class UIAsyntask {

	/**
	 * run background task, cant update ui in this
	 */
	public abstract void inBackground();

	/**
	 * Each call starts a new task. No result and no UI-thread callback come back.
	 */
	public void run() {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				inBackground();
				return null;
			}

		}.execute();

	}

}
