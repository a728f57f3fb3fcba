/*
 * Tracks location in the background for the current hack. onStartCommand samples the accelerometer
 * for two seconds, and if enough readings show movement, startGps clears the stop flag that
 * stopGps sets. Fixes then come from the LocationClient, which connects in onCreate and requests
 * updates in onConnected. onLocationChanged thins fixes by speed and distance, and saveLocation
 * stores each kept fix, extends the plotted route and distance in App, and queues coordinates into
 * transaction batches. Several static fields are shared with the rest of the app and outlive any
 * one service instance.
 */
package uk.co.calreno.hackmeter.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;
import uk.co.calreno.hackmeter.util.Notifier;
import uk.co.calreno.hackmeter.util.TimerUtil;

public class GpsService extends Service implements SensorEventListener,
		LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String KEY_LAST_LOCATION = "KEY_LAST_LOCATION";
	/*
	 * Configurables
	 */
	public static final int MIN_DISTANCE_UPDATE = 3;
	public static final int MIN_TIME_UPDATE = 500;
	public static int prefInterval = 0;
	public static int prefTimeout = 0;
	public static double prefThreshold = 0.3;

	/**
	 * Magnitude includes gravity, about 9.8 m/s² at rest, so only readings above 10.1 count as
	 * significant movement.
	 */
	public static double prefThreshold2 = 10.1; // Acceleration magnitude threshold

	/*
	 * Variables
	 */
	/** Current live hack id **/
	public static String currentLiveHackId = null;

	/**
	 * Static, so it persists between callbacks; while true, onLocationChanged drops every fix.
	 */
	public static boolean stopGps = false;

	/**
	 * The reference fix that checkLocation compares each new fix against; cleared whenever the
	 * plotted route list is recreated.
	 */
	public static Location previousLocation = null;
	public static Location currentBestLocation = null;
	GpsBinder binder = new GpsBinder();
	private LocationRequest mLocationRequest;
	private int iAccelReadings; // Accelerometer reading count
	private int iAccelSignificantReadings; // Accelerometer reading exceeded
											// threshold
	private long iAccelTimestamp; // Accelerometer session start timestamp
	private long lGPSTimestamp; // GPS session start timestamp
	private SensorManager mSensorManager;
	private PendingIntent pi;
	private LocationListener locationListener;
	private boolean movingState = false;

	private boolean cellOnly = false; // Is the fix from cell data only
	private boolean gotNetwork = false;
	private LocationClient mLocationClient = null;
	public static int gpsState;

	/**
	 * Both at -1 means no fix has been seen yet; the first fix then becomes its own start point
	 * and adds zero distance.
	 */
	private double tempLat = -1;
	private double tempLng = -1;

	/**
	 * Metres summed in onLocationChanged; as an int, each += of a float distance drops the
	 * fractional part.
	 */
	private int distanceTotal;

	public void setLocationListener(LocationListener listener) {
		this.locationListener = listener;
	}

	public void startAccelerometer() {
		// Counts are zeroed and the window start is recorded before the listener is registered,
		// because onSensorChanged measures the two-second window from this timestamp.
		iAccelReadings = 0;
		iAccelSignificantReadings = 0;
		iAccelTimestamp = System.currentTimeMillis();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stopAccelerometer() {
		// Needs startAccelerometer to have run first, since that sets mSensorManager.
		mSensorManager.unregisterListener(this);
	}

	public void stopGps() {
		// stopSelf leads to onDestroy, which removes location updates; the flag covers fixes that
		// arrive before that happens.
		lGPSTimestamp = 0; // Reset GPS session timestamp
		stopGps = true; // Set flag so incoming fixes are ignored
		stopSelf(); // Stop the service
	}

	public void startGps() {
		// Reset all location info - shouldn't let previous locations be used
		// for anything
		currentBestLocation = null;
		stopGps = false;
		gotNetwork = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes are ignored while there is no current hack or after stopGps.
		if (Hack.getCurrentHack() == null)
			return;
		if (stopGps)
			return;
		if (App.isDebug) {
			saveLocation(location);
		} else {
			// The stored value is only tested for presence here; its contents are never read back.
			String baseLocationString = App.configManager.getString(KEY_LAST_LOCATION, null);
			if (baseLocationString != null) {
				if (tempLat == -1 && tempLng == -1) {
					tempLat = location.getLatitude();
					tempLng = location.getLongitude();
				}
				float[] distances = new float[1];
				Location.distanceBetween(tempLat, tempLng, location.getLatitude(), location.getLongitude(), distances);
				distanceTotal += distances[0];
				tempLat = location.getLatitude();
				tempLng = location.getLongitude();
				int km = distanceTotal / 1000;
				int remainder = distanceTotal - km * 1000;
				// getSpeed is in m/s, so 4 m/s becomes 14.4 km/h and needs a step of at least 1 m
				// to be saved; a speed of 0 never saves.
				double speed = location.getSpeed() * 3600f / 1000f; // km/h
				// The faster the movement, the larger the distance required
				// before a fix is saved
				if (speed > 0 && (speed <= 10
						|| speed > 10 && speed <= 15 && distances[0] >= 1
						|| speed > 15 && speed <= 20 && distances[0] >= 2
						|| speed > 20 && speed <= 30 && distances[0] >= 3
						|| speed > 30 && speed <= 40 && distances[0] >= 5
						|| speed > 40 && distances[0] >= 10)) {
					Notifier.newInstance().show("Fit all condition, saved location!");
					Saved savedInfo = new Saved(location);
					// Each saved fix overwrites the stored marker.
					App.configManager.putString(KEY_LAST_LOCATION, new Gson().toJson(savedInfo) );
					saveLocation(location);
				}

			} else {
				// For the first fix without a marker, the hack's start coordinates are stored as
				// the marker and the fix itself is not saved.
				Hack hack = Hack.getCurrentHack();
				Saved savedInfo = new Saved((float)hack.start_lat,(float)hack.start_lng);
				App.configManager.putString(KEY_LAST_LOCATION, new Gson().toJson(savedInfo) );
			}
		}
		// The bound client's listener gets every fix that passes the first two checks, whether or
		// not it was saved.
		if (locationListener != null) {
			locationListener.onLocationChanged(location);
		}
	}


	/**
	 * Shape of the JSON stored under KEY_LAST_LOCATION; the two-float constructor leaves acc at 0
	 * and prof null.
	 */
	private class Saved implements Serializable {
		public Saved() {
		}

		public Saved(Location location) {
			lat = (float) location.getLatitude();
			lng = (float) location.getLongitude();
			acc = location.getAccuracy();
			prof = location.getProvider();
		}

		public Saved(float lat, float lng) {
			this.lat = lat;
			this.lng = lng;
		}
		public float lat, lng;
		public float acc;
		public String prof;
	}

	private void saveLocation(Location location) {
		SharedPreferences preferences = AppPreferences
				.getSingleInstance(App.getInstance()).getAppPrefs();
		String id = preferences.getString(Const.ACTIVE_HACK, "");
		if (id == "") {
			id = Hack.getCurrentHack().hack_id;
		}

		Hack.Coordinate coordinate = new Hack.Coordinate();
		coordinate.accuracy = location.getAccuracy();
		coordinate.bearing = location.getBearing();
		coordinate.altitude = location.getAltitude();
		coordinate.speed = location.getSpeed();
		coordinate.milliseconds = location.getTime();
		coordinate.lat = location.getLatitude();
		coordinate.lng = location.getLongitude();
		coordinate.time = DateTimeUtil.dateToString(new Date(
				System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		coordinate.hack_id = id;

		// Every fix that reaches this point goes to the database, regardless of the pause state
		// and of checkLocation below.
		CoordinateDatabase.insertDB(App.getInstance()
				.getApplicationContext(), coordinate.lat, coordinate.lng,
				coordinate.time, coordinate.hack_id, coordinate.milliseconds,
				coordinate.altitude, coordinate.accuracy, coordinate.bearing,
				coordinate.speed, coordinate.is_deleted);

		// While paused, fixes are stored but neither drawn nor added to the distance.
		if (!App.isHackPaused) {
			if (App.plottedCoordinateList == null) {
				App.plottedCoordinateList = new ArrayList<LatLng>();
				// A new route starts here, so the filter reference is cleared too and the next
				// checkLocation accepts its fix.
				previousLocation = null;
			}

			App.plottedCoordinateList.add(new LatLng(location.getLatitude(),
					location.getLongitude()));

			int mSize = App.plottedCoordinateList == null ? 0
					: App.plottedCoordinateList.size();
			// Only the newest segment is added, so two points 12 m apart add 12 to App's distance;
			// a lone point resets the distance to 0.
			if (mSize > 1) {
				float[] distres = new float[1];
				Location.distanceBetween(
						App.plottedCoordinateList.get(mSize - 2).latitude,
						App.plottedCoordinateList.get(mSize - 2).longitude,
						App.plottedCoordinateList.get(mSize - 1).latitude,
						App.plottedCoordinateList.get(mSize - 1).longitude,
						distres);
				App.addDistance(distres[0]);
			} else {
				App.distance = 0;
			}
		}

		// Once ten or more coordinates are queued, they go to Transaction as one batch, and a
		// fresh list is started with the current fix.
		if (App.coordinateList != null && App.coordinateList.size() >= 10) {
			Transaction.addBatchToTranscation(getApplicationContext(),
					App.coordinateList);
			App.coordinateList = null;
			App.coordinateList = new ArrayList<Hack.Coordinate>();
			// checkLocation runs once per fix on either branch; it also moves previousLocation, so
			// extra calls would change later results.
			if (checkLocation(location))
				App.coordinateList.add(coordinate);
			if (App.isDebug) {
			}
		} else {
			if (App.coordinateList == null)
				App.coordinateList = new ArrayList<Hack.Coordinate>();
			if (checkLocation(location))
				App.coordinateList.add(coordinate);
		}
	
	}

	/**
	 * Returns true, making the fix the new reference, when there is no reference yet, or when the
	 * fix is at least 25 m and 5 s from the reference, passes the fix-time test and has accuracy
	 * of 50 m or better; for example, 30 m, 6 s and 10 m accuracy pass the first three tests.
	 */
	public boolean checkLocation(Location location) {
		long tsLong = TimerUtil.timeStamp();
		boolean isFiltered = true;
		if (previousLocation != null) {
			float[] distanceArr = new float[1];
			Location.distanceBetween(previousLocation.getLatitude(),
					previousLocation.getLongitude(), location.getLatitude(),
					location.getLongitude(), distanceArr);

			double distance = (distanceArr[0]); // meters
			// Integer division means 4.9 s counts as 4 and fails the 5 s test.
			long time = (location.getTime() - previousLocation.getTime()) / 1000; // seconds
			long fixTime = (location.getTime() - tsLong) / 1000; // seconds

			if (distance < 25) {
				isFiltered = false;
			}
			if (time < 5) {
				isFiltered = false;
			}
			// fixTime is a whole number, so this rejects any value of 0 or below.
			if (fixTime < 0.2) {
				isFiltered = false;
			}
			if (location.getAccuracy() > 50) {
				isFiltered = false;
			}
		}

		if (isFiltered) {
			previousLocation = location;
		}
		return isFiltered;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			iAccelReadings++;
			double x = event.values[0];
			double y = event.values[1];
			double z = event.values[2];

			// Magnitude of the acceleration vector in m/s², gravity included.
			double g = Math.abs(Math
					.sqrt((Math.pow(x, 2)) + (Math.pow(y, 2))
							+ (Math.pow(z, 2))));

			if (g > prefThreshold2) {
				iAccelSignificantReadings++;
			}

			// The decision is made once, after two seconds of readings, and sampling ends here.
			if ((System.currentTimeMillis() - iAccelTimestamp) >= 2000) {
				stopAccelerometer();
				if (App.isDebug) {
					startGps();
				} else {
					// iAccelReadings is at least 1 because it was incremented above; for example,
					// 13 significant readings out of 40 give 0.325, above 0.3, so GPS starts.
					double percentReadJustified = (1.0 * iAccelSignificantReadings)
							/ iAccelReadings;
					if (percentReadJustified > 0.3) {
						Notifier.newInstance().show("Sensor moving!");
						startGps();
					} else {
						Notifier.newInstance().show("Sensor not move!");
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mLocationRequest = LocationRequest.create();
		// Updates are requested about every 5 s, but are accepted as often as every 1 s when
		// available.
		mLocationRequest.setInterval(5000); // 5 seconds
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Fastest update rate of one second
		mLocationRequest.setFastestInterval(1000);

		mLocationClient = new LocationClient(this, this, this);
		// connect is asynchronous, so updates are requested in onConnected and not here.
		mLocationClient.connect();
	}

	@Override
	public void onDestroy() {
		// Updates are removed while the client is still connected, and only then does it
		// disconnect.
		mLocationClient.removeLocationUpdates(this);
		mLocationClient.disconnect();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startAccelerometer();

		// If the process is killed, the system restarts the service with the last intent, which
		// reruns the accelerometer check.
		return START_REDELIVER_INTENT;

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients use this instance to call setLocationListener, startGps or stopGps
		// directly.
		return binder;
	}

	public class GpsBinder extends Binder {
		public GpsService getService() {
			return GpsService.this;
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
		int iProviders = 0;

		if (iProviders + 1 == 0) {
			Notifier.newInstance().show("No provider!");
		}
	}

	@Override
	public void onDisconnected() {
		Toast.makeText(GpsService.this, "GPS Disconnected", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}
