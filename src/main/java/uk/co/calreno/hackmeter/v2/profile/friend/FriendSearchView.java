/*
 * Shows friend search results passed in the arguments under one of three keys, checked in the
 * order email, FB, TT, and opens FriendTabView for the tapped result. For the email results the
 * signed-in user's own entry is taken out before the list is shown. onRequestUser fetches a full
 * user by id and opens FriendTabView with it; it depends on the dialog created at the end of
 * onActivityCreated.
 */
package uk.co.calreno.hackmeter.v2.profile.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.FriendSearchAdapter;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Friend;
import uk.co.calreno.hackmeter.model.FriendRequest;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class FriendSearchView extends NestedFragment implements AdapterView.OnItemClickListener {

    private FriendSearchAdapter searchAdapter;
    private ListView lvFriendSearch;
    /**
     * Holds whichever result list the arguments carried; if none of the three keys is present it
     * stays null and building the adapter throws.
     */
    private FriendRequest.requestFriend requestFriend;

    private TransparentProgressDialog dialog;
    /**
     * The last tapped result, set by onItemClick.
     */
    Friend friend;
    public static final String KEY_ITEM_LIST_EMAIL = "key_item_list_email";
    public static final String KEY_ITEM_LIST_FB = "key_item_list_fb";
    public static final String KEY_ITEM_LIST_TT = "key_item_list_tt";



    @Override
    public String getActionBarTitle() {
        return "Friend Search Results";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UtilABTitle utilABTitle=new UtilABTitle(getMainActivity(),getActionBarTitle());
        utilABTitle.setTitle();
        this.lvFriendSearch = (ListView) findViewById(R.id.lvFriendSearch);

        if (getArguments() != null && getArguments().containsKey(KEY_ITEM_LIST_EMAIL)) {
            requestFriend = (FriendRequest.requestFriend) getArguments().getSerializable(KEY_ITEM_LIST_EMAIL);
            // The signed-in user's id comes from the AuthenticateLogin stored in IManager.
            int userId = IManager.getInstance().get(AuthenticateLogin.class).data.user.id;
            // Compares each entry's id with the signed-in user's id and removes a match from
            // requestFriend.data, the same list object the adapter is given below.
            for (int i = 0; i < requestFriend.data.size(); i++) {
                if (requestFriend.data.get(i).id == userId) {
                    requestFriend.data.remove(i);
                }
            }
        } else if (getArguments() != null && getArguments().containsKey(KEY_ITEM_LIST_FB)) {
            requestFriend = (FriendRequest.requestFriend) getArguments().getSerializable(KEY_ITEM_LIST_FB);
        } else if (getArguments() != null && getArguments().containsKey(KEY_ITEM_LIST_TT)) {
            requestFriend = (FriendRequest.requestFriend) getArguments().getSerializable(KEY_ITEM_LIST_TT);

        }
        searchAdapter = new FriendSearchAdapter(getActivity(), requestFriend.data, 1);
        this.lvFriendSearch.setAdapter(searchAdapter);
        this.lvFriendSearch.setOnItemClickListener((android.widget.AdapterView.OnItemClickListener) this);


        // Created after the list is set up; only onRequestUser shows it.
        this.dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        this.dialog.setTitle("Loading...");
        this.dialog.setCanceledOnTouchOutside(false);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are Friend objects; the friend goes under key_item_friend_detail and its
        // status under key_request_sent in the bundle for FriendTabView.
        friend = (Friend) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_item_friend_detail", friend);
        bundle.putString("key_request_sent", friend.status);

        FriendTabView Tab = new FriendTabView();
        Tab.setArguments(bundle);
        showNext(Tab, AnimationType.NONE, true);
    }




    /**
     * Without a connection only a toast appears; otherwise the dialog shows, and both callbacks
     * dismiss it before anything else.
     */
    public void onRequestUser(int friend_id) {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            String url = String.format(Const.buildAuthUrl("users/%1$s"), friend_id);


            // The anonymous callback expects a UserProfile; its data User is passed to a new
            // FriendTabView under key_item_friend_detail, and any other response leaves the screen
            // as it is.
            RestClient rq = new RestClient(getMainActivity(),
                    url, RequestMethod.GET, UserProfile.class, new HttpCallback<BaseModel>() {
                @Override
                public void onHttpSuccess(BaseModel response) {
                    dialog.dismiss();
                    if (response != null) {
                        if (response instanceof UserProfile) {
                            User user = ((UserProfile) response).data;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_item_friend_detail", user);
                            FriendTabView Tab = new FriendTabView();
                            Tab.setArguments(bundle);
                            showNext(Tab, AnimationType.NONE, true);
                        }
                    }
                }

                @Override
                public void onHttpError(Response response) {
                    dialog.dismiss();
                }
            });
            rq.addAuthen();
            // Unlike the other requests in these screens, this one also sets a JSON content type
            // before running.
            rq.addJsonContentType();
            rq.setShowLog(true);
            rq.runRequest();
        }
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_friend_search;
    }





}
