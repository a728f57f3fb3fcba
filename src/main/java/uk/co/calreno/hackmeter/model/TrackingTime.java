/*
 * Persists tracking sessions and offers static helpers that each open a DatabaseAccessor and close
 * it afterwards. getLastTrack finds the first row that is neither stopped nor removed.
 * createOrUpdateTracking, stopTracking and getLapsedTime all start from that row, so a session is
 * opened, paused or stopped, then read back with its elapsed time. Save failures are printed,
 * never thrown.
 */
package uk.co.calreno.hackmeter.model;

import android.graphics.Color;
import android.util.Log;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.BaseModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

@DatabaseTable(TrackingTime.TABLE_NAME)
public class TrackingTime extends BaseModel {
	public	static	final	String	TABLE_NAME = "TrackingTime";
	public static final String ID = "id";
	public static final String START_TIME = "start_time";
	public static final String INTERRUPT_TIME = "interrupt_time";

	@DatabaseField(name = ID, primaryKey = true, autoIncrement = true, dataType = DataType.INTEGER)
	public int id;
	@DatabaseField(name = START_TIME, dataType = DataType.LONG)
	public long start_time;
	public static final String STATUS = "status";
	// 0 = stopped, 1 = running, 2 = interrupted
	@DatabaseField(name = STATUS, dataType = DataType.INTEGER)
	public int status = 1;

	@DatabaseField(name = INTERRUPT_TIME, dataType = DataType.LONG)
	public long interrupt_time;

	public static final String IS_REMOVE = "is_remove";

	/**
	 * Set to 1 by removeTrack as a soft delete; getLastTrack skips such rows.
	 */
	@DatabaseField(name = IS_REMOVE, dataType = DataType.INTEGER)
	public int is_remove = 0;

	/**
	 * Elapsed milliseconds filled in by getLapsedTime; it has no DatabaseField, so it is not
	 * stored.
	 */
	public	long	begin = 0;
	
	/**
	 * Starts a running session only when getLastTrack finds no running or interrupted one, so
	 * repeated calls never reset an active session's start_time.
	 */
	public static	void	createOrUpdateTracking () {
		TrackingTime lastTrackingTime = getLastTrack();
		if (lastTrackingTime == null
				|| (lastTrackingTime != null && lastTrackingTime.status == 0)) {
			DatabaseAccessor<TrackingTime> dbAccessor = new DatabaseAccessor<TrackingTime>(
					TrackingTime.class);

				long curTime = System.currentTimeMillis();
			if (lastTrackingTime == null) {
				lastTrackingTime = new TrackingTime();

			} 
			lastTrackingTime.status = 1;

			lastTrackingTime.start_time = curTime;
			try {
				dbAccessor.save(lastTrackingTime);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbAccessor.closeConnection();
			}
		}
	}
	
	/**
	 * Sets the active session's status and records interrupt_time only for 2; after status 0,
	 * getLastTrack no longer returns that row.
	 */
	public	static void	stopTracking	(int status)
	{
		TrackingTime lastTrackingTime = getLastTrack();
		DatabaseAccessor<TrackingTime> dbAccessor = new DatabaseAccessor<TrackingTime>(
				TrackingTime.class);
		
		if(lastTrackingTime != null)
		{
			lastTrackingTime.status = status;
			if(status == 2)
			{
				lastTrackingTime.interrupt_time = System.currentTimeMillis();
				
			}
			try {
				dbAccessor.save(lastTrackingTime);
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		dbAccessor.closeConnection();
		
	}
	
	/**
	 * Returns the active session with begin set to milliseconds since start_time, or null when
	 * there is none.
	 */
	public static TrackingTime	getLapsedTime (  )
	{
		TrackingTime lastTrackingTime = getLastTrack();
		
		if(lastTrackingTime != null)
		{
			long curTime = System.currentTimeMillis();
			
			// For example, a start_time of 1,000,000 and a current time of 1,090,000 give a begin
			// of 90,000, that is 90 seconds.
			lastTrackingTime.begin = curTime - lastTrackingTime.start_time;
		}
		
		return	lastTrackingTime;
	}
	
	/**
	 * The bound "0" excludes stopped rows and the literal 0 excludes removed ones; an empty result
	 * gives null.
	 */
	public	static	TrackingTime	getLastTrack()
	{
		DatabaseAccessor<TrackingTime> dbAccessor = new DatabaseAccessor<TrackingTime>(
				TrackingTime.class)
				.where(STATUS + " != ? AND " + IS_REMOVE + " = 0", "0")
				.limit(1);
		List<TrackingTime> list = dbAccessor.getData();

		dbAccessor.closeConnection();
		Log.i(TrackingTime.class.getName(),
				"getLastTrack (line 86): ----------> list tracking: "
						+ list.size());
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
		
	}
	
	public	static void save ( TrackingTime model)
	{
		DatabaseAccessor<TrackingTime> dbAccessor = new DatabaseAccessor<TrackingTime>(
				TrackingTime.class);
		
		try {
			dbAccessor.save(model);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dbAccessor.closeConnection();
		}
		
	}
	
	/**
	 * Marks the track removed and stopped before saving, so it drops out of getLastTrack; a null
	 * model is ignored.
	 */
	public	static void removeTrack ( TrackingTime model)
	{
		if(model !=null ){
			DatabaseAccessor<TrackingTime> dbAccessor = new DatabaseAccessor<TrackingTime>(
					TrackingTime.class);
			model.is_remove = 1;
			model.status = 0;
			try {
				dbAccessor.save(model);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				dbAccessor.closeConnection();
			}
			
		}
	}
	
	/**
	 * Adds a blue geodesic line, 2 pixels wide, at z-index 100, then sets its points; mMap must be
	 * non-null.
	 */
	public	static void addPolyline ( GoogleMap mMap , List<LatLng> points)
	{
		PolylineOptions options = new PolylineOptions().width(2).color(Color.BLUE).geodesic(true).zIndex(100);
		Polyline polyline = mMap.addPolyline(options);
		polyline.setPoints(points);
		
	}
	
}
