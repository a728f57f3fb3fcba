/*
 * Keeps the same columns as LocationDb, inherited unchanged, in the gps_locations table instead.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.database.annotation.DatabaseTable;

@DatabaseTable(LocationGps.TABLE_NAME)
public class LocationGps extends LocationDb {
	public	static final	String	TABLE_NAME = "gps_locations";

}
