package uk.co.calreno.hackmeter.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private String DB_NAME;
    private String DB_TABLE;
    private Context context;

    public DBHelper(Context _context, String _dbName, String _dbTable, int _dbVersion) {
        super(_context, _dbName, null, _dbVersion);
        this.DB_NAME = _dbName;
        this.DB_TABLE = _dbTable;
        this.context = _context;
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
