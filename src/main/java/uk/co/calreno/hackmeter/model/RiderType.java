/*
 * Turns the rider_type string array resource into RiderType items, one per string in resource
 * order, each holding only a name.
 */
package uk.co.calreno.hackmeter.model;

import android.content.Context;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.R;

public class RiderType extends BaseModel {
	@Expose
	public List<RiderType> list;
	@Expose
	public String name;
	
	
	public	static List<RiderType> getRider (Context context)
	{
		String[] strs = context.getResources().getStringArray(R.array.rider_type);
		List<RiderType> list = new ArrayList<RiderType>();
		
		for(int i=0;i<strs.length;i++)
		{
			RiderType item = new RiderType();
			item.name = strs[i];
			list.add(item);
		}
		return	list;
	} 
	
	
	/**
	 * Fills this instance's list and returns this so the call can be chained; the items inside
	 * keep a null list.
	 */
	public	RiderType	init ( Context context)
	{
		this.list = getRider(context);
		return this;
	}
	
}
