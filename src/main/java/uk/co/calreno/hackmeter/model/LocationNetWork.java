/*
 * Keeps the same columns as LocationDb, inherited unchanged, in the network_locations table
 * instead.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.database.annotation.DatabaseTable;

@DatabaseTable(LocationNetWork.TABLE_NAME)
public class LocationNetWork extends LocationDb {
	public	static final	String	TABLE_NAME = "network_locations";

}
