/*
 * Stores the signed-in user's hacks in a local table and turns server copies into local hack rows
 * plus Event records, which getElapseTime later reads back to work out running time.
 * getCurrentHack is the shared starting point: it finds the user's row with live = 1, and
 * updateTimerHack, saveHackFromServer and getElapseTime each begin from it. saveHack is the write
 * path for hack rows in saveHackFromServer, while updateTimerHack saves through its own accessor.
 * The nested classes are Gson shapes for server replies, and Coordinate also serves as a row in
 * the coordinate table, with equality defined by its time text, which removeDuplicateCoordinate
 * relies on.
 */
package uk.co.calreno.hackmeter.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.base.IBaseModel;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;

/**
 * Represent a dataobject
 */
@DatabaseTable(Hack.TABLE_NAME)
public class Hack extends HackBase {

    // region Member variables

    @Expose
    public Coordinate currentLocation;

    /**
     * Exposed to Gson but has no DatabaseField, so coordinates travel in the JSON and are not
     * stored in the hack table.
     */
    @Expose
    public List<Coordinate> coordinates;

    /**
     * Local auto-increment key, separate from the server id text in HackBase.id;
     * saveHackFromServer copies it from the stored row so an update keeps the same local key.
     */
    @DatabaseField(name = "_id", dataType = DataType.INTEGER, primaryKey = true, autoIncrement = true)
    @Expose
    public int _id;

    /**
     * Exposed to Gson only; there is no column for it.
     */
    @Expose
    public long queue_id;

    /**
     * Stored as text in yyyy-MM-dd HH:mm:ss, the pattern updateTimerHack writes and
     * saveHackFromServer parses; setDataToProperty fills it from a server time-zone value during a
     * copy.
     */
    @DatabaseField(name = START_TIME, dataType = DataType.TEXT)
    @Expose
    public String start_time;

    /**
     * Filled by updateTimerHack from the end of the hack's type 4 event.
     */
    @DatabaseField(name = END_TIME, dataType = DataType.TEXT)
    @Expose
    public String end_time;

    /**
     * Gson-only, like coordinates; horses are not stored with the hack row.
     */
    @Expose
    public List<Horse> horse;

    // endregion

    // region Static methods

    public static List<LatLng> getLatLngs() {
        // Returns nine hard-coded points in insertion order, independent of any stored hack or
        // user; each call builds a new list.
        List<LatLng> latLngs = new ArrayList<>();
        List<LatLng> arrayPoints = new ArrayList<LatLng>();
        arrayPoints.clear();
        LatLng coordinate = new LatLng(21.0079568, 105.8200273);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.0081471, 105.8202687);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.008223, 105.820351);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.008345, 105.820239);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.008587, 105.820029);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.008787, 105.819849);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.009042, 105.819618);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.008855, 105.819404);
        arrayPoints.add(coordinate);
        coordinate = new LatLng(21.008684, 105.819163);
        arrayPoints.add(coordinate);
        return arrayPoints;
    }

    public static <T extends BaseModel> void delete(Activity activity, HttpCallback<BaseModel> callback,
                                                    Class<T> parser, Object hackID) {
        // The URL is built from the signed-in user's id and hackID, so User.getUser() must not be
        // null; hackID is formatted with %s, so its text form is used. The DELETE request is sent
        // with auth and logging on, the reply goes to callback parsed as parser, and this method
        // does not touch the local table.
        String url = String.format(Const.buildAuthUrl("users/%1$s/hacks/%2$s"), User.getUser().id, hackID);
        RestClient rest = new RestClient(activity, url, RequestMethod.DELETE, parser, callback);
        rest.addAuthen();
        rest.setShowLog(true);
        rest.runRequest();
    }

    public static Hack getCurrentHack() {
        // Returns the signed-in user's row with live = 1, or null when there is none or the query
        // throws; callers must treat null as no current hack.
        Hack row = null;
        DatabaseAccessor<Hack> accessor = new DatabaseAccessor<Hack>(Hack.class);
        try {
            row = accessor.where(USER_ID + " = ? AND " + LIVE + " = 1", User.getUser().id).getRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public static int getHackCount() {
        // Counts the user's rows whose is_deleted is 0, so soft-deleted hacks are left out; a null
        // or empty result and any exception all give 0, and the stack trace is printed only when
        // App.isDebug is set.
        int size = 0;
        try {
            DatabaseAccessor<Hack> accessor = new DatabaseAccessor<Hack>(Hack.class);
            List<Hack> list = accessor
                    .where(USER_ID + " = ? AND " + IS_DELETED + " = 0", User.getUser().id).getData();
            if (list != null && !list.isEmpty()) {
                size = list.size();
            }
        } catch (Exception e) {
            if (App.isDebug) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static void updateTimerHack() {
        // Refreshes the current hack's start_time and end_time from its Event rows: the type 1
        // event's start and the type 4 event's end are epoch seconds, multiplied by 1000 and
        // formatted as yyyy-MM-dd HH:mm:ss. With no current hack nothing happens; a missing event
        // leaves that field unchanged.
        Hack hack = getCurrentHack();
        if (hack != null) {
            // Get start event, end event
            DatabaseAccessor<Event> eventDatabaseAccessor = new DatabaseAccessor<>(Event.class);
            DatabaseAccessor<Hack> hackDatabaseAccessor = new DatabaseAccessor<>(Hack.class);

            try {
                // Start time
                Event event = eventDatabaseAccessor.where(HACK_ID + " like '?'" + " AND type = 1", hack.id).getRow();
                if (event != null) {
                    hack.start_time = DateTimeUtil.dateToString(new Date(event.start * 1000L), "yyyy-MM-dd HH:mm:ss");
                }

                // The same accessor is reused for the type 4 lookup, so the filter from the type 1
                // query is reset first.
                eventDatabaseAccessor.resetFilter();

                // End time
                event = eventDatabaseAccessor.where(HACK_ID + " like '?'" + " AND type = 4", hack.id).getRow();
                if (event != null) {
                    hack.end_time = DateTimeUtil.dateToString(new Date(event.end * 1000L), "yyyy-MM-dd HH:mm:ss");
                }

                // Saves even when neither event was found, writing the row back as it was read.
                hackDatabaseAccessor.save(hack);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and synchronized, so concurrent calls serialize on the Hack class lock. Returns the
     * accessor's result, or -1 when the save throws; the calls in saveHackFromServer ignore the
     * return value.
     */
    public synchronized static int saveHack(Hack hack) {
        DatabaseAccessor<Hack> accessor = new DatabaseAccessor<Hack>(Hack.class);
        int id = -1;
        try {
            id = accessor.save(hack);
            Log.i(Hack.class.getName(), "saveHack (line 252): ----------> :" + id);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Save Hack from server result, look all duplicate thing
     *
     * @param newHack - new Hack from server
     */
    public static void saveHackFromServer(Hack newHack) {
        // If the hack has saved in local database, then just compare and check
        // If it not stored yet, we save as is. Just save Hack + all event records with it.
        DatabaseAccessor<Hack> accessor = new DatabaseAccessor<Hack>(Hack.class);

        try {
            // Server hacks carry their identity in id; it is copied into hack_id, and live = 1
            // sets the flag getCurrentHack filters on.
            newHack.hack_id = newHack.id;
            newHack.live = 1;

            // Finds an existing local copy by the server id; null means this hack has not been
            // stored before.
            Hack row = accessor.where("id like '?'", newHack.id).getRow();

            // Checking live hack status:
            // If the current hack is the one already stored locally, mark it as deleted
            Hack currentHack = getCurrentHack();
            // When the live hack and the stored copy share a hack_id, the live row is flagged
            // is_deleted and saved before the server copy is written; a null currentHack.hack_id
            // makes equals throw, and the outer catch then skips the rest of the import.
            if (currentHack != null && row != null && currentHack.hack_id.equals(row.hack_id)) {
                currentHack.is_deleted = true;
                saveHack(currentHack);
            }

            // Used only in the branch for an already stored hack; the new-hack branch goes through
            // Event.save.
            DatabaseAccessor<Event> eventDb = new DatabaseAccessor<Event>(Event.class);
            // If it not stored yet
            if (row == null) {
                // We ignore all coordination
                saveHack(newHack);

                // First event start with start time
                Event.save(1, newHack,
                        DateTimeUtil.stringToDate(newHack.start_time, "yyyy-MM-dd HH:mm:ss").getTime() / 1000,
                        true);

                // Second event is pause event from newHack
                List<PauseTime> list = newHack.paused;
                // Replays each pause as events: an open pause (see PauseTime.isPausing) gets only
                // a type 2 event at its start, and a closed one gets type 2 at its start and type
                // 3 at its end, each time converted to epoch seconds by dividing milliseconds by
                // 1000. For example, a pause from 10:00:00 to 10:05:00 gives two events 300
                // seconds apart. A null paused list throws here, after the hack and its type 1
                // event are already saved.
                for (int i = 0; i < list.size(); i++) {
                    PauseTime pauseTime = list.get(i);
                    // If end_time == 0000-00-00 00:00:00
                    if (pauseTime.isPausing()) {
                        Event.save(2, newHack, DateTimeUtil.stringToDate(pauseTime.start_time,
                                "yyyy-MM-dd HH:mm:ss").getTime() / 1000, true);
                    } else {
                        Event.save(2, newHack, DateTimeUtil.stringToDate(pauseTime.start_time,
                                "yyyy-MM-dd HH:mm:ss").getTime() / 1000, true);
                        Event.save(3, newHack, DateTimeUtil.stringToDate(pauseTime.end_time,
                                "yyyy-MM-dd HH:mm:ss").getTime() / 1000, true);
                    }
                }

            } else {
                // Otherwise, checking to get latest information and save it just same
                newHack._id = row._id;
                // Reuses the stored row's primary key and clears isNewObject before saving, so the
                // save targets the stored row.
                newHack.isNewObject = false;

                // Save hack
                saveHack(newHack);

                // Compare pause time
                List<PauseTime> list = newHack.paused;
                // For each pause, an event of this hack whose start_time matches the pause start
                // is looked up; if none exists a type 2 event is created, otherwise the found
                // event is flagged is_deleted and saved. A closed pause repeats this with its end
                // time for the type 3 event.
                for (int i = 0; i < list.size(); i++) {
                    PauseTime pauseTime = list.get(i);
                    // If end_time == 0000-00-00 00:00:00

                    if (pauseTime.isPausing()) {
                        // Checking if this pausing event exists on local database
                        Event event = eventDb
                                .where(HACK_ID + " = '?' AND start_time like '?'", newHack.id, pauseTime.start_time)
                                .getRow();
                        // If not found then create it
                        if (event == null) {
                            Event.save(2, newHack,
                                    DateTimeUtil.stringToDate(pauseTime.start_time, "yyyy-MM-dd HH:mm:ss")
                                            .getTime() / 1000,
                                    true);
                        } else {
                            event.is_deleted = true;
                            eventDb.save(event);
                        }
                    } else {
                        Event event = eventDb
                                .where(HACK_ID + " = '?' AND start_time like '?'", newHack.id, pauseTime.start_time)
                                .getRow();
                        // If not found then create it
                        if (event == null) {
                            Event.save(2, newHack,
                                    DateTimeUtil.stringToDate(pauseTime.start_time, "yyyy-MM-dd HH:mm:ss")
                                            .getTime() / 1000,
                                    true);
                        } else {
                            event.is_deleted = true;
                            eventDb.save(event);
                        }

                        // The pause's end time is matched against the start_time column as well.
                        event = eventDb
                                .where(HACK_ID + " = '?' AND start_time like '?'", newHack.id, pauseTime.end_time)
                                .getRow();
                        // If not found then create it
                        if (event == null) {
                            Event.save(3, newHack,
                                    DateTimeUtil.stringToDate(pauseTime.end_time, "yyyy-MM-dd HH:mm:ss")
                                            .getTime() / 1000,
                                    true);
                        } else {
                            event.is_deleted = true;
                            eventDb.save(event);
                        }
                    }

                }

            }

        } catch (Exception ex) {
            // Any exception stops the import at that point; saves already made stay in place and
            // nothing is rethrown.
            ex.printStackTrace();
        }

    }

    /**
     * Returns the current hack's running time in milliseconds, or 0 when there is no current hack
     * or the query throws. Type 1 events add their start in epoch seconds, and type 2 events add
     * their paused span, using now when end is 0 or less; the result is now minus sum times 1000.
     * Example: start 1000 s, pause 1200 to 1300 s, now 1,600,000 ms gives sum 1100 and 1,600,000 −
     * 1,100,000 = 500,000 ms, which is 600 s minus 100 s paused. Other types are ignored.
     */
    public static long getElapseTime() {
        Log.d("Inside:", "-----> getEllapsedTime");
        long elapsedTime = 0;
        Hack hack = getCurrentHack();
        if (hack == null) {
            return elapsedTime;
        }

        DatabaseAccessor<Event> accessor = new DatabaseAccessor<Event>(Event.class);
        long currentTime = System.currentTimeMillis();
        long sumMillis = 0;
        try {
            // By default, we get all current event records of current hack
            List<Event> events = accessor.where(HACK_ID + " like '?'", hack.id).getData();

            if (events != null) {
                for (int i = 0; i < events.size(); i++) {
                    Event event = events.get(i);
                    if (event.type == 1) {
                        sumMillis += event.start;
                    } else if (event.type == 2) {
                        // Paused, we just need to sum end - start event
                        if (event.end > 0) {
                            sumMillis += (event.end - event.start);
                        } else {
                            // currentTime / 1000 truncates to whole seconds to match event.start.
                            sumMillis += (currentTime / 1000 - event.start);
                        }
                    }
                }
            }
            // With no events the sum stays 0 and the result equals the current epoch time in
            // milliseconds.
            elapsedTime = currentTime - sumMillis * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elapsedTime;
    }

    /**
     * Logs all of the signed-in user's hacks as one Gson JSON string, finding the user through
     * User.getUserData(); failures are printed and ignored.
     */
    public static void dump() {
        DatabaseAccessor<Hack> hackDatabaseAccessor = new DatabaseAccessor<>(Hack.class);
        try
        {
            List<Hack> list = hackDatabaseAccessor.where("user_id like '?' ", User.getUserData().id).getData();
            if (list != null)
            {
                Gson gson = new Gson();
                Log.i(Hack.class.getName(), "dump (line 487): ----------> " + gson.toJson(list));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same list when it is null or empty, otherwise a new list with duplicates removed
     * and sorted by time. Duplicates are coordinates with equal non-empty time; HashSet keeps the
     * first one added, so times b, a, b give a and then the first b. The sort compares time
     * strings ignoring case, which matches time order only when all times share one fixed-width
     * format. A null time throws NullPointerException from hashCode.
     */
    public static List<Coordinate> removeDuplicateCoordinate(List<Coordinate> list)
    {
        List<Coordinate> ret = list;
        if (list != null && !list.isEmpty())
        {
            // Remove duplicates and then sort by time
            Set<Coordinate> set = new HashSet<Coordinate>();

            set.addAll(list);
            ret = new ArrayList<Coordinate>();
            ret.addAll(set);
            Collections.sort(ret, new Comparator<Coordinate>() {
                @Override
                public int compare(Coordinate lhs, Coordinate rhs) {
                    return lhs.time.compareToIgnoreCase(rhs.time);
                }
            });
        }
        return ret;
    }

    // endregion

    // region Override methods

    @Override
    public void setDataToProperty(Object objectFrom, Object objectTo, Field fieldFrom,
                                  Field fieldTo) throws Exception {
        // During a field-by-field copy, the start_time target is filled by casting the source
        // value to TimeZoneServer and converting it with Const.convertServerTimeToLocal, so that
        // source must hold that type or the cast throws; every other field uses the base copy.
        if (fieldTo.getName().equals(Hack.START_TIME)) {
            TimeZoneServer timeZone = (TimeZoneServer) fieldFrom.get(objectFrom);
            fieldTo.set(objectTo, Const.convertServerTimeToLocal(timeZone));
        } else {
            super.setDataToProperty(objectFrom, objectTo, fieldFrom, fieldTo);
        }
    }

    // endregion

    // region Internal classes

    public static class GetHack extends BaseModel {
        /**
         * Numeric server id in this reply shape, whereas HackBase.id is text.
         */
        @Expose
        public int id;

        @Expose
        public String image;

        @Expose
        public String title;

        @Expose
        public double distance;

        @Expose
        public String end_time;

        @Expose
        public boolean is_live;

        @Expose
        public double shared;

        @Expose
        public double speed;

        @Expose
        public double secondsPausedFor;

        @Expose
        public String start_time;

        @Expose
        public double start_lat;

        @Expose
        public double start_lng;

        /**
         * Pauses arrive as plain strings here, unlike the PauseTime objects on HackBase.
         */
        @Expose
        public List<String> paused;

        @Expose
        public String visibility;

        @Expose
        public String time;

    }

    /**
     * Envelope carrying one GetHack under data.
     */
    public static class GetHackParse extends BaseModel {
        @Expose
        public GetHack data;
    }

    /**
     * Pause record tied to its hack by hack_id, with start and end as text.
     */
    public static class Pause extends BaseModel {
        @Expose
        public String hack_id;
        @Expose
        public int id;
        @Expose
        public long time;
        @Expose
        public String start_time;
        @Expose
        public String end_time;
    }

    /**
     * Envelope for a list of coordinates under data.
     */
    public static class coorParse extends BaseModel {
        @Expose
        public List<Coordinate> data;
    }

    /**
     * Each point is both a Gson shape and a row in the coordinate table, linked to its hack by
     * hack_id text; equality and hashing use only time, so points with equal time count as
     * duplicates whatever their position.
     */
    @DatabaseTable(CoordinateDatabase.TB_COORDINATE)
    public static class Coordinate extends BaseModel {
        @DatabaseField(name = "lat", dataType = DataType.DOUBLE)
        @Expose
        public double lat;

        @DatabaseField(name = "lng", dataType = DataType.DOUBLE)
        @Expose
        public double lng;

        @DatabaseField(name = "time", dataType = DataType.TEXT)
        @Expose
        public String time;

        @DatabaseField(name = "hack_id", dataType = DataType.TEXT)
        @Expose
        public String hack_id;

        /**
         * Local auto-increment key of the coordinate row.
         */
        @DatabaseField(name = "id", dataType = DataType.INTEGER, primaryKey = true, autoIncrement = true)
        @Expose
        public int id;

        @DatabaseField(name = "milliseconds", dataType = DataType.LONG)
        @Expose
        public long milliseconds;

        @DatabaseField(name = "altitude", dataType = DataType.DOUBLE)
        @Expose
        public double altitude;

        @DatabaseField(name = "accuracy", dataType = DataType.FLOAT)
        @Expose
        public float accuracy;

        @DatabaseField(name = "bearing", dataType = DataType.FLOAT)
        @Expose
        public float bearing;

        @DatabaseField(name = "speed", dataType = DataType.FLOAT)
        @Expose
        public float speed;

        /**
         * Stored as an integer flag; isIs_deleted returns this int, not a boolean.
         */
        @DatabaseField(name = "is_deleted", dataType = DataType.INTEGER)
        @Expose
        public int is_deleted;

        public Coordinate() {
            // Default constructor
        }

        public Coordinate(double lat, double lng, String time, String hack_id, int id, long milliseconds, double altitude,
                          float accuracy, float bearing, float speed, int is_deleted) {
            super();
            this.lat = lat;
            this.lng = lng;
            this.time = time;
            this.hack_id = hack_id;
            this.id = id;
            this.milliseconds = milliseconds;
            this.altitude = altitude;
            this.accuracy = accuracy;
            this.bearing = bearing;
            this.speed = speed;
            this.is_deleted = is_deleted;
        }

        /**
         * @return the lat
         */
        public double getLat() {
            return lat;
        }

        /**
         * @param lat the lat to set
         */
        public void setLat(double lat) {
            this.lat = lat;
        }

        /**
         * @return the lng
         */
        public double getLng() {
            return lng;
        }

        /**
         * @param lng the lng to set
         */
        public void setLng(double lng) {
            this.lng = lng;
        }

        /**
         * @return the time
         */
        public String getTime() {
            return time;
        }

        /**
         * @param time the time to set
         */
        public void setTime(String time) {
            this.time = time;
        }

        /**
         * @return the hack_id
         */
        public String getHack_id() {
            return hack_id;
        }

        /**
         * @param hack_id the hack_id to set
         */
        public void setHack_id(String hack_id) {
            this.hack_id = hack_id;
        }

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * @return the milliseconds
         */
        public long getMilliseconds() {
            return milliseconds;
        }

        /**
         * @param milliseconds the milliseconds to set
         */
        public void setMilliseconds(long milliseconds) {
            this.milliseconds = milliseconds;
        }

        /**
         * @return the altitude
         */
        public double getAltitude() {
            return altitude;
        }

        /**
         * @param altitude the altitude to set
         */
        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        /**
         * @return the accuracy
         */
        public float getAccuracy() {
            return accuracy;
        }

        /**
         * @param accuracy the accuracy to set
         */
        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        /**
         * @return the bearing
         */
        public float getBearing() {
            return bearing;
        }

        /**
         * @param bearing the bearing to set
         */
        public void setBearing(float bearing) {
            this.bearing = bearing;
        }

        /**
         * @return the speed
         */
        public float getSpeed() {
            return speed;
        }

        /**
         * @param speed the speed to set
         */
        public void setSpeed(float speed) {
            this.speed = speed;
        }

        /**
         * @return the is_deleted
         */
        public int isIs_deleted() {
            return is_deleted;
        }

        /**
         * @param is_deleted the is_deleted to set
         */
        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Hashes only time, matching equals; a null time throws NullPointerException, so time
            // must be set before a coordinate goes into a hash set.
            return time.hashCode();
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // True only when obj is a Coordinate and both times are non-empty and equal, so a
            // point with an empty time is never equal to any point, including itself.
            boolean result = false;
            if (!(obj instanceof Coordinate)) {
                result = false;
            }
            else
            {
                if (!TextUtils.isEmpty(time)
                        && !TextUtils.isEmpty(((Coordinate) obj).time)) {
                    if (time.equals(((Coordinate) obj).time)) {
                        result = true;
                    }
                }
            }
            return result;
        }

    }

    /**
     * Envelope carrying a full Hack under data, built on IBaseModel rather than BaseModel.
     */
    public static class HackReturnParser extends IBaseModel {
        @Expose
        public Hack data;
    }

    /**
     * Adds a text start_time to the HackBase fields.
     */
    public static class HackReturn extends HackBase {
        @Expose
        public String start_time;
    }

    // endregion
}
