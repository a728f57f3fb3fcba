/*
 * Shows the signed-in user's pending friend requests and accepted friends in one pull-to-refresh
 * list. The data comes either from an earlier response cached in IManager or from a GET request
 * whose result onHttpSuccess caches before handing it to setupData. Tapping a pending request
 * opens an accept/reject dialog, which sends a POST or DELETE for that request id and fetches the
 * list again on success; tapping a friend opens a detail screen. The progress dialog is created in
 * onActivityCreated and is shared by both request calls, so that method must run before either
 * call.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.PullToRefreshListView.PullToRefreshListView;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.MyFriendAdapter;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.FriendRequest;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;
import uk.co.calreno.hackmeter.v2.profile.friend.FriendTabView;

public class MyProfileFriendView extends NestedFragment implements
        AdapterView.OnItemClickListener, HttpCallback, PullToRefreshListView.OnRefreshListener {
    /**
     * A new adapter is built on every setupData call rather than the existing one being updated.
     */
    private MyFriendAdapter requestAdapter;
    private PullToRefreshListView lvMyRequest;

    /**
     * Replaced each time a pending-request row is tapped.
     */
    private DialogWith2Buttons dialogWith2Buttons;
    /**
     * Set from User.getUser() in requestData and used only to build the friends URL there.
     */
    private User user;
    private TextView tv_no_friends;
    /**
     * Spinner shown while an accept or reject call is in flight; both callbacks of each call
     * dismiss it.
     */
    private TransparentProgressDialog dialog;
    /**
     * Main content and progress placeholder; each load path ends by hiding viewFriendPG and
     * showing viewFriendMain.
     */
    private View viewFriendMain;
    private View viewFriendPG;

    @Override
    public String getActionBarTitle() {
        return "My Friends";
    }

    // Overrides
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.dialog = new TransparentProgressDialog(getMainActivity(),
                R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCanceledOnTouchOutside(false);

        this.lvMyRequest = (PullToRefreshListView) findViewById(R.id.lvMyFriend);
        this.lvMyRequest.setOnItemClickListener(this);
        lvMyRequest.setOnRefreshListener(this);
        this.tv_no_friends = (TextView) findViewById(R.id.tv_no_friends);
        this.viewFriendMain = findViewById(R.id.viewFriendMain);
        this.viewFriendPG = findViewById(R.id.viewFriendPG);

        // The main content stays hidden until setupData or an error path reveals it.
        viewFriendMain.setVisibility(View.GONE);
        App.fontManager.setTypefaceByView(tv_no_friends);

        // A cached response is shown without any network call, so once it is cached, opening the
        // screen does not fetch again until requestData runs from a refresh or a request action.
        FriendRequest.REQUEST_PARSE model = IManager.getInstance().get(
                FriendRequest.REQUEST_PARSE.class);
        if (model != null) {
            setupData(model);
        } else {
            requestData();
        }

    }

    public void setupData(FriendRequest.REQUEST_PARSE parseModel) {
        viewFriendMain.setVisibility(View.VISIBLE);
        viewFriendPG.setVisibility(View.GONE);

        // Requests are added before friends, so pending requests sit at the top; for example, 2
        // requests and 3 friends give 5 rows, the first two built with false.
        List<FriendRequest.FRIEND_GET> listRequest = new ArrayList<FriendRequest.FRIEND_GET>();
        FriendRequest.FRIEND_GET requestList;

        // A null list and an empty list are both skipped.
        if (parseModel.data.requests != null && parseModel.data.requests.size() > 0) {
            for (int i = 0; i < parseModel.data.requests.size(); i++) {
                // Each request row gets its friend, the flag false and the entry's id; onItemClick
                // later reads the flag and request id from these rows.
                requestList = new FriendRequest.FRIEND_GET(
                        parseModel.data.requests.get(i).friend, false,
                        parseModel.data.requests.get(i).id);
                listRequest.add(requestList);
                lvMyRequest.setVisibility(View.VISIBLE);
                tv_no_friends.setVisibility(View.GONE);
            }
        }

        if (parseModel.data.friends != null && parseModel.data.friends.size() > 0) {
            FriendRequest.FRIEND_GET userisFriend;
            for (int i = 0; i < parseModel.data.friends.size(); i++) {
                userisFriend = new FriendRequest.FRIEND_GET(parseModel.data.friends.get(i).friend,
                        true, parseModel.data.friends.get(i).id);
                listRequest.add(userisFriend);

                lvMyRequest.setVisibility(View.VISIBLE);
                tv_no_friends.setVisibility(View.GONE);
            }
        }

        // The empty message is shown only when both lists are null or empty; the adapter below is
        // still set, with an empty list.
        if ((parseModel.data.friends == null || parseModel.data.friends.size() == 0)
                && (parseModel.data.requests == null || parseModel.data.requests.size() == 0)) {
            lvMyRequest.setVisibility(View.GONE);
            tv_no_friends.setVisibility(View.VISIBLE);
        }

        requestAdapter = new MyFriendAdapter(getActivity(), listRequest, 1);
        lvMyRequest.setAdapter(requestAdapter);
        requestAdapter.notifyDataSetChanged();
    }

    /**
     * Both the first load and pull-to-refresh come here; when offline it shows a message, reveals
     * the main view and stops the refresh animation, leaving the cache as it is.
     */
    public void requestData() {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet),
                    Toast.LENGTH_SHORT).show();

            viewFriendMain.setVisibility(View.VISIBLE);
            viewFriendPG.setVisibility(View.GONE);
            lvMyRequest.onRefreshComplete();
        } else {
            this.user = User.getUser();
            // buildAuthUrl produces the template first, then the user id fills %1$s; for example,
            // id 42 gives a path ending in users/42/friends.
            String url = String.format(Const.buildAuthUrl("users/%1$s/friends"), user.id);
            RestClient rClient = new RestClient(getMainActivity(), url, RequestMethod.GET,
                    FriendRequest.REQUEST_PARSE.class, this);
            rClient.addAuthen();
            rClient.runRequest();
        }
    }

    /**
     * On success the dialog closes and requestData fetches the list again; on error the dialog
     * closes and the list is unchanged.
     */
    public void rejectFriendRequest(int mRequest_id) {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet),
                    Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            FriendRequest friendRequestModel = new FriendRequest();
            friendRequestModel.request_id = mRequest_id;

            // The user id here comes from the cached AuthenticateLogin, not from User.getUser();
            // for example, user 42 and request 7 give users/42/requests/7.
            String url = String.format(Const.buildAuthUrl("users/%1$s/requests/%2$s"),
                    IManager.getInstance().get(AuthenticateLogin.class).data.user.id, mRequest_id);

            RestClient rClient = new RestClient(getMainActivity(), url, RequestMethod.DELETE,
                    FriendRequest.class,
                    new HttpCallback<BaseModel>() {
                        @Override
                        public void onHttpSuccess(BaseModel response) {
                            dialog.dismiss();
                            requestData();
                        }

                        @Override
                        public void onHttpError(HttpCallback.Response response) {
                            dialog.dismiss();
                        }
                    });

            rClient.addAuthen();
            // The request id goes into the JSON body as well as the URL.
            rClient.setJSONString(friendRequestModel.toJsonObject(null));
            rClient.runRequest();
        } // end else
    }

    /**
     * This uses the same URL and body as rejectFriendRequest; only the HTTP method, POST, differs.
     */
    public void acceptFriendRequest(final int mRequest_id) {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet),
                    Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            FriendRequest friendRequestModel = new FriendRequest();
            friendRequestModel.request_id = mRequest_id;

            String url = String.format(Const.buildAuthUrl("users/%1$s/requests/%2$s"),
                    IManager.getInstance().get(AuthenticateLogin.class).data.user.id, mRequest_id);

            RestClient rClient = new RestClient(getMainActivity(), url, RequestMethod.POST,
                    FriendRequest.class, new HttpCallback<BaseModel>() {
                @Override
                public void onHttpSuccess(BaseModel response) {
                    dialog.dismiss();
                    requestData();
                }

                @Override
                public void onHttpError(HttpCallback.Response response) {
                    dialog.dismiss();
                }
            });

            rClient.addAuthen();
            rClient.setJSONString(friendRequestModel.toJsonObject(null));
            rClient.runRequest();
        } // end else
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_yours_friend;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter returning the FRIEND_GET rows built in setupData.
        final FriendRequest.FRIEND_GET friend_get = (FriendRequest.FRIEND_GET) parent.getAdapter().getItem(position);

        if (!friend_get.isFriend) {
            // The clicked button's id chooses between accept and reject; any other id does
            // nothing.
            dialogWith2Buttons = new DialogWith2Buttons(getMainActivity(), this,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.btn_ok:
                                    acceptFriendRequest(friend_get.request_id);
                                    break;

                                case R.id.btn_no:
                                    rejectFriendRequest(friend_get.request_id);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
            dialogWith2Buttons.setButtonLeft(R.id.btn_ok, "Accept");
            dialogWith2Buttons.setButtonRight(R.id.btn_no, "Reject");
            dialogWith2Buttons.setTitle("New Friends Request");
            dialogWith2Buttons.setContent(getString(R.string.text_request_confirm));
            dialogWith2Buttons.show();

        } else if (friend_get.isFriend) {
            Bundle b = new Bundle();
            // The friend's user object goes to FriendTabView as a serializable argument.
            b.putSerializable("key_item_user_detail", friend_get.user);
            FriendTabView detail = new FriendTabView();
            detail.setArguments(b);
            showNext(detail, AnimationType.Horizontal, true);
        }

    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onHttpSuccess(BaseModel response) {
        // A null response is treated as having no friends; the main and progress views are not
        // toggled on this path.
        if (response == null) {
            lvMyRequest.setVisibility(View.GONE);
            tv_no_friends.setVisibility(View.VISIBLE);
        } else {
            if (response != null
                    && response instanceof FriendRequest.REQUEST_PARSE) {
                FriendRequest.REQUEST_PARSE parseModel = (FriendRequest.REQUEST_PARSE) response;
                // Caching the response lets the next onActivityCreated skip the network call.
                IManager.getInstance().put(FriendRequest.REQUEST_PARSE.class, response);
                setupData(parseModel);
            }
        }

        // A plain FriendRequest response starts another fetch of the list.
        if (response != null
                && response instanceof FriendRequest) {

            requestData();
        }

        // The refresh indicator is cleared after a fixed 2000 ms delay, so it stays visible for 2
        // seconds even after a fast response.
        lvMyRequest.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvMyRequest.onRefreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onHttpError(HttpCallback.Response response) {
        // Any error hides the list and shows the empty message, even if rows were shown before.
        lvMyRequest.setVisibility(View.GONE);
        tv_no_friends.setVisibility(View.VISIBLE);
        viewFriendMain.setVisibility(View.VISIBLE);
        viewFriendPG.setVisibility(View.GONE);
        lvMyRequest.onRefreshComplete();
        Log.i("uk.co.calreno.hackmeter.main.profile.YoursFriendFragment",
                "onHttpError (line 93): ----------------> user fail");
    }
}
