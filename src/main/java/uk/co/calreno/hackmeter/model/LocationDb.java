/*
 * Maps one stored location fix to a database table. Each annotated field becomes a column named by
 * its matching constant, so changing a constant renames that column. The id column is an
 * auto-incremented integer primary key. LocationGps and LocationNetWork extend this class and
 * change only the table name, so they share every column.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.templateproject.extensions.BaseModel;

@DatabaseTable(LocationDb.TABLE_NAME)
public class LocationDb extends BaseModel {
	public static final	String	TABLE_NAME = "locations";

	public static final	String	ID =	"id";
	public static final	String	TEXT =	"text";
	public static final	String	LATITUDE =	"latitude";
	public static final	String	LONGITUDE =	"longitude";
	public static final	String	ACCURACY =	"accuracy";
	public static final	String	SPEED =	"speed";
	public static final	String	ALTITUDE =	"altitude";
	public static final	String	BEARING =	"bearing";
	public static final	String	DAY =	"day";
	public static final	String	HOUR =	"hour";
	@DatabaseField(name = LocationDb.ALTITUDE,dataType = DataType.DOUBLE)
	public	double		altitude;
		
	@DatabaseField(name = LocationDb.BEARING,dataType = DataType.FLOAT)
	public	float	bearing;
	@DatabaseField(name = LocationDb.ACCURACY,dataType = DataType.FLOAT)
	public	float		accuracy;
	@DatabaseField(name = LocationDb.SPEED,dataType = DataType.FLOAT)
	public	float		speed;
	/**
	 * Auto-incremented by the database, so a new row need not set it.
	 */
	@DatabaseField(name = LocationDb.ID,primaryKey = true,autoIncrement = true,dataType = DataType.INTEGER)
	public	int id;

	

	@DatabaseField(name = LocationDb.TEXT,dataType = DataType.TEXT)
	public String text;

	public static final	String	MILLISECONDS =	"milliseconds";
	/**
	 * Stored in a LONG column, which holds a full millisecond value that an int column could not.
	 */
	@DatabaseField(name = LocationDb.MILLISECONDS,dataType = DataType.LONG)
	public long milliseconds;

	
	
	public static final	String	BEST =	"best";
	@DatabaseField(name = LocationDb.BEST,dataType = DataType.INTEGER)
	public int best;

	
	public static final	String	GPS_START =	"gpsstart";
	@DatabaseField(name = LocationDb.GPS_START,dataType = DataType.INTEGER)
	public int gpsStart;
	
	@DatabaseField(name = LocationDb.LATITUDE,dataType = DataType.DOUBLE)
	public double latitude;
	@DatabaseField(name = LocationDb.LONGITUDE,dataType = DataType.DOUBLE)
	public double longitude;
	
	@DatabaseField(name = DAY, dataType = DataType.INTEGER)
	public	int  day;
	@DatabaseField(name = HOUR,dataType = DataType.INTEGER)
	public	int	hour;


	

}
