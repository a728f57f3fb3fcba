/*
 * Lists the current user's friends and opens a tracking map for the one tapped. onActivityCreated
 * binds the list and builds the dialog, then POSTs an Explore body holding the user's id; a
 * UserList response becomes the list adapter. A tap passes that row's User to
 * ExploreFriendTrackingView under KEY_ITEM_USER. The options menu is menu_explore without
 * action_view, and choosing any item moves to ExploreMainView.
 */
package uk.co.calreno.hackmeter.v2.explore;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.ExploreFriendAdapter;
import uk.co.calreno.hackmeter.model.Explore;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserList;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class ExploreFriendView extends NestedFragment implements AdapterView.OnItemClickListener{

    // View
    private ExploreFriendAdapter adapter;
    private ListView lvExploreFriend;

    // Progress dialog
    private TransparentProgressDialog dialog;


    @Override
    public String getActionBarTitle() {
        return getString(R.string.text_explore_friend);
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_explore_friend;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getMainActivity().getMenuDrawer().setSlideDrawable(R.drawable.ab_up);

        UtilABTitle utilABTitle = new UtilABTitle(this.getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();

        lvExploreFriend = (ListView) findViewById(R.id.lvExploreFriend);
        lvExploreFriend.setOnItemClickListener(this);

        // Progress Dialog
        dialog = new TransparentProgressDialog(this.getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCancelable(false);

        onRequestFriendLiveTracking();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items from other menus so only this fragment's set remains.
        menu.clear();
        inflater.inflate(R.menu.menu_explore, menu);
        MenuItem itemView = menu.findItem(R.id.action_view);
        // Removes action_view by id from the freshly inflated menu.
        menu.removeItem(itemView.getItemId());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Runs for any selected item, without checking which one.
        this.showNext(new ExploreMainView(), AnimationType.Horizontal, false);

        return super.onOptionsItemSelected(item);
    }

    public void onRequestFriendLiveTracking() {
        // Offline gives a toast and no request, so the list stays empty.
        if (!this.getMainActivity().isInternetConnected()) {
            Toast.makeText(this.getMainActivity(),
                    getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        dialog.show();

        User user=User.getUser();

        final Explore explore = new Explore();
        // The signed-in user's id travels in the JSON body of the POST.
        explore.user_id = user.id;
        String endpoint = String.format(Const.buildAuthUrl("explore/friends/list"), user.id);
        final RestClient restClient = new RestClient(getMainActivity(), endpoint, RequestMethod.POST, UserList.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                dialog.dismiss();
                if (response != null && response instanceof UserList) {
                    UserList parser = (UserList) response;
                    // A new adapter replaces any earlier one on each successful response.
                    adapter = new ExploreFriendAdapter(getMainActivity(), parser.data, 1);
                    lvExploreFriend.setAdapter(adapter);
                }

            }

            @Override
            public void onHttpError(Response response) {
                // Errors only close the dialog; the list keeps its previous contents.
                dialog.dismiss();
            }
        });
        restClient.addAuthen();
        restClient.addJsonContentType();
        restClient.setShowLog(true);
        restClient.setJSONString(explore.toJsonObject(GsonFactory.build(true, "lat", "lng")));
        restClient.runRequest();



    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Assumes the adapter's items are User objects; the selected one becomes the tracking
        // view's argument.
        User user = (User) adapterView.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExploreFriendTrackingView.KEY_ITEM_USER,user);
        ExploreFriendTrackingView view1 = new ExploreFriendTrackingView();
        view1.setArguments(bundle);
        this.showNext(view1, AnimationType.Horizontal, true);
    }
}
