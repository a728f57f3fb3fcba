/*
 * Stores GPS fixes for hacks in the SQLite table tbHack, one row per fix holding position, time,
 * altitude, accuracy, bearing, speed, the owning hack's id and a soft-delete flag. Each method
 * opens its own MyDB with identical arguments, performs one insert, select, update or delete, and
 * closes it. The two readers take the hack id from Hack.getCurrentHack rather than a parameter and
 * map cursor rows into Hack.Coordinate through the column-index constants, so those constants,
 * FIELD_NAME and FIELD_TYPE must stay in the same order. Soft deletion hides a row only from
 * getAllCoordinateByExist, while deleteByHack removes rows outright.
 */
package uk.co.calreno.hackmeter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import uk.co.calreno.hackmeter.model.Hack;

@SuppressWarnings("static-access")
public class CoordinateDatabase {
    /**
     * Table holding every coordinate of every hack, told apart by the hack_id column.
     */
    public static final String TB_COORDINATE = "tbHack";

    // column indexes into FIELD_NAME / FIELD_TYPE
    public static final int COORDINATE_ID = 0;
    /**
     * Besides indexing the arrays, these serve as cursor column indexes in the readers, which
     * works because each select projects FIELD_NAME in this same order.
     */
    public static final int COORDINATE_LAT = 1;
    public static final int COORDINATE_LNG = 2;
    public static final int COORDINATE_TIME = 3;
    public static final int COORDINATE_HACK_ID = 4;
    public static final int COORDINATE_MILLISECONDS = 5;       // milliseconds
    public static final int COORDINATE_ALTITUDE = 6;
    public static final int COORDINATE_ACCURACY = 7;
    public static final int COORDINATE_BEARING = 8;
    public static final int COORDINATE_SPEED = 9;
    public static final int COORDINATE_IS_DELETED = 10;   //is delete


    /**
     * Column names in schema order; index 0 is the autoincrement key and is never supplied on
     * insert.
     */
    public static final String[] FIELD_NAME = new String[]{
            "id",      //    = 0
            "lat",     //    = 1
            "lng",     //    = 2
            "time",        //    = 3
            "hack_id",       //    = 4
            "milliseconds",       //    = 5
            "altitude",       //    = 6
            "accuracy",       //    = 7
            "bearing",       //    = 8
            "speed",       //    = 9
            "is_deleted"      //    = 10
    };

    public static final String[] FIELD_TYPE = new String[]{
            "INTEGER",     //    00 id
            "REAL",         //    01 lat
            "REAL",         //    02 lng
            "text",        //    03 time
            "text",        //    04 hack_id
            "REAL",        //    05 milliseconds
            "REAL",       //    06 altitude
            "REAL",       //    07 accuracy
            "REAL",       //    08 bearing
            "REAL",       //    09 speed
            "INTEGER"         //    10 delete
    };

    /**
     * Column definition list built from the two arrays, for example starting "id INTEGER PRIMARY
     * KEY autoincrement , lat REAL, lng REAL"; every method hands it to MyDB together with the
     * table name.
     */
    public static final String CREATE_QUERY_COORDINATE = FIELD_NAME[0] + " " + FIELD_TYPE[0] + " PRIMARY KEY autoincrement , "
            + FIELD_NAME[1] + " " + FIELD_TYPE[1] + ", "
            + FIELD_NAME[2] + " " + FIELD_TYPE[2] + ", "
            + FIELD_NAME[3] + " " + FIELD_TYPE[3] + ", "
            + FIELD_NAME[4] + " " + FIELD_TYPE[4] + ", "
            + FIELD_NAME[5] + " " + FIELD_TYPE[5] + ", "
            + FIELD_NAME[6] + " " + FIELD_TYPE[6] + ", "
            + FIELD_NAME[7] + " " + FIELD_TYPE[7] + ", "
            + FIELD_NAME[8] + " " + FIELD_TYPE[8] + ", "
            + FIELD_NAME[9] + " " + FIELD_TYPE[9] + ", "
            + FIELD_NAME[10] + " " + FIELD_TYPE[10];

    /**
     * Inserts one fix, letting SQLite assign id; returns true unless insert throws, in which case
     * the stack trace is printed and false is returned.
     */
    public static boolean insertDB(Context context, double lat, double lng, String time, String hack_id, long milliseconds,
                                   double altitude, float accuracy, float bearing, float speed, int is_deleted) {
        boolean status = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_NAME[1], lat);
        initialValues.put(FIELD_NAME[2], lng);
        initialValues.put(FIELD_NAME[3], time);
        initialValues.put(FIELD_NAME[4], hack_id);
        initialValues.put(FIELD_NAME[5], milliseconds);
        initialValues.put(FIELD_NAME[6], altitude);
        initialValues.put(FIELD_NAME[7], accuracy);
        initialValues.put(FIELD_NAME[8], bearing);
        initialValues.put(FIELD_NAME[9], speed);
        initialValues.put(FIELD_NAME[10], is_deleted);

        // Opened for this call only and closed right after the single insert, whether it succeeded
        // or not.
        MyDB mDB = new MyDB(context, MyDB.DB_NAME, TB_COORDINATE, 2, CREATE_QUERY_COORDINATE, FIELD_NAME);
        try {
            mDB.insert(TB_COORDINATE, null, initialValues);
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        mDB.close();

        return status;
    }



    /**
     * Returns every row of the current hack, soft-deleted ones included, in ascending id order; on
     * any failure it returns the rows collected so far, possibly none.
     */
    public static ArrayList<Hack.Coordinate> getAllCoordinateByHackID(Context context) {
        ArrayList<Hack.Coordinate> coorList = new ArrayList<Hack.Coordinate>();
        Cursor c = null;
        Hack currentHack = Hack.getCurrentHack();

        try {

            MyDB mDB = new MyDB(context, MyDB.DB_NAME, TB_COORDINATE, 2, CREATE_QUERY_COORDINATE, FIELD_NAME);
            try {
                // A null current hack makes this id read throw; the inner catch closes the
                // database and rethrows, and the outer catch turns that into an empty result.
                c = mDB.select(TB_COORDINATE, CoordinateDatabase.FIELD_NAME, FIELD_NAME[4] + "=" + currentHack.id, null, null, null, FIELD_NAME[0] + " asc");

            } catch (Exception e) {
                mDB.close();
                e.printStackTrace();
                throw e;
            }
            mDB.close();

            // With no matching rows the first get call throws, and the outer catch closes the
            // cursor and returns an empty list.
            c.moveToFirst();

            // A do/while is used because moveToFirst has already positioned the cursor; each pass
            // builds one Hack.Coordinate from the index constants.
            do {
                Hack.Coordinate coor = new Hack.Coordinate(c.getDouble(CoordinateDatabase.COORDINATE_LAT),
                        c.getDouble(CoordinateDatabase.COORDINATE_LNG),
                        c.getString(CoordinateDatabase.COORDINATE_TIME),
                        c.getString(CoordinateDatabase.COORDINATE_HACK_ID),
                        c.getInt(CoordinateDatabase.COORDINATE_ID),
                        c.getLong(CoordinateDatabase.COORDINATE_MILLISECONDS),
                        c.getDouble(CoordinateDatabase.COORDINATE_ALTITUDE),
                        c.getFloat(CoordinateDatabase.COORDINATE_ACCURACY),
                        c.getFloat(CoordinateDatabase.COORDINATE_BEARING),
                        c.getFloat(CoordinateDatabase.COORDINATE_SPEED),
                        c.getInt(CoordinateDatabase.COORDINATE_IS_DELETED)
                );
                coorList.add(coor);

            } while (c.moveToNext());

            c.close();

        } catch (Exception e) {
            if (c != null)
                c.close();
        }
        return coorList;
    }

    /**
     * Same mapping as getAllCoordinateByHackID but keeps only rows with is_deleted=0, opens MyDB
     * with an extra true argument, and returns an empty list without opening the database when
     * there is no current hack.
     */
    public static ArrayList<Hack.Coordinate> getAllCoordinateByExist(Context context) {
        ArrayList<Hack.Coordinate> coorList = new ArrayList<Hack.Coordinate>();
        Cursor c = null;
        Hack currentHack = Hack.getCurrentHack();
        try {
            if (currentHack != null) {
                MyDB mDB = new MyDB(context, MyDB.DB_NAME, TB_COORDINATE, 2, CREATE_QUERY_COORDINATE, FIELD_NAME, true);
                try {
                    c = mDB.select(TB_COORDINATE, CoordinateDatabase.FIELD_NAME, FIELD_NAME[10] + "=0 AND " + FIELD_NAME[4] + "=" + currentHack.id, null, null, null, FIELD_NAME[0] + " asc");

                } catch (Exception e) {
                    mDB.close();
                    e.printStackTrace();
                    throw e;
                }
                mDB.close();

                // No matching rows end the same way as in the method above, with an empty list.
                c.moveToFirst();
                do {
                    Hack.Coordinate coor = new Hack.Coordinate(c.getDouble(CoordinateDatabase.COORDINATE_LAT),
                            c.getDouble(CoordinateDatabase.COORDINATE_LNG),
                            c.getString(CoordinateDatabase.COORDINATE_TIME),
                            c.getString(CoordinateDatabase.COORDINATE_HACK_ID),
                            c.getInt(CoordinateDatabase.COORDINATE_ID),
                            c.getLong(CoordinateDatabase.COORDINATE_MILLISECONDS),
                            c.getDouble(CoordinateDatabase.COORDINATE_ALTITUDE),
                            c.getFloat(CoordinateDatabase.COORDINATE_ACCURACY),
                            c.getFloat(CoordinateDatabase.COORDINATE_BEARING),
                            c.getFloat(CoordinateDatabase.COORDINATE_SPEED),
                            c.getInt(CoordinateDatabase.COORDINATE_IS_DELETED));
                    coorList.add(coor);

                } while (c.moveToNext());

                c.close();
            }
        } catch (Exception e) {
            if (c != null)
                c.close();
        }
        return coorList;
    }


    /**
     * Soft-deletes one fix by setting is_deleted to 1. The id is compared as text, e.g. id 7 gives
     * "id='7'", which SQLite's type affinity matches against the integer key. Returns true if a
     * row changed, false if none matched or anything threw.
     */
    public static boolean updateStatusDB(Context context, int id) {
        boolean status = false;
        try {
            MyDB mDB = new MyDB(context, MyDB.DB_NAME, TB_COORDINATE, 2, CREATE_QUERY_COORDINATE, FIELD_NAME);
            ContentValues c = new ContentValues();
            c.put("is_deleted", 1);
            int numRow = mDB.update(TB_COORDINATE, c, FIELD_NAME[0] + "='" + id + "'", null);
            mDB.close();
            status = numRow != 0 ? true : false;

        } catch (Exception e) {
            status = false;
        }

        return status;
    }

    /**
     * Physically removes every row whose hack_id equals hack_Id, soft-deleted or not; unlike the
     * other methods it catches nothing, so a failure propagates to the caller.
     */
    public static void deleteByHack(Context context, String hack_Id) {
        MyDB mDB = new MyDB(context, MyDB.DB_NAME, TB_COORDINATE, 2, CREATE_QUERY_COORDINATE, FIELD_NAME);
        mDB.delete(TB_COORDINATE, FIELD_NAME[4] + "='" + hack_Id + "'", null);
        mDB.close();
    }
}
