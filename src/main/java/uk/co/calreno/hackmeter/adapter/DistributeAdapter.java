/*
 * Lists distributors by company name, with a letter header above the first row of each initial.
 * createView compares a row's uppercased first letter with the previous row's to decide whether to
 * build a header or hide it. getPositionForSection maps a letter to the first matching row.
 * Grouping depends on the list being ordered by first letter; otherwise the same header repeats.
 * Every company_name must be non-empty, because charAt(0) is read for each row.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Distributor;

public class DistributeAdapter extends IAdapter<Distributor> implements SectionIndexer
{
	/**
	 * This is the same list handed to the base class, kept here so getItem and the section lookup
	 * can index it directly.
	 */
	private List<Distributor> distributors;
	private Context mContext;
	public DistributeAdapter(Activity mActivity, List<Distributor> arrays, int listViewType)
	{
		super(mActivity, arrays, listViewType);
		mContext = mActivity;
		distributors=arrays;
	}

	@Override
	protected void createView(int i, View view, ViewGroup viewGroup, IHolder iHolder)
	{
		Distributor distributor=getItem(i);
		Holder holder=(Holder)iHolder;
		Distributor label = distributors.get(i);
		char firstChar = label.company_name.toUpperCase().charAt(0);
		
		// Example: the names Acme, Apex and Bolt give header A on row 0 and header B on row 2,
		// while row 1 hides its header layout.
		if (i == 0)
		{
			setSelection(holder.layout, distributor.company_name);
			Log.i(DistributeAdapter.class.getName(), "createView (line 43): ---------------->"+distributor.company_name);
		} 
		else
		{
			Distributor preLabel = getItem(i - 1);
			char preFirst = preLabel.company_name.toUpperCase().charAt(0);
			Log.i(DistributeAdapter.class.getName(),"createView (line 46): ---------------->"+preFirst);
			if (firstChar != preFirst)
			{
				setSelection(holder.layout, distributor.company_name);
			} 
			else
			{
				holder.layout.setVisibility(View.GONE);
			}
			
		}
		holder.tvName.setText(distributor.company_name);
	}
	
	/**
	 * Clears the header layout and makes it visible, then adds one white text view holding the
	 * name's uppercased first letter.
	 */
	private void setSelection(LinearLayout layout, String company_name)
	{
		// A recycled row may hold an earlier header or have it hidden.
		layout.removeAllViews();
		layout.setVisibility(View.VISIBLE);
		TextView textView = new TextView(mContext);
		textView.setTextColor(mContext.getResources().getColor(R.color.white));
		App.fontManager.setTypefaceByView(textView);
    		textView.setText(company_name.toUpperCase().substring(0, 1));
    		textView.setTextSize(16.0f);
    		textView.setPadding(40, 0, 0, 0);
    		textView.setGravity(Gravity.CENTER_VERTICAL);
    		layout.addView(textView);
	}

	@Override
	public Distributor getItem(int position) 
	{
		return distributors.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	protected IHolder getHolder(View convertView) 
	{
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater, ViewGroup parent) 
	{
		return layoutInflater.inflate(R.layout.item_string, parent,false);
	}

	//view
	class Holder extends IHolder
	{
		private TextView tvName;
		private LinearLayout layout;

		public Holder(View convertView)
		{
			super(convertView);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			layout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			App.fontManager.setTypefaceByView(tvName);
		}
		
	}

	/**
	 * No section objects are returned, and getSectionForPosition reports section 0 for every row.
	 */
	@Override
	public Object[] getSections()
	{
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section)
	{
		  // The character '#' maps to the top of the list.
		  if (section == '#') { 
	            return 0; 
	        } 

	        Log.i(DistributeAdapter.class.getName(), "getPositionForSection (line 103): ----------> :"+111);
	        // A linear scan returns the first row whose uppercased initial equals section, or -1
	        // when no name starts with it.
	        for (int i = 0; i < distributors.size(); i++) { 
	            String l = distributors.get(i).company_name; 
	            char firstChar = l.toUpperCase().charAt(0); 
	            Log.i(DistributeAdapter.class.getName(), "getPositionForSection (line 107): ----------> :"+222);
	            if (firstChar == section) { 
	            	 Log.i(DistributeAdapter.class.getName(), "getPositionForSection (line 107): ----------> :"+firstChar);
	                return i; 
	            } 
	        } 
	  return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		return 0;
	} 
}
