/*
 * Stores queued hack events as rows of the SQLite table tbltransaction. Each row holds a hack id,
 * a JSON payload, a numeric type code, a timestamp and a queue id. The two synchronized add
 * methods build a Transaction, serialize its payload and hand it to insertDB. The query methods
 * read rows back into Transaction objects, count distinct hacks that have rows, or delete rows by
 * id, by hack or all at once. Each database method opens its own MyDB with this table name,
 * version 2, CREATE_QUERY and FIELD_NAME, and closes it before returning a result, so no
 * connection is held between calls.
 */
package uk.co.calreno.hackmeter.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.MyDB;
import uk.co.calreno.hackmeter.util.TimerUtil;

public class Transaction {
    /**
     * Column positions: ID through QUEUE_ID index FIELD_NAME and FIELD_TYPE, and also the cursor
     * columns of the selects that pass FIELD_NAME as their projection.
     */
    public static final int ID = 0;

    public static final int HACK_ID = 1;

    public static final int JSON = 2;

    public static final int TYPE = 3;

    public static final int TIMESTAMP = 4;

    public static final int QUEUE_ID = 5;

    public static final String TABLE_NAME = "tbltransaction";

    /**
     * Column names in table order; insertDB, the selects and the deletes all address columns
     * through this array, so its order must stay in step with the index constants and FIELD_TYPE.
     */
    public static final String[] FIELD_NAME = new String[]{"id", "hack_id", "json", "type", "timestamp", "queue_id"};

    public static final String[] FIELD_TYPE = new String[]{"INTEGER", "text", "text", "INTEGER", "REAL", "text"};
    /**
     * Column definitions only, with no table name or parentheses, handed to MyDB beside the table
     * name; it expands to id INTEGER PRIMARY KEY autoincrement , hack_id text, json text, type
     * INTEGER, timestamp REAL, queue_id text. The autoincrement id is why insertDB never writes
     * column 0.
     */
    public static final String CREATE_QUERY = FIELD_NAME[0] + " " + FIELD_TYPE[0] + " PRIMARY KEY autoincrement , " + FIELD_NAME[1] + " " + FIELD_TYPE[1] + ", "
            + FIELD_NAME[2] + " " + FIELD_TYPE[2] + ", " + FIELD_NAME[3] + " " + FIELD_TYPE[3]
            + ", " + FIELD_NAME[4] + " " + FIELD_TYPE[4]
            + ", " + FIELD_NAME[5] + " " + FIELD_TYPE[5];
    public int id;
    public String hack_id;
    public String json;
    public String queue_id;
    /**
     * Type code of the row: addHackEventToTransaction writes 1 to 5, 7 and 8, and
     * addBatchToTranscation writes 6.
     */
    public int type;
    /**
     * Kept in the REAL timestamp column and read back with getLong.
     */
    public long timestamp;

    /**
     * Used by the add methods, which then fill the public fields one by one.
     */
    Transaction() {
    }

    public Transaction(int id, String hackId, String json, int type, long timestamp, String queue_id) {
        super();
        this.id = id;
        hack_id = hackId;
        this.json = json;
        this.type = type;
        this.timestamp = timestamp;
        this.queue_id = queue_id;
    }

    /**
     * Writes every column except id, which SQLite assigns through autoincrement, so hackInfo.id is
     * ignored. Returns false only when insert throws, and closes the database on both paths. An
     * exception from the MyDB constructor is not caught here and reaches the caller.
     */
    public static boolean insertDB(Context c, Transaction hackInfo) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_NAME[1], hackInfo.hack_id);
        initialValues.put(FIELD_NAME[2], hackInfo.json);
        initialValues.put(FIELD_NAME[3], hackInfo.type);
        initialValues.put(FIELD_NAME[4], hackInfo.timestamp);
        initialValues.put(FIELD_NAME[5], hackInfo.queue_id);
        MyDB mDB = new MyDB(c, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME);

        try {
            mDB.insert(TABLE_NAME, null, initialValues);
        } catch (Exception e) {

            e.printStackTrace();
            mDB.close();
            return false;
        }
        mDB.close();
        return true;
    }

    /**
     * Serializes the whole batch, with a freshly taken queue id, into one row of type 6 keyed by
     * the hack_id of the first coordinate. The list must hold at least one coordinate, since
     * get(0) on an empty list throws before the try. Returns 1 when stored, 0 when insertDB
     * reports failure and -1 when it throws. Being static synchronized, it locks
     * Transaction.class, so it never runs at the same time as addHackEventToTransaction.
     */
    public static synchronized int addBatchToTranscation(Context c, List<Hack.Coordinate> batchCoordinates) {
        // The Hack only carries the queue id, which is used both inside the JSON wrapper and in
        // the queue_id column.
        Hack hack = new Hack();
        hack.queue_id = App.getQueueId();
        CoordinateWrapper wrapper = new CoordinateWrapper(hack.queue_id, batchCoordinates);
        Transaction tran = new Transaction();
        tran.hack_id = batchCoordinates.get(0).hack_id;
        tran.type = 6;
        // Only fields marked @Expose on the wrapper and the objects it holds go into the JSON.
        tran.json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(wrapper);
        tran.timestamp = TimerUtil.timeStamp();
        tran.queue_id = String.valueOf(hack.queue_id);


        try {
            return insertDB(c, tran) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Turns one hack event into a JSON payload chosen by EventType and stores it as a row of that
     * type. timestamp is in seconds: each Date is built from timestamp * 1000 milliseconds, so 60
     * becomes 60000 ms, while the raw seconds value goes into the timestamp column. Returns 1 when
     * stored, 0 when insertDB reports failure, and -1 for an unhandled type or when insertDB
     * throws.
     */
    public static synchronized int addHackEventToTransaction(Context c, Hack hack, int EventType, long timestamp) {

        String content = "";
        // Stays -1 for types 5, 7 and 8, which take no queue id, so their rows store the string
        // "-1".
        long Q_id = -1;
        SharedPreferences mAppSharedPreferences = AppPreferences.getSingleInstance(App.getInstance()).getAppPrefs();
        // A non-empty stored active hack id replaces hack.hack_id as the row's key, so the event
        // is filed under the active hack even when the passed Hack has another id.
        String temp = mAppSharedPreferences.getString(Const.ACTIVE_HACK, "");
        // fall back to the given hack when no active hack is stored
        String hack_id = "".equals(temp) ? hack.hack_id : temp;
        switch (EventType) {

            // Case 1 changes the passed Hack: it sets its id to the current user's id and gives it
            // a new queue id and start_time, then serializes the whole hack.
            case 1:

                hack.id = String.valueOf(User.getUser().id);
                Q_id = App.getQueueId();
                hack.queue_id = Q_id;
                hack.start_time = DateTimeUtil.dateToString(new Date(timestamp * 1000), "yyyy-MM-dd HH:mm:ss");
                content = hack.toJsonObject(null);

                break;
            // Cases 2 and 3 fill only time on a new Hack_Event, while case 4 fills only end_time;
            // each passes the name of the field it leaves empty to GsonFactory.build.
            case 2:

                Hack_Event pause = new Hack_Event();
                pause.time = DateTimeUtil.dateToString(new Date(timestamp * 1000), "yyyy-MM-dd HH:mm:ss");
                Q_id = App.getQueueId();
                pause.queue_id = Q_id;
                content = pause.toJsonObject(GsonFactory.build(true, "end_time"));

                break;
            case 3:

                Hack_Event unPause = new Hack_Event();
                unPause.time = DateTimeUtil.dateToString(new Date(timestamp * 1000), "yyyy-MM-dd HH:mm:ss");
                Q_id = App.getQueueId();
                unPause.queue_id = Q_id;
                content = unPause.toJsonObject(GsonFactory.build(true, "end_time"));
                break;
            case 4:

                Hack_Event endHack = new Hack_Event();
                endHack.end_time = DateTimeUtil.dateToString(new Date(timestamp * 1000), "yyyy-MM-dd HH:mm:ss");
                Q_id = App.getQueueId();
                endHack.queue_id = Q_id;

                content = endHack.toJsonObject(GsonFactory.build(true, "time"));
                break;
            // Case 5 stores an empty JSON string.
            case 5:

                break;
            // Case 7 serializes the hack as it is, with no new queue id.
            case 7:

                content = hack.toJsonObject(null);

                break;
            case 8:

                // A JSON object holding only horse_id, built by string concatenation rather than
                // Gson.
                content = "{\"horse_id\":\"" + hack.horse_id + "\"}";
                Log.d("content=========HORSE=============:", content);

                break;

            // Unknown types, including 6 from batches, return -1 before anything is written.
            default:

                return -1;


        }
        Transaction tran = new Transaction();
        tran.hack_id = hack_id;
        tran.type = EventType;
        tran.json = content;
        tran.timestamp = timestamp;
        tran.queue_id = String.valueOf(Q_id);

        try {
            return insertDB(c, tran) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }


    }

    /**
     * Returns the first row for the hack under the order type asc, id asc. That is the row with
     * the lowest type code, and among equal types the one inserted first, so a type 1 row comes
     * before a type 2 row. Returns null when no row matches or any step throws, closing the cursor
     * and database first.
     */
    public static Transaction getTransactionbyHackID(Context context, String hack_Id) {
        MyDB mDB = null;
        Cursor c = null;//the cursor that contain the data

        try {
            mDB = new MyDB(context, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME, true);
        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                mDB.close();
            }
            ex.printStackTrace();
            return null;
        }

        try {
            String selcetion = FIELD_NAME[HACK_ID] + "=?";
            // hack_Id is bound as a parameter, not spliced into the SQL.
            c = mDB.select(TABLE_NAME, FIELD_NAME, selcetion, new String[]{hack_Id}, null, null, FIELD_NAME[TYPE] + " asc ," + FIELD_NAME[0] + " asc");
        } catch (Exception ex) {
            try {
                mDB.close();
                ex.printStackTrace();
                mDB = null;
                ex.printStackTrace();
                if (c != null) {
                    c.close();
                }
                return null;
            } catch (Exception ex2) {
                if (c != null) {
                    c.close();
                }
                if (mDB != null) {
                    mDB.close();
                }
                ex2.printStackTrace();
                return null;
            }
        }
        try {
            if (c.getCount() == 0) {
                c.close();
                mDB.close();
                return null;
            }
            c.moveToFirst();
            // Column indexes follow FIELD_NAME, which was passed as the projection.
            Transaction t = new Transaction(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4), c.getString(5));

            c.close();
            mDB.close();
            return t;
        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                mDB.close();
            }
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reads the first row of the whole table under type asc, id asc, so the lowest type code wins
     * and the earliest id breaks ties. Returns null when the table is empty or any step throws.
     */
    public static Transaction getLatestTransaction(Context context) {

        MyDB mDB = null;
        Cursor c = null;//the cursor that contain the data

        try {
            mDB = new MyDB(context, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME, true);
        } catch (Exception ex) {

            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                mDB.close();
            }
            ex.printStackTrace();
            return null;
        }

        try {
            c = mDB.select(TABLE_NAME, FIELD_NAME, null, null, null, null, FIELD_NAME[TYPE] + " asc ," + FIELD_NAME[0] + " asc");
        } catch (Exception ex) {
            try {
                mDB.close();
                ex.printStackTrace();
                mDB = null;
                if (c != null) {
                    c.close();
                }
                return null;
            } catch (Exception ex2) {
                if (c != null) {
                    c.close();
                }
                if (mDB != null) {
                    mDB.close();
                }
                ex2.printStackTrace();
                return null;
            }
        }
        try {
            if (c.getCount() == 0) {
                c.close();
                mDB.close();
                return null;
            }
            c.moveToFirst();
            Transaction t = new Transaction(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4), c.getString(5));

            c.close();
            mDB.close();
            return t;
        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                mDB.close();
            }
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Deletes the row with this primary key and returns the number of rows removed, or -1 if
     * delete throws. The int id is concatenated into the clause, and as an int it needs no
     * quoting.
     */
    public static int deleteTransactionByTransactionId(Context context, int transaction_Id) {
        MyDB mDB = new MyDB(context, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME);
        try {
            int deleteAmount = mDB.delete(TABLE_NAME, FIELD_NAME[0] + "=" + transaction_Id, null);

            mDB.close();

            return deleteAmount;
        } catch (Exception ex) {
            mDB.close();
            ex.printStackTrace();
            return -1;
        }

    }

    /**
     * True only when at least one row for this hack has type 1, the code addHackEventToTransaction
     * writes in case 1; false when none exists or any step throws.
     */
    public static boolean isStartHackPresent(Context c, String hack_Id) {
        MyDB mDB = null;
        Cursor cursor = null;
        try {

            mDB = new MyDB(c, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME, true);
        } catch (Exception ex) {

            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                mDB.close();
            }
            ex.printStackTrace();
            return false;
        }

        try {

            String selcetion = FIELD_NAME[HACK_ID] + "=? and " + FIELD_NAME[TYPE] + "=1";
            cursor = mDB.select(TABLE_NAME, FIELD_NAME, selcetion, new String[]{hack_Id}, null, null, null);
        } catch (Exception ex) {
            try {
                mDB.close();
                ex.printStackTrace();
                mDB = null;
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            } catch (Exception ex2) {
                if (cursor != null) {
                    cursor.close();
                }
                if (mDB != null) {
                    mDB.close();
                }
                ex2.printStackTrace();
                return false;
            }
        }
        try {

            if (cursor.getCount() > 0) {
                cursor.close();
                mDB.close();
                return true;
            }
            cursor.close();
            mDB.close();
            return false;
        } catch (Exception ex) {

            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                mDB.close();
            }

            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Removes every row for one hack id, which is passed as a bound parameter; returns the count
     * removed or -1 on an exception.
     */
    public static int deleteTransactionByHack(Context context, String id) {

        MyDB mDB = new MyDB(context, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME);


        try {

            int deleteAmount = mDB.delete(TABLE_NAME, FIELD_NAME[1] + "=?", new String[]{id});

            mDB.close();
            return deleteAmount;
        } catch (Exception ex) {
            mDB.close();
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Groups on hack_id, so it counts distinct hack ids rather than rows: rows with hack ids A, A
     * and B give 2. Returns -1 if the select throws.
     */
    public static int getPendingHacks(Context context) {
        int count;
        MyDB mDB = new MyDB(context, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME, true);
        try {
            Cursor cursor = mDB.select(TABLE_NAME, new String[]{FIELD_NAME[1]}, null, null, FIELD_NAME[1], null, null);
            count = cursor.getCount();
            cursor.close();
            mDB.close();
        } catch (Exception ex) {
            mDB.close();
            ex.printStackTrace();
            return -1;
        }
        return count;

    }

    /**
     * The null where clause deletes every row; returns how many were removed, or -1 if delete
     * throws.
     */
    public static int clearTransactions(Context context) {
        int count;
        MyDB mDB = new MyDB(context, MyDB.DB_NAME, TABLE_NAME, 2, CREATE_QUERY, FIELD_NAME, true);
        try {
            count = mDB.delete(TABLE_NAME, null, null);
            mDB.close();
        } catch (Exception ex) {
            mDB.close();
            ex.printStackTrace();
            return -1;
        }
        return count;

    }

    /**
     * Payload for event types 2, 3 and 4; each of them sets only one of time and end_time, plus
     * the queue id.
     */
    public static class Hack_Event extends BaseModel {
        @Expose
        public String time;
        @Expose
        public String end_time;
        @Expose
        public long queue_id;
    }

}
