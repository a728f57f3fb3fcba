/*
 * Shows a profile as two tabbed pages, a detail page and a horse page, for either a friend or a
 * user passed in the fragment arguments. A friend is first loaded from the server by id, and the
 * pager is built when that response arrives. A user is shown at once. For a friend who is not yet
 * linked, a plus menu item asks for confirmation and then posts a friend request. When that
 * request succeeds, the item is removed from the menu.
 */
package uk.co.calreno.hackmeter.v2.profile.friend;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.FixTabAdapter;
import uk.co.calreno.hackmeter.adapter.ViewPagerAdapter;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Friend;
import uk.co.calreno.hackmeter.model.FriendRequest;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class FriendTabView extends NestedFragment implements View.OnClickListener , HttpCallback {

    public final static String KEY_ITEM_FRIEND_DETAIL = "key_item_friend_detail";
    public final static String KEY_ITEM_USER_DETAIL = "key_item_user_detail";

    public final static String  KEY_REQUEST_SENT="key_request_sent";
    ViewPagerAdapter mPagerAdapter;

    /**
     * Both arrays share the same position keys, so page 0 and tab 0 describe the same view when
     * the two adapters read them.
     */
    SparseArray<NestedFragment> pages = new SparseArray<>();
    SparseArray<String> tabs = new SparseArray<>();
    FixTabAdapter swipeyTabAdapter;
    FixedTabsView fixTab;

    private TransparentProgressDialog dialog;

    ViewPager mPager;
    private Friend friend;
    User user;

    private String requestString="";

    /**
     * Besides returning the name, this sets friend or user from the arguments, and later code
     * relies on that. If neither key is present, it returns an empty string.
     */
    @Override
    public String getActionBarTitle() {
        String name ="";

        if (getArguments() != null && getArguments().containsKey(KEY_ITEM_FRIEND_DETAIL)) {

            friend = (Friend) getArguments().getSerializable(KEY_ITEM_FRIEND_DETAIL);
            name = friend.name;
        }else if(getArguments() != null && getArguments().containsKey(KEY_ITEM_USER_DETAIL)) {

            user = (User) getArguments().getSerializable(KEY_ITEM_USER_DETAIL);
            name=user.name;
        }
        return name;
    }

    private Menu menuItem=null;
    MenuItem itemPlus=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menuItem = menu;
        // The title call comes first because it sets friend, which the status check below
        // dereferences.
        getMainActivity().getSupportActionBar().setTitle(getActionBarTitle());
        menu.clear();
        if(getArguments().containsKey(KEY_ITEM_FRIEND_DETAIL)){
            inflater.inflate(R.menu.menu_plus, menu);
            itemPlus = menu.findItem(R.id.action_plus);

            // A friend whose status is "friend" or "request" loses the plus item, so a second
            // request cannot be sent from here.
            if (friend.status.equals("friend") || friend.status.equals("request")) {
                menu.removeItem(itemPlus.getItemId());
            }

        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        switch (item.getItemId()) {
            case R.id.action_plus:
                // This fragment is passed as the click listener, so a Yes press reaches onClick as
                // btn_ok and sends the request.
                DialogWith2Buttons dialog = new DialogWith2Buttons(getActivity(), this, this);
                dialog.setTitle("Add Friend?");

                // The friend from the arguments: the loaded user may not have come yet.
                dialog.setContent("Are you sure you want to add "+friend.name+"?");
                dialog.setButtonLeft(R.id.btn_ok, "Yes");
                dialog.setButtonRight(R.id.btn_no, "No");
                dialog.show();
                status= true;
                break;
            default:
                status= super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before the pager is built, which hands it to the pages.
        if (getArguments() != null && getArguments().containsKey(KEY_REQUEST_SENT)) {
            requestString = getArguments().getString(KEY_REQUEST_SENT);
        }

        if(getArguments() != null && getArguments().containsKey(KEY_ITEM_FRIEND_DETAIL)) {

            friend = (Friend) getArguments().getSerializable(KEY_ITEM_FRIEND_DETAIL);

            // The progress dialog is created only on the friend path, and it must exist before
            // onRequestUser shows it.
            dialog = new TransparentProgressDialog(getMainActivity(),R.drawable.loading_spinner_icon);
            dialog.setTitle("Loading...");
            dialog.setCanceledOnTouchOutside(false);

            onRequestUser(friend.id);
        }else if(getArguments() != null && getArguments().containsKey(KEY_ITEM_USER_DETAIL)) {
            user = (User) getArguments().getSerializable(KEY_ITEM_USER_DETAIL);

            // With a user already in hand, no fetch is needed, so the pager is built straight
            // away.
            initViewPager();
        }

        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(),getActionBarTitle());
        utilABTitle.setTitle();
    }



    @Override public int getFrameContainer() {
        return R.layout.fix_tab_fragment;
    }

    /**
     * Without a connection, it only shows a toast, so the pager is never built and the screen
     * stays without tabs.
     */
    public void onRequestUser(int friend_id){
        if(!getMainActivity().isInternetConnected()){
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        }else{
            dialog.show();
            // The id fills the %1$s slot, so an id of 42 yields a path ending in users/42.
            String url =  String.format(Const.buildAuthUrl("users/%1$s"),friend_id);
            RestClient client = new RestClient(getMainActivity(), url, RequestMethod.GET, UserProfile.class,new HttpCallback<BaseModel>(){

                @Override
                public void onHttpSuccess(BaseModel response) {
                    dialog.dismiss();
                    // A null response, or one of another type, dismisses the spinner but leaves
                    // the pager unbuilt.
                    if (response != null && response instanceof UserProfile) {
                        user = ((UserProfile) response).data;
                        initViewPager();
                    }
                }
                @Override
                public void onHttpError(Response response) {
                    dialog.dismiss();
                }
            });
            client.addAuthen();
            client.addJsonContentType();
            client.setShowLog(true);
            client.runRequest();
        }
    }
    /**
     * Each page gets its own bundle holding the loaded user, stored under the friend-detail key,
     * along with the request string. The tab title is read after the arguments are set.
     */
    public void setupTab(int position,NestedFragment pageView) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ITEM_FRIEND_DETAIL, user);
        bundle.putString(KEY_REQUEST_SENT,requestString);

        pageView.setArguments(bundle);
        pages.put(position, pageView);
        tabs.put(position, pageView.getActionBarTitle());
    }
    /**
     * This is called only once user is known, either from the arguments or from the fetch. The
     * pages are registered before the adapters are created from the two arrays.
     */
    private void initViewPager() {
        setupTab(0,new FriendDetailView());
        setupTab(1,new FriendHorseView());

        mPager = (ViewPager)findViewById(R.id.pager);
        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), pages);
        mPager.setAdapter(mPagerAdapter);
        fixTab = (FixedTabsView) findViewById(R.id.fix_tabs);
        swipeyTabAdapter = new FixTabAdapter(getMainActivity(),this.tabs, R.layout.tab_fix);
        fixTab.setAdapter(swipeyTabAdapter);
        fixTab.setViewPager(mPager);

    }


    /**
     * Only the Yes button is handled, so No does nothing here.
     */
    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                requestFriend();
                break;
        }
    }
    /**
     * The request is posted to the requests path of the logged-in user, taken from the stored
     * login, and it carries the viewed friend's id. Its reply comes back to this fragment's own
     * onHttpSuccess.
     */
    public void requestFriend(){
        if(!getMainActivity().isInternetConnected()){
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        }else{

            FriendRequest friendRequest = new FriendRequest();
            friendRequest.friend_id=friend.id;

            String url =  String.format(Const.buildAuthUrl("users/%1$s/requests"),IManager.getInstance().get(AuthenticateLogin.class).data.user.id);
            RestClient client = new RestClient(getMainActivity(), url, RequestMethod.POST, FriendRequest.class,this);
            client.addAuthen();
            client.setShowLog(true);
            client.setJSONString(friendRequest.toJsonObject(null));
            client.runRequest();
        }
    }

    /**
     * Only a FriendRequest reply hides the plus item. The null checks cover a menu that was never
     * created, and a user path where itemPlus was never inflated.
     */
    @Override
    public void onHttpSuccess(BaseModel response) {
        if(response !=null){
            if(response instanceof FriendRequest) {
                if(menuItem!=null&&itemPlus!=null){
                    menuItem.removeItem(itemPlus.getItemId());
                }
            }
        }
    }

    @Override
    public void onHttpError(Response response) {

    }
}
