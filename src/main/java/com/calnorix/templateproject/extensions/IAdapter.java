/*
 * Base list adapter that turns each item of a list into a row view and leaves inflation, holder
 * creation and binding to subclasses. getView inflates a row only when no recycled view is passed
 * in. For a BaseModel item flagged isLastView it inflates through inflateViewBottom instead. It
 * keeps the holder as the view's tag, then calls createView and, when enabled, createViewBottom.
 * setCheckedItem toggles checked flags in single or multiple choice mode, chosen by the list type.
 * Binding the row at the stored active position notifies the menu listener.
 */
package com.calnorix.templateproject.extensions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.calnorix.templateproject.R;
import com.calnorix.templateproject.adapter.MenuListener;

import java.util.List;

public abstract class IAdapter<T> extends BaseAdapter implements Filterable {

	/**
	 * getCount and getItem read this list with no null check, so it must be non-null whenever the
	 * list view asks for rows.
	 */
	private List<T> list;
	private boolean showBottomView;
	/**
	 * -1 matches no row position, so the listener is not called until setActivePosition sets a
	 * real position.
	 */
	private int mActivePosition = -1;
	private MenuListener mListener;

	private Activity activity;

	/**
	 * A value of 1 makes setCheckedItem work as single choice; any other value lets several items
	 * stay checked.
	 */
	private int listViewType;

	private LayoutInflater layoutInflater;

	protected abstract View inflateView(LayoutInflater inflater, ViewGroup parent);

	protected abstract void createView(int position, View convertView, ViewGroup parent, IHolder holder);

	protected abstract IHolder getHolder(View convertView);

	public IAdapter(Activity activity, List<T> list, int listViewType) {
		super();
		this.setListData(list);
		this.activity = activity;
		this.setListViewType(listViewType);

		// Fetched once and reused by getView for every newly inflated row.
		layoutInflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setListener(MenuListener mListener) {
		this.mListener = mListener;
	}

	public void setActivePosition(int mActivePosition) {
		this.mActivePosition = mActivePosition;
	}

	public int getListViewType() {
		return listViewType;
	}

	public void setListViewType(int listViewType) {
		this.listViewType = listViewType;
	}

	/**
	 * Works only when t is a BaseModel and the list is non-null; otherwise nothing changes and no
	 * refresh happens. Example with type 1, A checked and B unchecked: passing B gives A false and
	 * B true, and passing B again leaves nothing checked.
	 */
	public void setCheckedItem(T t) {
		if (t instanceof BaseModel) {
			if (getListData() != null) {
				for (int i = 0; i < getListData().size(); i++) {
					BaseModel modal = (BaseModel) getListData().get(i);
					// single choice: only the given item may stay checked
					if (getListViewType() == 1) {
						if (modal.equals(t)) {
							modal.setChecked(!modal.isChecked());
						} else {
							modal.setChecked(false);
						}
					} else {
						// Multiple choice: only the matching item flips, and the others keep their
						// state.
						if (modal.equals(t)) {
							modal.setChecked(!modal.isChecked());
						}
					}
				}
				// Triggers a rebind so visible rows show the new checked flags.
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return getListData().size();
	}

	@Override
	public T getItem(int position) {
		return getListData().get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the id, so ids change whenever items move.
		return id;
	}

	/**
	 * A last-view item has its own bottom layout, so its rows are recycled apart from the others.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		T t = getItem(position);
		// Type 1 marks rows using the bottom layout, so they are recycled only into other bottom
		// rows; the value must stay below getViewTypeCount.
		return t instanceof BaseModel && ((BaseModel) t).isLastView ? 1 : 0;
	}

	/**
	 * if implements lazy method ==> should be overriding convertView directly
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T t = getItem(position);
		IHolder holder;
		// Only a fresh view is inflated and given a new holder; a recycled view reuses the holder
		// kept in its plain tag.
		if (convertView == null) {
			if (t instanceof BaseModel) {
				if (!((BaseModel) t).isLastView) {
					convertView = inflateView(layoutInflater, parent);
				} else {
					convertView = inflateViewBottom(layoutInflater);
				}
			} else {
				convertView = inflateView(layoutInflater, parent);
			}
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (IHolder) convertView.getTag();
		}
		createView(position, convertView, parent, holder);
		if (isShowBottomView()) {
			createViewBottom(position, convertView, parent, holder);
		}
		// The position goes under a keyed tag, so it sits beside the holder kept in the plain tag
		// without replacing it.
		convertView.setTag(R.id.mdActiveViewPosition, position);
		// The listener must be set through setListener before the active row is bound.
		if (position == mActivePosition) {
			mListener.onActiveViewChanged(convertView);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	protected void createViewBottom(int position, View convertView, ViewGroup parent, IHolder holder) {
	}

	/**
	 * Subclasses with isLastView items must override this, because getView calls setTag on
	 * whatever view it returns.
	 */
	protected View inflateViewBottom(LayoutInflater inflater) {
		return null;
	}

	public boolean isShowBottomView() {
		return showBottomView;
	}

	public void setShowBottomView(boolean showBottomView) {
		this.showBottomView = showBottomView;
	}

	public List<T> getListData() {
		return list;
	}

	public void setListData(List<T> list) {
		this.list = list;
	}

}
