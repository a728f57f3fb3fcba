/*
 * Stores one row per timed event of a hack in the "event" table and offers helpers to write, look
 * up and log those rows. Times arrive as whole seconds since the epoch and are kept both as that
 * number and as a "yyyy-MM-dd HH:mm:ss" string made from it. A type 3 call first fills in the end
 * of the hack's newest row, which getLastEvent must return as type 2, and then inserts its own
 * row; every other type inserts a row directly. dump reads all rows back and logs them as one JSON
 * array.
 */
package uk.co.calreno.hackmeter.service.updater;

import android.util.Log;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

import uk.co.calreno.hackmeter.model.Hack;

@DatabaseTable(Event.TABLE_NAME)
public class Event extends BaseModel {
	
	public final static String TABLE_NAME = "event";

	public final static String ID = "id";
	public final static String HACK_ID = "hack_id";
	public final static String START = "start";
	public final static String END = "end";
	public final static String TIME = "time";
	public final static String START_TIME = "start_time";
	public final static String END_TIME = "end_time";	
	public final static String TYPE = "type";
	public final static String IS_DELETED = "is_deleted";
	
	@DatabaseField(primaryKey = true, autoIncrement = true, dataType = DataType.INTEGER, name = ID)
	@Expose
	public int id=0;

	@DatabaseField(dataType = DataType.TEXT, name = HACK_ID)
	@Expose
	public String hack_id;
	
	@DatabaseField(dataType = DataType.LONG, name = START)
	@Expose
	public long start;
	
	@DatabaseField(dataType = DataType.TEXT, name = START_TIME)
	@Expose
	public String start_time; 
	
	@DatabaseField(dataType = DataType.LONG, name = END)
	@Expose
	public long end;
	
	@DatabaseField(dataType = DataType.TEXT, name = END_TIME)
	@Expose
	public String end_time;

	@DatabaseField(dataType = DataType.INTEGER, name = TYPE)
	@Expose
	public int type=1;
	
	@DatabaseField(dataType = DataType.BOOLEAN, name = IS_DELETED)
	@Expose
	public boolean is_deleted;
	
	/**
	 * Database failures are printed and swallowed, so callers get no signal that nothing was
	 * written.
	 */
	public static void save(int type, Hack hack, long eventTime, boolean isDeleted){
			DatabaseAccessor<Event> event_accessor = new DatabaseAccessor<Event>(Event.class);
			try {
				// a stop event (3) closes the last start event (2) before being recorded
				if(type == 3){

					Event event = getLastEvent(hack);
					// With no earlier row, or a newest row of any type other than 2, a type 3 call
					// writes nothing at all.
					if (event != null ){

						if(event.type == 2){

							event.hack_id = hack.id;
							event.end = eventTime;
							// eventTime is in seconds; multiplying by 1000 gives the milliseconds
							// Date expects, e.g. 90 becomes 90000.
							event.end_time = DateTimeUtil.dateToString(new Date(eventTime * 1000L), "yyyy-MM-dd HH:mm:ss");
							// The row keeps type 2; only its end fields change, so it stays the
							// start row of the pair.
							event.type = 2;
							event_accessor.save(event); // save this to complete start event data

							// The stop row starts at the instant the start row now ends and has no
							// end of its own.
							event = new Event();
							event.hack_id = hack.id;
							event.start = eventTime;
							event.start_time = DateTimeUtil.dateToString(new Date(eventTime * 1000L), "yyyy-MM-dd HH:mm:ss");
							event.type = type;
							event.is_deleted = isDeleted;
							event_accessor.save(event); // save this to complete stop event

						}
					}

				}else{
					Event event = new Event();
					event.hack_id = hack.id;
					event.start = eventTime;
					event.start_time = DateTimeUtil.dateToString(new Date(eventTime * 1000L), "yyyy-MM-dd HH:mm:ss");
					event.type = type;
					event.is_deleted = isDeleted;
                    Log.i(Event.class.getCanonicalName(),"save (line 92): ----------> :"+event_accessor.save(event));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	public static void save(int type, Hack hack, long eventTime) {
        Log.i("updater.Event","save (line 99): ----------> :event saved");
        save(type, hack, eventTime, false);
	}
	
	public static Event getLastEvent(Hack hack){
		Event event = null;
		DatabaseAccessor<Event> event_accessor = new DatabaseAccessor<Event>(Event.class);
		try{
			// Rows for the hack are ordered by id descending, so the row returned is the one
			// inserted last.
			event = event_accessor.where(HACK_ID+" like '?' ORDER BY "+ID+" DESC", hack.id).getRow();
			if (event == null){
				Log.d("return null Event", "------>");
			}
		}catch(Exception ex){
			Log.d("return null Event", "------>");
			ex.printStackTrace();
			// A query failure reaches the caller as null, the same as finding no row.
			event = null;
		}
		return event;
	}
	/**
	 * Synchronized so two dumps never run together; the connection is closed in finally even when
	 * reading fails.
	 */
	public synchronized static void dump(){
		//make dump
        DatabaseAccessor<Event> event_accessor = new DatabaseAccessor<Event>(Event.class);
		try {
			List<Event> data = event_accessor.fetchList();
			
			String jsonOutput = new Gson().toJson(data);
			Log.i(Event.class.getCanonicalName(),"dump (line 105): ----------> "+jsonOutput);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			event_accessor.closeConnection();
		}
    }
}
