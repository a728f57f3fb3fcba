/*
 * Binds RiderType items to the platform's multiple-choice row. IAdapter inflates the row, makes a
 * Holder for it and calls createView for each position, so the check mark follows each item's
 * isChecked state.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.model.RiderType;

/**
 * Discipline rows: the name with a check mark when it is chosen.
 */
public class RiderTypeAdapter extends IAdapter<RiderType> {

    public RiderTypeAdapter(Activity activity, List<RiderType> list, int listViewType) {
        super(activity, list, listViewType);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
        // This platform layout is a CheckedTextView with the id text1, which Holder looks up and
        // casts.
        return inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
    }

    @Override
    protected IHolder getHolder(View convertView) {
        return new Holder(convertView);
    }

    @Override
    protected void createView(int position, View convertView, ViewGroup parent, IHolder iHolder) {
        Holder holder = (Holder) iHolder;
        RiderType riderType = getItem(position);
        holder.name.setText(riderType.name);
        // Set on every bind, because a recycled row keeps the check of the item it showed before.
        holder.name.setChecked(riderType.isChecked());
    }

    class Holder extends IHolder {
        private final CheckedTextView name;

        public Holder(View convertView) {
            super(convertView);
            name = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            App.fontManager.setTypeFace(name);
        }
    }
}
