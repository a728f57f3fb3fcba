/*
 * Holds a server time reply: a date string, a numeric timezone_type and a timezone name.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class TimeZoneServer extends BaseModel{
	
	@Expose
	public String date;
	
	@Expose
	public int timezone_type;
	
	@Expose
	public String timezone;
}
