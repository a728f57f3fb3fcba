/*
 * Builds and runs SQLite queries for one model class named by a DatabaseTable annotation, and
 * copies rows to and from that class's public DatabaseField fields. Chained setters store the
 * query state (distinct, columns, alias, selection, grouping, having, order, limit), and getSelect
 * joins it into one SELECT string that fetchRow and getData run. When a Uri is set, getData,
 * delete, update and insert go through the ContentResolver instead of the shared database from
 * DatabaseManager. save turns a model into ContentValues by reflection and inserts it while
 * isNewObject is set, otherwise updates it by primary key. The stored state stays in place between
 * queries until resetFilter or another setter changes it, so a limit(1) set by fetchRow still
 * applies to the next query.
 */
package com.calnorix.database.v2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.templateproject.extensions.BaseModel;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.calreno.hackmeter.model.Hack;

public class Recorder implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Model class instantiated once per row in getDataByCusor, so it needs a public no-argument
     * constructor and must be a BaseModel.
     */
    private Class<?> clazz;
    protected String tableName;
    private String tableAlias;

    private boolean distinct = false;
    private String[] column;
    /**
     * Finished WHERE text with every placeholder already replaced by a literal, so it is run
     * without bind arguments.
     */
    protected String selection;
    private String groupBy;
    private String having;
    private String orderBy;
    /**
     * Any value of zero or below leaves out the LIMIT clause.
     */
    private int limit = -1;
    /**
     * When non-null, reads and writes go to this content provider instead of the SQLite table.
     */
    private Uri uri = null;

    public Recorder(Class aClass)
    {
        clazz = aClass;
        // The class must carry DatabaseTable, otherwise getAnnotation returns null and the next
        // line throws NullPointerException.
        DatabaseTable databaseTable = (DatabaseTable) aClass.getAnnotation(DatabaseTable.class);
        tableName = databaseTable.value();
    }

    public void closeConnection()
    {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Replaces each '?' from left to right with the matching entry of wheres, written as an SQL
     * literal, and expands an array or List into a comma-separated list for IN. For example "id IN
     * (?) AND name = ?" with {[1,2], "O'Neil"} becomes "id IN (1,2) AND name = 'O''Neil'". Returns
     * null for blank text and the text unchanged when wheres is null or empty.
     */
    public String convertSelection(String selection, Object[] wheres)
    {
        if (selection == null || selection.trim().length() == 0)
        {
            return null;
        }
        if (wheres != null && wheres.length > 0)
        {
            int i = -1;
            // Every question mark is matched, including one inside a quoted string, since the
            // pattern does not look at quotes.
            Pattern p = Pattern.compile("\\?");
            Matcher m = p.matcher(selection);
            StringBuffer result = new StringBuffer();
            while (m.find())
            {
                // Starts at -1 so the pre-increment reads index 0 first; wheres needs at least as
                // many entries as there are '?' marks, or this throws
                // ArrayIndexOutOfBoundsException.
                Object value = wheres[++i];
                String literal;
                if (value instanceof Object[] || value instanceof List)
                {
                    StringBuilder inValue = new StringBuilder();
                    if (value instanceof Object[])
                    {
                        for (int j = 0; j < ((Object[]) value).length; j++)
                        {
                            inValue.append(toSqlLiteral(((Object[]) value)[j])).append(",");
                        }
                    }
				
					if(value instanceof List)
					{
						for(int j = 0; j < ((List) value).size(); j++)
						{
							inValue.append(toSqlLiteral(((List) value).get(j))).append(",");
						}
					}

                    // Removes the comma after the last element; an empty array or list leaves an
                    // empty string, so "IN (?)" becomes "IN ()".
                    if (inValue.toString().endsWith(","))
                    {
                        inValue.deleteCharAt(inValue.toString().length() - 1);
                    }
                    literal = inValue.toString();
                }
                else
                {
                    literal = toSqlLiteral(value);
                }
                // quoteReplacement is needed because appendReplacement would read a '$' or '\' in
                // the value as a group reference.
                m.appendReplacement(result, Matcher.quoteReplacement(literal));
            }
            m.appendTail(result);
            selection = result.toString();
        }
        return selection;
    }

    /**
     * Numbers go in unquoted and null as NULL; anything else goes through String.valueOf and is
     * quoted with inner quotes doubled, so Boolean true becomes 'true' and a Date becomes its
     * toString text.
     */
    private static String toSqlLiteral(Object value)
    {
        if (value == null)
        {
            return "NULL";
        }
        if (value instanceof Number)
        {
            return String.valueOf(value);
        }
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * On the SQLite path the parameters are written into the WHERE text and no bind arguments are
     * passed; on the Uri path the expression and parameters go to the provider unchanged. Any
     * exception is printed and 0 returned.
     */
    public int delete(String expression, String[] parameters)
    {
        int value = 0;
        try
        {
            if (this.uri == null)
            {
                String text = convertSelection(expression, parameters);
                value = getConnection().delete(this.tableName, text, null);
            }
            else
            {
                value = this.getContext().getContentResolver().delete(uri, expression, parameters);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    public Recorder distinct(boolean distinct)
    {
        this.distinct = distinct;
        return this;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor fetchCursor(String query) throws Exception
    {
        return getConnection().rawQuery(query, null);
    }

    public List fetchList() throws Exception
    {
        return getData();
    }

    /**
     * Runs getSelect directly, so a Uri setting is not used here, and the limit(1) stays on this
     * recorder afterwards. Returns null when no row matches.
     */
    public BaseModel fetchRow() throws Exception
    {
        limit(1);
        BaseModel model = null;
        Cursor cursor = fetchCursor(getSelect());
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // getDataByCusor starts reading with moveToNext, so rewind before the first row
                cursor.moveToPosition(-1);
                List data = getDataByCusor(cursor);
                if (data != null && data.size() > 0)
                {
                    model = (BaseModel) data.get(0);
                }
            }
            cursor.close();
        }
        return model;
    }

    public SQLiteDatabase getConnection()
    {
        return DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Gets Context
     *
     * @return {@link Context}
     */
    public Context getContext()
    {
        return DatabaseManager.getInstance().getContext();
    }

    /**
     * Returns an empty list when the query fails. On the Uri path only the selection reaches the
     * provider; columns, order and limit are not sent.
     */
    public List getData()
    {
        List data = new ArrayList();
        try
        {
            Cursor cursor = null;
            if (this.uri == null)
                cursor = getConnection().rawQuery(getSelect(), (String[]) null);
            else
                cursor = getContext().getContentResolver().query(uri,null,selection,null,null);

            data = getDataByCusor(cursor);
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads forward from the cursor's current position, creating a new model per row and setting
     * only annotated public fields (inherited ones included) whose column is in the result; other
     * fields keep their constructor values. If an exception is thrown, the rows mapped before it
     * are still returned.
     */
    public List getDataByCusor(Cursor cursor) throws Exception
    {
        List data = new ArrayList();
        if (cursor != null)
        {
            try
            {
                while(cursor.moveToNext())
                {
                    BaseModel baseModel = (BaseModel) clazz.newInstance();
                    Class c = Class.forName(baseModel.getClass().getName());
                    final Field[] fields = c.getFields();
                    for (Field field : fields)
                    {
                        DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
                        // getColumnIndex returns -1 when the result has no such column, so that
                        // field is skipped.
                        if (databaseField != null && cursor.getColumnIndex(databaseField.name()) != -1)
                        {
                            int index = cursor.getColumnIndex(databaseField.name());
                            field.setAccessible(true);
                            switch (databaseField.dataType())
                            {
                                case BYTE_ARRAY:
                                    byte[] bytes = cursor.getBlob(index);
                                    field.set(baseModel, bytes);
                                    break;
                                case INT:
                                case INTEGER:
                                    field.setInt(baseModel, cursor.getInt(index));
                                    break;
                                case FLOAT:
                                    field.setFloat(baseModel, cursor.getFloat(index));
                                    break;
                                case DOUBLE:
                                    // Uses set with a boxed Double, so the field may be declared
                                    // double or Double.
                                    field.set(baseModel, cursor.getDouble(index));
                                    break;
                                case LONG:
                                    field.setLong(baseModel, cursor.getLong(index));
                                    break;
                                case STRING:
                                case TEXT:
                                    field.set(baseModel, cursor.getString(index));
                                    break;
                                case BOOLEAN:
                                    // Only a stored 1 reads as true; 0, 2 or any other value reads
                                    // as false.
                                    field.setBoolean(baseModel, cursor.getInt(index) == 1 ? true : false);
                                    break;
                                case DATE:
                                    long longValue = cursor.getLong(index);
                                    // Zero or below leaves the field untouched, which matches
                                    // setFieldValue storing 0 for a null Date, so a null
                                    // round-trips as null.
                                    if (longValue > 0)
                                        field.set(baseModel, new Date(longValue));

                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                    // Marks the row as stored, so a later save updates it instead of inserting it
                    // again.
                    baseModel.isNewObject = false;
                    data.add(baseModel);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


        return data;
    }

    /**
     * Sets limit(1) on this recorder like fetchRow, but runs through getData, so with a Uri set
     * the provider returns every matching row and the first is taken.
     */
    public Hack getRow() throws Exception
    {
        limit(1);

        Hack hack = null;
        List data = getData();
        if (data != null && data.size() > 0)
        {
            hack = (Hack) data.get(0);
        }
        return hack;
    }

    /**
     * For example alias "h", selection "id = 3", orderBy "name" and limit 1 on table t give
     * "SELECT h.* FROM t as h WHERE id = 3 ORDER BY name LIMIT 1".
     */
    public String getSelect()
    {
        StringBuilder s = new StringBuilder();
        s.append("SELECT ");

        if (this.distinct)
        {
            s.append("DISTINCT ");
        }

        if (this.column != null && this.column.length > 0)
        {
            for (int i = 0; i < this.column.length; i++)
            {
                s.append(this.column[i]);
                if (i != this.column.length - 1)
                    s.append(",");
            }
        }
        else
        {
            s.append((this.tableAlias != null) ? (this.tableAlias + ".*") : '*' );
        }
        s.append(" FROM ").append(this.tableName);

        if (this.tableAlias != null)
            s.append(" as ").append(this.tableAlias);

        if (this.selection != null)
            s.append(" WHERE ").append(this.selection);

        if (this.groupBy != null)
            s.append(" GROUP BY ").append(this.groupBy);

        if (this.having != null)
            s.append(" HAVING ").append(this.having);

        if (this.orderBy != null)
            s.append(" ORDER BY ").append(this.orderBy);

        if (this.limit > 0)
            s.append(" LIMIT ").append(this.limit);

        return s.toString();
    }

    public Recorder groupBy(String groupBy)
    {
        this.groupBy = groupBy;
        return this;
    }

    public void having(String having)
    {
        this.having = having;
    }

    /**
     * On SQLite the new row id is cast to int; with CONFLICT_IGNORE a conflicting row is not
     * inserted and the call returns -1. On the Uri path the id comes from the last path segment of
     * the returned Uri, so one ending in /42 gives 42. Only NumberFormatException is caught here;
     * other exceptions reach the caller.
     */
    public int insert(String tableName, ContentValues values)
    {
        int id = 0;
        try
        {
            if(this.uri == null)
            {
                SQLiteDatabase db = getConnection();
                id = (int) db.insertWithOnConflict(this.tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            else
            {
               Uri result = save(values);
               if(result != null)
                   id = Integer.parseInt(result.getLastPathSegment().replace("/","").trim());
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return id;
    }

    public Recorder limit(int limit)
    {
        this.limit = limit;
        return this;
    }

    public Recorder orderBy(String orderBy)
    {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Also clears the Uri, so later calls go back to the SQLite table.
     */
    public Recorder resetFilter()
    {
        this.distinct = false;
        this.column = null;
        this.groupBy = null;
        this.having = null;
        this.limit = -1;
        this.orderBy = null;
        this.selection = null;
        this.tableAlias = null;
        this.uri = null;
        return this;
    }

    /**
     * Copies each annotated field into ContentValues, then inserts when the model is new or
     * updates the row whose key matches the int primary key field. Returns the insert id or the
     * updated row count, and 0 when nothing was written or an exception was caught.
     */
    public int save(BaseModel model) throws Exception
    {
        try
        {
            Class c = Class.forName(clazz.getName());
            final Field[] fields = c.getFields();

            ContentValues contentValues = new ContentValues();

            DatabaseField databaseField;
            // Read before the loop, because the insert below clears isNewObject.
            boolean newItem = model.isNewObject;
            String primaryColumn = null;
            Field primaryField = null;
            int primaryValue = 0;
            for (int i = 0; i < fields.length; i++)
            {
                databaseField = fields[i].getAnnotation(DatabaseField.class);
                if (databaseField == null)
                    continue;

                if(databaseField.primaryKey())
                {
                    primaryColumn  = databaseField.name();
                    primaryField = fields[i];
                    primaryValue  = fields[i].getInt(model);
                    // An auto-increment key of zero or below is left out so SQLite assigns it; a
                    // positive key, or any non-auto-increment key, is sent with the row.
                    if(model.isNewObject && (!databaseField.autoIncrement()  || primaryValue > 0))
                    {
                        setFieldValue(databaseField, fields[i], model, contentValues);
                    }
                }
                else
                {
                    setFieldValue(databaseField, fields[i], model, contentValues);
                }
            }
            // A class with no annotated fields writes nothing and returns 0.
            if(contentValues.size() > 0)
            {
                if(newItem)
                {
                    int id = insert(null,contentValues);
                    model.isNewObject = false;
                    // A key SQLite assigned is written back, so a later save updates this row.
                    if (primaryField != null && primaryValue <= 0 && id > 0)
                        primaryField.setInt(model, id);
                    return id;
                }
                else
                {
                    // With key column "id" and value 7 the clause is "id  = 7", inlined, with no
                    // bind arguments.
                    return update(contentValues, primaryColumn + "  = " + primaryValue, (String[]) null);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0 ;
    }

	/**
	 * Adds up each save result, which is a row id for an insert and a row count for an update. A
	 * non-BaseModel element throws ClassCastException, which is caught and stops the loop, and
	 * models saved before it stay saved.
	 */
	public int save(List data) throws Exception
	{
		int total = 0;
		try	{
			for (int i = 0; i < data.size(); i++)	{
				BaseModel model = (BaseModel)data.get(i);
				total += save(model);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return total;
	}

    /**
     * Needs a Uri set by setUri; the provider's returned Uri is handed back as is.
     */
    public Uri save(ContentValues contentValues)
    {
        ContentResolver cr = getContext().getContentResolver();
        return cr.insert(this.uri, contentValues);
    }

    public Recorder selectColumn(String[] columns)
    {
        column = columns;
        return this;
    }

    /**
     * Puts the field value under its column name, the reverse of the mapping in getDataByCusor: a
     * null Date is stored as 0 and a boolean as 1 or 0. Data types without a case are not added.
     */
    protected void setFieldValue(DatabaseField databaseField, Field field, BaseModel baseModel, ContentValues contentValues) throws Exception
    {
        switch (databaseField.dataType())
        {
            case BYTE_ARRAY:
                byte[] bytes = (byte[]) field.get(baseModel);
                contentValues.put(databaseField.name(), bytes);

                break;
            case INT:
            case INTEGER:
                contentValues.put(databaseField.name(), field.getInt(baseModel));
                break;
            case FLOAT:
                contentValues.put(databaseField.name(), field.getFloat(baseModel));
                break;
            case DOUBLE:
                contentValues.put(databaseField.name(), field.getDouble(baseModel));
                break;
            case LONG:
                contentValues.put(databaseField.name(), field.getLong(baseModel));
                break;

            case STRING:
            case TEXT:
                contentValues.put(databaseField.name(), (String) field.get(baseModel));
                break;
            case DATE:
                if (field.get(baseModel) != null)
                    contentValues.put(databaseField.name(), ((Date) field.get(baseModel)).getTime());
                else
                    contentValues.put(databaseField.name(), 0 );
                break;
            case BOOLEAN:
                contentValues.put(databaseField.name(), field.getBoolean(baseModel) == true ? 1 : 0);
                break;

            default:
                break;

        }
    }

    public Recorder setTableAlias(String tableAlias)
    {
        this.tableAlias = tableAlias;
        return this;
    }

    public Recorder setUri(Uri uri)
    {
        this.uri = uri;
        return this;
    }

    /**
     * Unlike delete, the where arguments are passed through as bind values on both paths.
     */
    public int update(ContentValues values, String whereClause, String... whereArgs)
    {
        int rows = 0;
        try
        {
            if(this.uri == null){
				rows = getConnection().update(this.tableName, values, whereClause, whereArgs);
			}
            else {
				rows = getContext().getContentResolver().update(uri, values, whereClause, whereArgs);
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * "'?'" is turned into "?" first so the value is not quoted twice, e.g. "name = '?'" with
     * "Ann" gives "name = 'Ann'". Since parameters are Strings, every value is quoted, so "id = ?"
     * with "5" gives "id = '5'". A null expression throws NullPointerException.
     */
    public Recorder where(String expression, String... parameters)
    {
        this.selection = convertSelection(expression.replace("'?'", "?"), parameters);
        return this;
    }
}
