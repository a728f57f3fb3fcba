/*
 * A BaseAdapter version of the distributor list: each row shows a company name, with a letter
 * header when its uppercased initial differs from the row before. setData replaces the contents of
 * the held list and asks the list view to redraw. getPositionForSection finds the first row for a
 * letter. Rows are inflated fresh on every getView call, so no header state carries over between
 * rows.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Distributor;

public class DistributorAdapter extends BaseAdapter implements SectionIndexer
{
	private Context context;
	private List<Distributor> stringArray;

	public DistributorAdapter(Context _context, List<Distributor> arr)
	{
		this.stringArray = arr;
		context = _context;
	}

	/**
	 * Copies data into the held list instead of swapping references; if the adapter was built with
	 * null, a new list is created first.
	 */
	public void setData(List<Distributor> data)
	{
		if (this.stringArray == null)
			this.stringArray = new ArrayList<Distributor>();

		this.stringArray.clear();
		this.stringArray.addAll(data);

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return stringArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return stringArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		// The context must be an Activity for its inflater. The recycled view v is ignored, so
		// each call does a full inflate but starts with an empty header.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_string, null);
		LinearLayout header = (LinearLayout) view.findViewById(R.id.sort_key_layout);
		Distributor label = stringArray.get(position);
		char firstChar = label.company_name.toUpperCase().charAt(0);
		// Same header rule as the other distributor list: Acme, Apex and Bolt show A on row 0 and
		// B on row 2, and row 1's header is hidden.
		if (position == 0)
		{
			this.setSection(header, label.company_name);
		}
		else
		{
			Distributor preLabel = stringArray.get(position - 1);
			char preFirstChar = preLabel.company_name.toUpperCase().charAt(0);
			if (firstChar != preFirstChar)
			{
				Log.i(DistributorAdapter.class.getName(), "getView (line 66): ----------> :"+firstChar);
				this.setSection(header, label.company_name);
			}
			else
			{
				header.setVisibility(View.GONE);
			}

		}
		TextView textView = (TextView) view.findViewById(R.id.tvName);
		textView.setText(label.company_name);
		App.fontManager.setTypefaceByView(textView);
		return view;
	}

	/**
	 * Adds one white text view with the name's first letter in upper case; the header needs no
	 * clearing because its row was just inflated.
	 */
	private void setSection(LinearLayout header, String label)
	{
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setContentDescription("@string/font_hel_vatical");
		text.setIncludeFontPadding(true);
		text.setText(label.substring(0, 1).toUpperCase());
		text.setTextSize(16);
		text.setPadding(40, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}

	@Override
	public int getPositionForSection(int section) {
		// '#' returns row 0; any other letter is found by a linear scan, which gives -1 when no
		// name starts with it.
		if (section == '#') { 
            return 0; 
        } 

        for (int i = 0; i < stringArray.size(); i++) { 
            String l = stringArray.get(i).company_name; 
            char firstChar = l.toUpperCase().charAt(0); 
            if (firstChar == section) { 
            	 Log.i(DistributorAdapter.class.getName(), "getPositionForSection (line 100): ----------> :"+firstChar);
                return i; 
            } 
        }
       
		return -1;
	}

	@Override
	public int getSectionForPosition(int position)
	{

		return 0;
	}

	@Override
	public Object[] getSections()
	{

		// Returns null rather than an empty array, so callers must handle having no sections.
		return null;
	}

	
}
