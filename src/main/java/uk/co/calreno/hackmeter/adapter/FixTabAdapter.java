/*
 * Supplies tab views for a ViewPager tab strip. Each getView call inflates a new button from the
 * given layout and labels it with the title stored for that position.
 */
package uk.co.calreno.hackmeter.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;

public class FixTabAdapter implements TabsAdapter
{
	private Context mContext;
	private int mLayout;
	private SparseArray<String> mTitles = new SparseArray<String>();
	private ViewPagerTabButton pagerTabButton;


	public FixTabAdapter(Context context, SparseArray<String> titles, int id_layout) {
		mContext = context;
		mTitles = titles;
		mLayout = id_layout;
	}

	@Override
	public View getView(int i) {
		Log.i("uk.co.calreno.hackmeter.adapter.SwipeyTabAdapter",
				"getView (line 34): ---------------->mTitles.size() " + mTitles.size());
		Log.i("uk.co.calreno.hackmeter.adapter.SwipeyTabAdapter1",
				"getView (line 40): ----------------> " + mTitles.get(i));
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pagerTabButton = new ViewPagerTabButton(mContext);
		// Inflated without a parent, so each call returns a new button and the field keeps only
		// the latest one.
		pagerTabButton = (ViewPagerTabButton) inflater.inflate(mLayout, null);
		// The position is compared with the count, while get() looks up by key, so titles are
		// expected under keys 0 to size-1. A position past the count keeps the layout's own text.
		if(i < mTitles.size()){
			pagerTabButton.setText(mTitles.get(i));
		}
		return pagerTabButton;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns false for every position.
		return false;
	}


}
