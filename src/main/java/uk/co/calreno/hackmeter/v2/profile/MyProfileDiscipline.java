/*
 * Shows the discipline list with the signed-in user's disciplines checked. The list is built once
 * from the rider_type string array and cached in IManager as a RiderType wrapper. Each visit
 * clears every checked flag on the cached items and then checks those whose names match the user's
 * disciplines.
 */
package uk.co.calreno.hackmeter.v2.profile;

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
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyProfileDiscipline extends NestedFragment implements AdapterView.OnItemClickListener {

    private User user;
    private RiderTypeAdapter adapter;
    private RiderType riderType;

    @Override
    public String getActionBarTitle() {
        return "Discipline";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();

        user = User.getUserData();

        ListView list_discipline = (ListView) findViewById(R.id.list_discipline);

        // Runs only when nothing is cached yet; each array string becomes a RiderType with just
        // its name.
        if (IManager.getInstance().get(RiderType.class) == null) {
            String[] rider_type = getResources().getStringArray(R.array.rider_type);

            List<RiderType> list = new ArrayList<RiderType>();
            for (int i = 0; i < rider_type.length; i++) {
                RiderType riderType = new RiderType();
                riderType.name = rider_type[i];
                list.add(riderType);
            }
            riderType = new RiderType();
            riderType.list = list;
            IManager.getInstance().put(RiderType.class, riderType);

        }

        // Reads back the cached wrapper whose list backs the adapter.
        if (IManager.getInstance().get(RiderType.class) != null) {

            riderType = IManager.getInstance().get(RiderType.class);
            adapter = new RiderTypeAdapter(getMainActivity(), riderType.list, 2);
            list_discipline.setAdapter(adapter);
        }

        list_discipline.setOnItemClickListener(this);
        App.fontManager.setTypeFace(findViewById(R.id.ab_title));

        // Cached items keep their checked state between visits, so all are cleared before the
        // user's choices are applied.
        for (int i = 0; i < riderType.list.size(); i++) {
            riderType.list.get(i).setChecked(false);
        }


        // Matches by comparing each discipline's toString with the item name; a discipline
        // matching no item is ignored.
        for (int i = 0; i < riderType.list.size(); i++) {
            for (int j = 0; j < user.disciplines.size(); j++) {
                if (user.disciplines.get(j).toString().equals(riderType.list.get(i).name)) {
                    adapter.setCheckedItem(riderType.list.get(i));

                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The clicked item is read from the list's adapter and passed to the adapter's
        // setCheckedItem; the user object is not changed here.
        RiderType item = (RiderType) adapterView.getAdapter().getItem(position);
        adapter.setCheckedItem(item);
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_user_discipline;
    }
}
