/*
 * Shows each Hack as a one-line text row from item_friend_hack that holds only its title. Holder
 * finds the TextView and applies the app typeface once per inflated row. createView then only sets
 * the text, and relies on the holder passed in being that Holder.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Hack;

public class FriendHackAdapter extends IAdapter<Hack> {
	private Context mContext;

	public FriendHackAdapter(Activity activity, List<Hack> items, int resource) {
		super(activity, items, resource);
		mContext = activity;
	}

	@Override
	protected void createView(int i, View view, ViewGroup parent,
			IHolder _holder) {

		Hack bean = this.getItem(i);
		final Holder holder = (Holder) _holder;
		// Only the title is bound; no image or other field of the Hack is shown.
		holder.tvItemFriendHack.setText(bean.title);

	}

	@Override
	protected IHolder getHolder(View convertView) {
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater,
			ViewGroup parent) {
		return layoutInflater.inflate(R.layout.item_friend_hack,parent,false);
	}

	class Holder extends IHolder{
		private TextView tvItemFriendHack;
		public Holder(View _convertView) {
			super(_convertView);
			this.tvItemFriendHack = (TextView) _convertView.findViewById(R.id.tvItemFriendHack);
			// The typeface is set here, once per row, rather than on every bind.
			App.fontManager.setTypefaceByView(this.tvItemFriendHack);
		}
	}

}
