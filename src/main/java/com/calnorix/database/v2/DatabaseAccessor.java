/*
 * Builds a CREATE TABLE statement from the model's annotated public fields when constructed, then
 * runs queries and writes against that table through the shared DatabaseManager connection.
 * Filtering is stateful: where and limit store a selection, its arguments and a row limit in the
 * accessor. getData, fetchList and getRow read that state until resetFilter or another where
 * replaces it. The Recorder turns cursor rows into models and model fields into column values.
 * save chooses between insert and update by the model's isNewObject flag.
 */
package com.calnorix.database.v2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.templateproject.extensions.BaseModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the model class T in the table named by its @DatabaseTable, one column per
 * public @DatabaseField; the table is created on first use.
 *
 * A where text keeps its "?" placeholders, quoted ('?') or not, and the values are bound to
 * them as parameters: where("hack_id like '?'", id) runs "hack_id like ?" with id bound.
 */
public class DatabaseAccessor<T extends BaseModel> {

    /**
     * Converts between cursor rows, model fields and column values for the model class.
     */
    private final Recorder recorder;
    private final String tableName;
    /**
     * Maps column name to field in the order getFields returned them; this is also the column
     * order of the CREATE statement.
     */
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();
    /**
     * The field marked primaryKey, or the last one if several are marked; when it is null, updates
     * in save fail and return -1.
     */
    private Field primaryKey;

    private String selection;
    private String[] selectionArgs;
    /**
     * getSelect adds this limit only when it is above zero, so -1 and 0 both mean no limit.
     */
    private int limit = -1;

    public DatabaseAccessor(Class<T> clazz) {
        recorder = new Recorder(clazz);
        tableName = clazz.getAnnotation(DatabaseTable.class).value();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        for (Field field : clazz.getFields()) {
            DatabaseField column = field.getAnnotation(DatabaseField.class);
            // Unannotated fields, such as those inherited from BaseModel, and repeated column
            // names are skipped.
            if (column == null || columns.containsKey(column.name())) {
                continue;
            }
            // The separator goes before every column but the first, so no trailing comma is left.
            if (!columns.isEmpty()) {
                create.append(", ");
            }
            columns.put(column.name(), field);
            create.append(column.name()).append(' ').append(sqlType(column.dataType()));
            if (column.primaryKey()) {
                primaryKey = field;
                create.append(" PRIMARY KEY").append(column.autoIncrement() ? " AUTOINCREMENT" : "");
            }
        }
        // IF NOT EXISTS makes this do nothing for an existing table, which keeps the columns it
        // already has.
        getConnection().execSQL(create.append(')').toString());
    }

    private static String sqlType(DataType type) {
        switch (type) {
            case STRING:
            case TEXT:
                return "TEXT";
            case FLOAT:
            case DOUBLE:
                return "REAL";
            case BYTE_ARRAY:
                return "BLOB";
            default:
                return "INTEGER";
        }
    }

    /**
     * Each call counts as one more user of the shared connection in DatabaseManager;
     * closeConnection takes one away.
     */
    public SQLiteDatabase getConnection() {
        return DatabaseManager.getInstance().openDatabase();
    }

    public void closeConnection() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Turns every quoted '?' into a bare ?, so SQLite binds the value instead of matching a
     * literal question mark.
     */
    private static String placeholders(String expression) {
        return expression == null ? null : expression.replace("'?'", "?");
    }

    /**
     * Values become strings for binding and nulls stay null. No values give null, which rawQuery
     * and delete accept as having no arguments. Example: (5, true) gives {"5", "true"}.
     */
    private static String[] arguments(Object... values) {
        if (values == null || values.length == 0) {
            return null;
        }
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * The filter stays on this accessor for later reads; it replaces any earlier where but keeps
     * the limit.
     */
    public DatabaseAccessor<T> where(String expression, Object... values) {
        selection = placeholders(expression);
        selectionArgs = arguments(values);
        return this;
    }

    public DatabaseAccessor<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public DatabaseAccessor<T> resetFilter() {
        selection = null;
        selectionArgs = null;
        limit = -1;
        return this;
    }

    /**
     * Example: selection "id = ?" and limit 1 give SELECT * FROM t WHERE id = ? LIMIT 1, with the
     * arguments bound separately.
     */
    private String getSelect() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
        if (selection != null) {
            sql.append(" WHERE ").append(selection);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /**
     * The rows matching the current filter; an empty list when the query fails.
     */
    public List<T> getData() {
        List<T> data = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // If the query or the conversion throws, nothing is added and the cursor is still
            // closed below.
            cursor = getConnection().rawQuery(getSelect(), selectionArgs);
            data.addAll(recorder.getDataByCusor(cursor));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Gives the same result as getData, so failures still give an empty list rather than an
     * exception.
     */
    public List<T> fetchList() throws Exception {
        return getData();
    }

    /**
     * The first row matching the current filter, or null.
     */
    public T getRow() throws Exception {
        // The caller's limit is put back afterwards, so the filter is unchanged for the next read.
        int previous = limit;
        limit = 1;
        List<T> data = getData();
        limit = previous;
        return data.isEmpty() ? null : data.get(0);
    }

    private void write(T model, ContentValues values) throws Exception {
        for (Field field : columns.values()) {
            DatabaseField column = field.getAnnotation(DatabaseField.class);
            // A new object with key 0 leaves the key out so SQLite assigns it; getInt requires the
            // key field to be an int.
            if (column.primaryKey() && column.autoIncrement() && field.getInt(model) <= 0) {
                continue;
            }
            recorder.setFieldValue(column, field, model, values);
        }
    }

    /**
     * Inserts a new object (and writes the generated key back into it) or updates a stored one
     * by its primary key. Returns the new row id, or the number of rows changed; -1 on failure.
     */
    public int save(T model) {
        try {
            ContentValues values = new ContentValues();
            write(model, values);
            if (model.isNewObject) {
                // insertOrThrow raises on a failed insert, which lands in the catch and returns -1
                // with isNewObject still true.
                long id = getConnection().insertOrThrow(tableName, null, values);
                model.isNewObject = false;
                // Only an autoIncrement key is written back. The long row id is narrowed to int
                // here and in the return value.
                if (primaryKey != null && primaryKey.getAnnotation(DatabaseField.class).autoIncrement()) {
                    primaryKey.set(model, (int) id);
                }
                return (int) id;
            }
            // Updates match on the primary key's column, and 0 is returned when no row has that
            // key.
            String key = primaryKey.getAnnotation(DatabaseField.class).name();
            return getConnection().update(tableName, values, key + " = ?", arguments(primaryKey.get(model)));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Deletes the rows matching the expression, or every row when it is null.
     */
    public int delete(String expression, Object... values) {
        try {
            // Returns 0 both when nothing matched and when the delete threw.
            return getConnection().delete(tableName, placeholders(expression), arguments(values));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
