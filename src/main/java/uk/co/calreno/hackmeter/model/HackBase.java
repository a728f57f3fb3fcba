/*
 * Holds the hack fields shared by Hack and HackReturn, with column name constants used by the
 * DatabaseField annotations and by most of Hack's query strings. Fields with DatabaseField are
 * stored in the hack table; paused, distance_km and speed_km are Gson-only, so pauses reach
 * storage only as Event rows created by Hack.saveHackFromServer. It also builds 19-character hack
 * ids from the user id, a time and random digits, and defines the pause and unpause reply shapes.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Random;

import uk.co.calreno.hackmeter.base.IBaseModel;

public class HackBase extends BaseModel {

    // region Member variables

    @Expose
    @DatabaseField(dataType = DataType.TEXT, name = HACK_ID)
    public String hack_id;

    @Expose
    @DatabaseField(dataType = DataType.TEXT, name = TITLE)
    public String title;

    @Expose
    @DatabaseField(dataType = DataType.FLOAT, name = DISTANCE)
    public float distance;

    @Expose
    @DatabaseField(dataType = DataType.TEXT, name = DURATION)
    public String duration;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, name = USER_ID)
    public int user_id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, name = SHARED)
    public int shared;

    @Expose
    @DatabaseField(dataType = DataType.LONG, name = SECONDSPAUSEDFOR)
    public long secondsPausedFor;

    @Expose
    @DatabaseField(dataType = DataType.FLOAT, name = SPEED)
    public float speed;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, name = START_LAT)
    public double start_lat;

    @Expose
    @DatabaseField(dataType = DataType.DOUBLE, name = START_LNG)
    public double start_lng;

    /**
     * A value of 1 marks the user's hack in progress, which getCurrentHack filters on; new objects
     * start at 0.
     */
    @Expose
    @DatabaseField(dataType = DataType.INTEGER, name = LIVE)
    public int live = 0;

    @Expose
    @DatabaseField(dataType = DataType.TEXT, name = VISIBILITY)
    public String visibility;

    @Expose
    @DatabaseField(dataType = DataType.TEXT, name = IMAGE)
    public String image;

    @Expose
    @DatabaseField(dataType = DataType.FLOAT, name = AVERAGE_SPEED)
    public float average_speed;

    // Extend variable
    @Expose
    @DatabaseField(dataType = DataType.INTEGER, name = HORSE_ID)
    public int horse_id;

    // Extend variable
    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, name = IS_LIVE)
    public boolean is_live;

    /**
     * Server id kept as text; saveHackFromServer copies it into hack_id and looks up rows by it.
     */
    @Expose
    @DatabaseField(dataType = DataType.TEXT, name = ID)
    public String id;

    @Expose
    @DatabaseField(dataType = DataType.LONG, name = TIME)
    public long time;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, name = IS_PAUSED)
    public boolean is_paused = false;

    // Extend variable
    @Expose
    public List<PauseTime> paused;

    // Extend variable
    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, name = IS_DELETED)
    public boolean is_deleted;

    // Extend variable
    @Expose
    public float distance_km;

    // Extend variable
    @Expose
    public float speed_km;
    // endregion

    // Constants
    public static final String TABLE_NAME = "hack";

    /**
     * Column names shared by the annotations above and by the where clauses in Hack.
     */
    public static final String USER_ID = "user_id";

    public static final String TITLE = "title";

    public static final String DISTANCE = "distance";

    public static final String AVERAGE_SPEED = "average_speed";

    public static final String DURATION = "duration";

    public static final String START_TIME = "start_time";

    public static final String END_TIME = "end_time";

    public static final String SPEED = "speed";

    public static final String SECONDSPAUSEDFOR = "secondsPausedFor";

    public static final String START_LAT = "start_lat";

    public static final String START_LNG = "start_lng";

    public static final String SHARED = "shared";

    public static final String LIVE = "live";

    public static final String HORSE_ID = "horse_id";

    public static final String IS_LIVE = "is_live";

    public static final String ID = "id";

    public static final String TIME = "time";

    public static final String IS_PAUSED = "is_paused";

    public static final String HACK_ID = "hack_id";

    public static final String IS_DELETED = "is_deleted";

    public static final String PAUSED = "paused";

    public static final String VISIBILITY = "visibility";

    public static final String IMAGE = "image";

    // Region methods
    public static String generateHackId(long creatingTime) {
        // Concatenates the signed-in user's id with creatingTime and pads with random digits up to
        // 19 characters. Example: id 42 and time 1234567890123 give 15 characters, so 4 random
        // digits are appended. If the text is already longer than 19, the negative length reaches
        // createNumber, whose StringBuffer constructor throws NegativeArraySizeException.
        String id = "" + User.getUser().id + creatingTime;
        if (id.length() != 19) {
            id += createNumber(19 - id.length());
        }

        return id;
    }

    /**
     * Builds length random decimal digits; a length of 0 gives an empty string.
     */
    public static String createNumber(int length) {
        Random rn = new Random();

        char[] alphabet = "1234567890".toCharArray();
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            result.append(alphabet[rn.nextInt(alphabet.length)]);
        }

        return result.toString();
    }


    // endregion

    // region Internal classes

    public static class PauseTime extends BaseModel
    {
        @Expose
        public int id;

        @Expose
        public String hack_id;

        @Expose
        public String start_time;

        @Expose
        public String end_time;

        /**
         * An open pause has no end yet: end_time is null or the all-zero placeholder text,
         * compared ignoring case.
         */
        public boolean isPausing()
        {
            boolean pausing = false;
            if (end_time == null || end_time.equalsIgnoreCase("0000-00-00 00:00:00"))
            {
                pausing = true;
            }
            return pausing;
        }
    }

    /**
     * Pause reply envelope; its start_time is a TimeZoneServer, the type Hack.setDataToProperty
     * converts to local time.
     */
    public static class HackPauseReturnParser extends IBaseModel {
        @Expose
        public HackPauseReturn data;
    }

    public static class HackUnPauseReturnParser extends IBaseModel {
        @Expose
        public HackUnPauseReturn data;
    }

    public static class HackPauseReturn extends BaseModel {
        @Expose
        public int id;

        @Expose
        public String hack_id;

        @Expose
        public TimeZoneServer start_time;
    }

    /**
     * Unpause reply: end_time comes as a TimeZoneServer while start_time stays plain text.
     */
    public static class HackUnPauseReturn extends BaseModel {
        @Expose
        public int id;

        @Expose
        public String hack_id;

        @Expose
        public TimeZoneServer end_time;

        @Expose
        public String start_time;
    }

    // endregion
}
