/*
 * Shows the list of rider disciplines for registration and records which ones are checked. The
 * list lives in the shared RiderType stored in IManager, so the checked state outlasts this screen
 * and RegisterStackView reads it back in updateRider.
 */
package uk.co.calreno.hackmeter.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnorix.templateproject.extensions.IManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.RiderTypeAdapter;
import uk.co.calreno.hackmeter.model.RiderType;

public class RiderTypeStackView extends LoginNestedFragment implements AdapterView.OnItemClickListener {

	private RiderType riderType;

	@Override public int getContentViewId() {
		return R.layout.fragment_discipline;
	}

	@Override public String getActionBarTitle() {
		return "Discipline";
	}

	private RiderTypeAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.list_discipline);

		// On the first visit the list is built from the rider_type string array, one unchecked
		// entry per name; later visits reuse the stored object and keep its checks.
		if (IManager.getInstance().get(RiderType.class) == null) {
			String[] rider =
					getResources().getStringArray(R.array.rider_type);
			List<RiderType> list = new ArrayList<RiderType>();
			for (int i = 0; i < rider.length; i++) {
				RiderType entity = new RiderType();
				entity.name = rider[i];
				list.add(entity);
			}

			riderType = new RiderType();
			riderType.list = list;
			IManager.getInstance().put(RiderType.class, riderType);
		}

		if (IManager.getInstance().get(RiderType.class) != null) {
			riderType = IManager.getInstance().get(RiderType.class);

			// The adapter gets the shared list itself, so checks made through it change the state
			// RegisterStackView reads.
			adapter = new RiderTypeAdapter(getMainActivity(), riderType.list, 2);
			lv.setAdapter(adapter);
		}

		lv.setOnItemClickListener(this);

		App.fontManager.setTypeFace(findViewById(R.id.ab_title));

		findViewById(R.id.ab_titleRider).setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				getMainActivity().onBackPressed();
			}
		});
	}

	private RiderType currentRiderType;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped row's entity to the adapter, which updates its checked state.
		RiderType entity = (RiderType) parent.getAdapter().getItem(position);
		adapter.setCheckedItem(entity);
	}

}
