/*
 * Lists the horses held by the shared HorseParser and lets the user pick one. When the activity is
 * created, it sets the action bar title, finds the list and binds an AssignAdapter over the
 * parser's data, but only if IManager has a HorseParser registered. A tap passes the chosen horse
 * to the adapter's setCheckedItem and goes back. HackDetailView.updateAssign then looks for the
 * horse whose checked flag is set in that same parser data.
 */
package uk.co.calreno.hackmeter.v2.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnorix.templateproject.extensions.IManager;

import java.util.List;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.AssignAdapter;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class HackAssignHorseView extends NestedFragment implements AdapterView.OnItemClickListener {
    ListView lvAssignHorse;
    AssignAdapter assignAdapter;
    private TransparentProgressDialog dialog;
    private List<Horse> data;


    @Override
    public int getFrameContainer() {
        return R.layout.fragment_assign_horse;
    }

    @Override
    public String getActionBarTitle() {
       return "Assign A Horse";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading Horses...");
        dialog.setCanceledOnTouchOutside(false);
        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();
        lvAssignHorse = (ListView) findViewById(R.id.lvAssignHorse);
        requestData();
        lvAssignHorse.setOnItemClickListener(this);
        // With no registered HorseParser the list is left without an adapter, since requestData
        // also does nothing in that case.
        if (IManager.getInstance().get(HorseParser.class) != null) {
            data = IManager.getInstance().get(HorseParser.class).data;
            assignAdapter = new AssignAdapter(getMainActivity(), data, 1);
            lvAssignHorse.setAdapter(assignAdapter);
        } else {
            requestData();
        }
    }

    /**
     * Rebinds the list to a fresh AssignAdapter over the parser's current data. It needs
     * lvAssignHorse to be found first and does nothing when no parser is registered.
     */
    public void requestData() {

        HorseParser horseParser = IManager.getInstance().get(HorseParser.class);
        if (horseParser != null) {
            assignAdapter = new AssignAdapter(getMainActivity(), horseParser.data, 1);
            lvAssignHorse.setAdapter(assignAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The item comes from the adapter attached to the list, so the position maps straight into
        // the parser's horse list. After recording the selection, the back press leaves this
        // screen.
        Horse horse = (Horse) adapterView.getAdapter().getItem(i);
        assignAdapter.setCheckedItem(horse);
        getMainActivity().onBackPressed();
    }
}
