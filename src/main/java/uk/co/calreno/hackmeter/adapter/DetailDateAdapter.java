/*
 * Lists a horse's dated entries in a swipeable list, each row showing a title, a reformatted date
 * and a delete button. Clicks on that button are passed, with the row position, to the
 * MySwitchViewListener registered through setItemClickListener.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.listener.MySwitchViewListener;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.util.ViewUtil;

public class DetailDateAdapter extends IAdapter<Horse.Date>
{
	private DisplayImageOptions options;
	
	private int width;
		
	private MySwitchViewListener listener; 
	
	private Context mContext;

	/*
	 * constructor
	 */
	public DetailDateAdapter(Activity mActivity, List<Horse.Date> arrays, int listViewType)
	{
		super(mActivity, arrays, listViewType);
		mContext = mActivity;
	}

	/*
	 * itemclicklistener
	 */
	public void setItemClickListener(MySwitchViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The parent must be a SwipeListView, or the recycle cast fails; that call lets the swipe list
	 * prepare the reused row for position i before it is rebound.
	 */
	@Override
	protected void createView(final int i, View view, ViewGroup viewGroup, IHolder iHolder)
	{
		((SwipeListView) viewGroup).recycle(view, i);
		Horse.Date horseDate = this.getItem(i);
		Holder holder = (Holder) iHolder;
		ViewUtil.setTexNull(holder.tvDetailDate, horseDate.title);
		
		// Converts yyyy-MM-dd to dd.MM.yyyy; for example, 2014-11-02 becomes 02.11.2014.
		String date = DateTimeUtil.convertFormat(horseDate.date, "yyyy-MM-dd", "dd.MM.yyyy");
		ViewUtil.setTexNull(holder.tvDetailDateTime, date);
		
		// A new handler is set on each bind, so the captured i always matches the row's current
		// position, even on a recycled view.
		holder.btn_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (listener!=null)
					listener.onItemClick(v, i);
			}
		});
	}

	@Override
	protected IHolder getHolder(View convertView)
	{
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.adapter_date, parent,false);
	}

	//view
	class Holder extends IHolder
	{
		private TextView tvDetailDate;
		
		private TextView tvDetailDateTime;
		
		private Button btn_delete;

		public Holder(View convertView)
		{
			super(convertView);
			tvDetailDate = (TextView) convertView.findViewById(R.id.tvDetailDate);
			tvDetailDateTime = (TextView) convertView.findViewById(R.id.tvDetailDateTime);
			
			// Only the two text views get the app typeface; the delete button keeps its own.
			App.fontManager.setTypefaceByView(tvDetailDate, tvDetailDateTime);
			btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
		}
		
	}	
}
