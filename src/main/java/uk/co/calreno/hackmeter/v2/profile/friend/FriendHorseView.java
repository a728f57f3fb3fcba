/*
 * Lists a friend's horses: the User from the arguments supplies the id for an authenticated GET of
 * users/{id}/horses, parsed as HorseParser, and onHttpSuccess gives its data to a MyHorseAdapter
 * on the list. setupView runs before setupData so the list view exists when the response arrives.
 * No progress dialog is used; without a connection only a toast is shown and the list stays empty.
 */
package uk.co.calreno.hackmeter.v2.profile.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.MyHorseAdapter;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class FriendHorseView extends NestedFragment implements View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback {

    public static final String KEY_ITEM_HACK = "key_item_hack";

    private MyHorseAdapter horseAdapter;

    ListView lvFriendHorses;

    public FriendHorseView() {
    }



    @Override
    public String getActionBarTitle() {
        return "Horses";
    }

    @Override
    public int getFrameContainer() {

        return R.layout.fragment_horses_friend;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupView();

        setupData();

    }

    public void setupView() {
        lvFriendHorses = (ListView) findViewById(R.id.lvFriendHorses);
    }


    public void setupData() {

        // Reads the user under the same key name that FriendDetailView uses.
        User user = (User) getArguments().getSerializable("key_item_friend_detail");

        requestHorse(user);
    }

    public void requestHorse(User user) {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            // The user id fills the %1$s slot; the parsed response comes back to this fragment's
            // onHttpSuccess or onHttpError.
            String url = String.format(Const.buildAuthUrl("users/%1$s/horses"), user.id);
            RestClient rq = new RestClient(getMainActivity(),
                    url, RequestMethod.GET, HorseParser.class, this);
            rq.addAuthen();
            rq.setShowLog(true);
            rq.runRequest();
        }
    }

    @Override
    public void onClick(View v) {

        v.getId();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User.YourHack result = (User.YourHack) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ITEM_HACK, result);
    }

    @Override
    public void onHttpSuccess(BaseModel response) {

        if (response != null) {
            // Only a HorseParser response updates the list; a null or other model is ignored.
            if (response instanceof HorseParser) {
                HorseParser result = (HorseParser) response;
                horseAdapter = new MyHorseAdapter(getMainActivity(), result.data, 1, false);
                lvFriendHorses.setAdapter(horseAdapter);


            }
        }

    }

    /**
     * Errors leave the list as it was, with no message shown.
     */
    @Override
    public void onHttpError(Response response) {

    }

}
