/*
 * Lists a horse's notes in a swipeable list, showing each note's title with a delete button. Its
 * clicks are reported, with the row position, to the listener set through setItemClickListener.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.listener.MySwitchViewListener;
import uk.co.calreno.hackmeter.model.Horse;

public class DetailNoteAdapter extends IAdapter<Horse.Note>
{
	private DisplayImageOptions options;
	
	private int width;
		
	private MySwitchViewListener listener; 

	/*
	 * constructor
	 */
	public DetailNoteAdapter(Activity mActivity, List<Horse.Note> arrays, int listViewType)
	{
		super(mActivity, arrays, listViewType);
	}

	/*
	 * itemclicklistener
	 */
	public void setItemClickListener(MySwitchViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The parent must be a SwipeListView for the recycle cast to succeed. Each bind rewrites the
	 * title and replaces the click handler, so a recycled row reports its new position.
	 */
	@Override
	protected void createView(final int i, View view, ViewGroup viewGroup, IHolder iHolder)
	{
		((SwipeListView) viewGroup).recycle(view, i);
		Horse.Note horseNote = this.getItem(i);
		Holder holder = (Holder) iHolder;
		holder.tvDetailNote.setText(horseNote.title);
				
		holder.btn_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (listener!=null)
					listener.onItemClick(v,i);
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
		return layoutInflater.inflate(R.layout.adapter_note, parent,false);
	}

	//view
	class Holder extends IHolder
	{
		private TextView tvDetailNote;
		
		private Button btn_delete;

		public Holder(View convertView)
		{
			super(convertView);
			tvDetailNote = (TextView) convertView.findViewById(R.id.tvDetailNote);
			App.fontManager.setTypefaceByView(tvDetailNote);
			btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
		}
		
	}	
}
