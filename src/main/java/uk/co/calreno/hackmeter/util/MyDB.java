/*
 * Wraps SQLiteOpenHelper so callers can insert, query, update and delete by table name on the
 * database held open in the db field. The seven-argument constructor opens the file, which first
 * runs onCreate or onUpgrade when the file is new or its version differs, and then creates the
 * requested table if it is absent. The four-argument constructor only records its arguments and
 * opens nothing, so the data methods need the longer form. Queries come back as in-memory copies.
 */
package uk.co.calreno.hackmeter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.calreno.hackmeter.model.WoofWearDBConfig;

/**
 * Raw-SQL helper over one table of the app's database file (the one DatabaseManager opens with
 * WoofWearDBConfig); the GPS points (tbHack) and the sync queue (tbltransaction) live there too,
 * so each instance makes sure its own table exists.
 */
public class MyDB extends SQLiteOpenHelper {

    public static final String DB_NAME = new WoofWearDBConfig().getDatabaseName();

    private String dbName;
    private String DB_TABLE;
    private Context context;

    private SQLiteDatabase db;

    public MyDB(Context _context, String _dbName, String _dbTable, int _dbVersion) {
        super(_context, _dbName, null, _dbVersion);
        this.dbName = _dbName;
        this.DB_TABLE = _dbTable;
        this.context = _context;
    }

    public MyDB(Context context, String dbName, String table, int version, String createColumns, String[] fieldNames) {
        this(context, dbName, table, version, createColumns, fieldNames, false);
    }

    /**
     * readOnly opens the file for reading where it can.
     */
    public MyDB(Context context, String dbName, String table, int version, String createColumns, String[] fieldNames,
                boolean readOnly) {
        this(context, dbName, table, version);
        // Opening the database is what triggers onCreate or onUpgrade, so on a new file the
        // coordinate table exists before the caller's table is added.
        db = getWritableDatabase();
        // createColumns is spliced into the SQL as is and must be valid column definitions;
        // because of "if not exists", a table that already exists keeps its old columns even when
        // createColumns has changed.
        db.execSQL("create table if not exists " + table + " (" + createColumns + ")");
        if (readOnly) {
            db = getReadableDatabase();
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // insertOrThrow throws SQLException when the insert fails instead of returning -1; on
        // success it returns the new row id.
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    /**
     * The rows are copied out, so the cursor stays readable after close().
     */
    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy) {
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // The copy takes its column names from the real cursor, so getColumnIndex answers the same
        // on both.
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // Each cell is read by its stored SQLite type so the copy keeps longs, doubles and
                // byte arrays; a NULL cell falls to the default branch, where getString gives
                // null.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = cursor.getBlob(i);
                        break;
                    default:
                        row[i] = cursor.getString(i);
                }
            }
            copy.addRow(row);
        }
        // The database cursor is released here, while the MatrixCursor keeps the whole result in
        // memory.
        cursor.close();
        return copy;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause removes every row of the table.
        return db.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        return db.update(table, values, whereClause, whereArgs);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Always drops and recreates the coordinate table, whatever table name was passed to the
     * constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + CoordinateDatabase.TB_COORDINATE);
        db.execSQL("create table if not exists " + CoordinateDatabase.TB_COORDINATE + " (" + CoordinateDatabase.CREATE_QUERY_COORDINATE + ")");
    }

    /**
     * Any version change wipes all stored coordinates, because it simply reruns onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
