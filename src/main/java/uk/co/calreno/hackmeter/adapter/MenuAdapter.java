/*
 * Builds menu rows from MenuItem entries using the adapter_menu layout, each row with an icon from
 * a drawable resource id and a text label. Holder looks up both views and sets the typeface once
 * when a row is created. createView then only copies resId and name into them, so each bind
 * replaces both the icon and the label.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.MenuItem;

public class MenuAdapter extends IAdapter<MenuItem> {

	public MenuAdapter(Activity activity, List<MenuItem> items, int resource) {
		super(activity, items, resource);
	}

	@Override
	protected IHolder getHolder(View convertView) {
		return new Holder(convertView);
	}

	@Override
	protected void createView(int i, View view, ViewGroup parent,
			IHolder _holder) {
		Holder holder = (Holder) _holder;
		MenuItem bean = this.getItem(i);
		// resId must be a valid drawable resource id.
		holder.imageView.setImageResource(bean.resId);
		holder.textView.setText(bean.name);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater,
			ViewGroup parent) {
		return layoutInflater.inflate(R.layout.adapter_menu, parent, false);
	}

	class Holder extends IHolder{
		private ImageView imageView;
		private TextView textView;
		public Holder(View _convertView) {
			super(_convertView);
			this.imageView = (ImageView) _convertView.findViewById(R.id.menu_icon);
			this.textView = (TextView) _convertView.findViewById(R.id.menu_name);
			App.fontManager.setTypefaceByView(this.textView);
		}

	}

}
