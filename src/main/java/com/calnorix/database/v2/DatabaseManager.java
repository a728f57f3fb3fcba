/*
 * Holds a single process-wide manager, created by initializeInstance and fetched by getInstance,
 * around one SQLiteOpenHelper built from the DbConfig name and version. openDatabase and
 * closeDatabase are synchronized and work in pairs. Each open raises a counter and returns the
 * same writable handle, and the handle is closed only when the counter drops back to zero.
 */
package com.calnorix.database.v2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnorix.database.DbConfig;

/**
 * One shared connection to the application's database, counted by its users. Tables are made by
 * DatabaseAccessor from the model annotations when first used.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(Context context, DbConfig config) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, config.getDatabaseName(), null, config.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Replaces any existing instance, and must run before the first getInstance.
     */
    public static synchronized void initializeInstance(Context context, DbConfig config) {
        instance = new DatabaseManager(context, config);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager.initializeInstance was not called");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // A handle closed elsewhere is reopened and the count restarted, so old opens cannot keep
        // the new handle from closing.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
            openCount = 0;
        }
        openCount++;
        return database;
    }

    /**
     * Closes the connection once every user that opened it has closed it.
     */
    public synchronized void closeDatabase() {
        // Extra closes are ignored. Example: two opens then two closes move the count 2, 1, 0, and
        // only the second close shuts the handle.
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    public Context getContext() {
        return context;
    }
}
