/*
 * Supplies the fixed list of navigation menu entries, each pairing a label with a drawable
 * resource id.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.R;

public class MenuItem extends BaseModel {

	public	String name;

	public	int resId;

	/**
	 * Values 0 to 4 match the positions at which build adds the entries, from Home through to the
	 * about entry.
	 */
	public static class id
	{
		public static final int dashboard = 0;
		public static final int profile = 1;
		public static final int horse = 2;
		public static final int explore = 3;
		public static final int about = 4;
	}

	/**
	 * Returns a new list of five items on every call, so a caller may change it without affecting
	 * later calls.
	 */
	public	static	List<MenuItem> build()
	{
		List<MenuItem> list = new ArrayList<MenuItem>();
		

		MenuItem item = new MenuItem();
		item.name = "Home";
		item.resId = R.drawable.home_play_icon;
		list.add(item);

		item = new MenuItem();
		item.name = "My Profile";
		item.resId = R.drawable.home_profile_icon;
		list.add(item);
		
		item = new MenuItem();
		item.name = "My Horses";
		item.resId = R.drawable.home_horse_icon;
		list.add(item);
		
		item = new MenuItem();
		item.name = "Explore";
		item.resId = R.drawable.home_explore_icon;
		list.add(item);
		
		item = new MenuItem();
		item.name = "About Brightmane";
		item.resId = R.drawable.home_about_icon;
		list.add(item);
		
		
		return list;
	}
	
}
