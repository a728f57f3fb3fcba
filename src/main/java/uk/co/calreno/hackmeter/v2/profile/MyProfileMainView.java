/*
 * Hosts the profile screen: a view pager of nested pages plus a friend-finding flow started from
 * the search menu item. When onActivityCreated runs, it shows only the hack page if the
 * "Direct_navigation" preference is "navFromDashboard", and otherwise three swipeable tabs. The
 * current page index is kept in flag, and onCreateOptionsMenu reads it to choose which of the edit
 * and search items stay. The search dialog offers Facebook, Twitter or Email; each path gathers
 * friend ids or email addresses into stringList and POSTs them to a backend endpoint. A matching
 * response opens FriendSearchView. The progress dialog and Facebook CallbackManager are created in
 * onActivityCreated, so every later path relies on that having run first.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.SwipeyTabsView;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.share.twitter.v2.TwitterSession;
import com.calnorix.templateproject.share.twitter.v2.Twitter_Handler;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.SwipeyTabAdapter;
import uk.co.calreno.hackmeter.adapter.ViewPagerAdapter;
import uk.co.calreno.hackmeter.dialog.DialogShare;
import uk.co.calreno.hackmeter.model.FriendRequest;
import uk.co.calreno.hackmeter.model.GraphUser;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;
import uk.co.calreno.hackmeter.v2.profile.friend.FriendSearchView;

public class MyProfileMainView extends NestedFragment implements View.OnClickListener {

    /**
     * Set in onCreate and read in onActivityCreated to choose between the single-page and the
     * tabbed pager.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private ViewPager mPager;
    private ViewPagerAdapter mPagerAdapter;
    private SwipeyTabAdapter swipeyTabAdapter;
    //the sub views
    private SparseArray<NestedFragment> pages = new SparseArray<>();
    private SparseArray<String> tabs = new SparseArray<>();

    private SwipeyTabsView swipey_tabs;
    /**
     * Menu mode read by onCreateOptionsMenu: 0 keeps only edit, 1 keeps neither, 2 keeps only
     * search, and any other value keeps both. It holds the pager position, or 1 in the single-page
     * mode.
     */
    private int flag;

    /**
     * Shared by the Twitter, Email and Facebook paths, each of which overwrites it with the ids or
     * addresses it is about to post.
     */
    private List<String> stringList;
    /**
     * Shown before each backend request and dismissed in both the success and the error callback
     * of that request.
     */
    private TransparentProgressDialog dialog;
    /**
     * Receives Facebook login results forwarded from onActivityResult, so the callback registered
     * in requestUserFb can fire.
     */
    private CallbackManager callbackManager;
    private Twitter_Handler twitter;

    /**
     * twitter4j client built in onDoTwitter and then used on the background thread of requestTw.
     */
    Twitter twitter1;
    @Override
    public String getActionBarTitle() {
        return "My Profile";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);
        // Initialize Shared Preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the Facebook login screen to the SDK. This needs callbackManager,
        // which is only set in onActivityCreated.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu so that the edit/search menu is the only one shown
        // for this fragment.
        menu.clear();
        inflater.inflate(R.menu.menu_edit_search, menu);

        MenuItem itemEdit = menu.findItem(R.id.action_edit);
        MenuItem itemSearch = menu.findItem(R.id.action_search);


        // Example: on the hack tab (position 1) both items are removed; on the friends tab
        // (position 2) search stays and edit goes.
        if (flag == 0) {
            menu.removeItem(itemSearch.getItemId());
        } else if (flag == 1) {
            menu.removeItem(itemEdit.getItemId());
            menu.removeItem(itemSearch.getItemId());
        } else if (flag == 2){
            menu.removeItem(itemEdit.getItemId());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Local variable that shadows the field; it is the return value, true for the two items
        // handled here.
        boolean flag = true;

        switch (item.getItemId()) {

            case R.id.action_edit:
                showNext(new MyProfileEditView(), AnimationType.Horizontal, true);
                break;

            case R.id.action_search:
                // The dialog's single listener dispatches by the clicked button's id to the
                // Facebook, Twitter or Email lookup.
                final DialogShare dialogSearch = new DialogShare(getActivity(), this,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {

                                    case R.id.btnShareFacebook:
                                        // With an existing Facebook token, friends are queried at
                                        // once; without one, requestUserFb logs in first and then
                                        // runs the same query.
                                        if (AccessToken.getCurrentAccessToken() != null) {
                                            new GraphRequest(
                                                    AccessToken.getCurrentAccessToken(),
                                                    "/me/friends",
                                                    null,
                                                    HttpMethod.GET,
                                                    new GraphRequest.Callback() {
                                                        public void onCompleted(GraphResponse response) {
                                                            // handle the result
                                                            if (response.getError() == null) {
                                                                JSONObject posts = response.getJSONObject();
                                                                JSONArray data = posts.optJSONArray("data");
                                                                ArrayList<GraphUser> friendList = new ArrayList<GraphUser>();
                                                                // Each entry's id and name are copied into a
                                                                // GraphUser; an entry missing either field throws
                                                                // JSONException, is logged, and is left out of the
                                                                // list.
                                                                for (int x = 0; x < data.length(); x++) {
                                                                    try {
                                                                        GraphUser fb_friend = new GraphUser();
                                                                        JSONObject object = data.getJSONObject(x);
                                                                        fb_friend.id = object.getString("id");
                                                                        fb_friend.name = object.getString("name");
                                                                        friendList.add(fb_friend);
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                // getFBFriend keeps only the ids and posts them to
                                                                // the backend.
                                                                getFBFriend(friendList);
                                                            }
                                                        }
                                                    }
                                            ).executeAsync();
                                        } else {
                                            requestUserFb();
                                        }
                                        break;

                                    case R.id.btnShareTwitter:
                                        requestTwitter();
                                        break;

                                    case R.id.btnShareEmail:
                                        // The loading dialog is shown first, and the contact scan
                                        // in requestEmail starts 3000 ms later on this Handler's
                                        // thread. The call is scheduled only if the dialog reports
                                        // that it is showing.
                                        dialog.show();
                                        if (dialog.isShowing()){
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestEmail();
                                                }
                                            }, 3000);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                dialogSearch.setTitle("Find Friends");
                dialogSearch.setCancelable(false);
                dialogSearch.setButtonEmail(R.id.btnShareEmail, "Email");
                dialogSearch.setButtonFacebook(R.id.btnShareFacebook, "Facebook");
                dialogSearch.setButtonTwitter(R.id.btnShareTwitter, "Twitter");
                dialogSearch.setButtonCancel(R.id.btnShareCancel, "Cancel");
                dialogSearch.show();
                break;

            default:
                // Items not handled here go to the superclass, and its answer is returned.
                flag = super.onOptionsItemSelected(item);

        }
        return flag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UtilABTitle title = new UtilABTitle(getMainActivity(), getActionBarTitle());
        title.setTilteMain();
        //opened from the dashboard navigation -> show only the hack page
        if (prefs.getString("Direct_navigation","").equals("navFromDashboard")) {
            initDirectViewPager();
        }else {
            initViewPager();
        }

        // Loading Dialog
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");
        dialog.setCancelable(false);


        // The SDK is initialised before the CallbackManager is created and before any Graph
        // request or login is made.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();

    }

    /**
     * Registers a page and its title under the same position key in pages and tabs, which the
     * pager and tab adapters read. The two arrays must share keys.
     */
    public void setupTab(int position, NestedFragment pageView) {

        pages.put(position, pageView);
        tabs.put(position, pageView.getActionBarTitle());
    }

    public void initDirectViewPager(){
        setupTab(0, new MyProfileHackView());
        mPager = (ViewPager) findViewById(R.id.pager);

        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), pages);
        mPager.setAdapter(mPagerAdapter);
        // Direct mode has no page-change listener, so page 0 is told it is selected here. Setting
        // flag to 1 hides both menu items, and invalidateOptionsMenu makes onCreateOptionsMenu run
        // again with that value.
        NestedFragment currentFrag = (NestedFragment) mPagerAdapter.getItem(0);
        currentFrag.onPageSelected();
        flag = 1;
        getMainActivity().invalidateOptionsMenu();
    }

    private void initViewPager(){
        // The positions match the flag values in onCreateOptionsMenu: 0 is the profile tab (edit
        // shown), 1 the hack tab (nothing shown) and 2 the friends tab (search shown).
        setupTab(0, new MyProfileView());
        setupTab(1, new MyProfileHackView());
        setupTab(2, new MyProfileFriendView());
        mPager = (ViewPager) findViewById(R.id.pager);

        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), pages);
        mPager.setAdapter(mPagerAdapter);

        swipey_tabs = (SwipeyTabsView) findViewById(R.id.swipey_tabs);
        swipeyTabAdapter = new SwipeyTabAdapter(getMainActivity(), tabs, R.layout.tab_swipey);
        swipey_tabs.setAdapter(swipeyTabAdapter);
        // Binds the tab strip to the pager so that swiping and tab selection follow each other.
        swipey_tabs.setViewPager(mPager);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When a page is selected it is notified, its position becomes the menu mode, the
                // menu is rebuilt and the tab strip redraws its highlight.
                NestedFragment currentFrag = (NestedFragment) mPagerAdapter.getItem(position);
                currentFrag.onPageSelected();
                flag = position;
                getMainActivity().invalidateOptionsMenu();
                swipey_tabs.notifyDatasetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    //Connect Twitter
    public void requestTwitter(){
        twitter = new Twitter_Handler(getMainActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setListener(twitterListener);

        if (twitter.hasAccessToken())
        {
            TwitterSession session = new TwitterSession(getMainActivity());
            onDoTwitter(session.getAccessToken());

        }else
        {
            twitter.authorize();
        }
    }

    /**
     * Both outcomes of Twitter authorization come here: errors show a toast, and completion reads
     * the token from TwitterSession and starts the follower lookup.
     */
    private Twitter_Handler.TwDialogListener twitterListener = new Twitter_Handler.TwDialogListener() {

        @Override
        public void onError(String value) {
            showToast("Can not connect twitter, Please try again later!");
        }
        @Override
        public void onComplete(String value) {
            TwitterSession session = new TwitterSession(getMainActivity());
            onDoTwitter(session.getAccessToken());
        }
    };

    /**
     * Builds a twitter4j client from the consumer key and secret plus the user token and secret.
     * The handler is rebuilt because requestTw reads the user id from it.
     */
    public void onDoTwitter(final twitter4j.auth.AccessToken accessToken){
        twitter = new Twitter_Handler(getMainActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setListener(twitterListener);

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
                .setOAuthAccessToken(accessToken.getToken())
                .setOAuthAccessTokenSecret(accessToken.getTokenSecret());

        Configuration configuration = cb.build();

        twitter1 = new TwitterFactory(configuration).getInstance();

        requestTw request = new requestTw();
        request.execute();
    }

    /**
     * Fetches follower ids off the main thread, then posts them to "friends/twitter" from
     * onPostExecute on the main thread.
     */
    private class requestTw extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            stringList = new ArrayList<String>();
            // A cursor of -1 asks for the first page; each loop stores the next cursor, and the
            // loop stops when hasNext reports that no page follows.
            long lCursor = -1;
            long lId =  twitter.getUserId();
            IDs oFollowerIDs;
            try {
                do {
                    // fetch one page of follower ids and move the cursor on
                    oFollowerIDs = twitter1.getFollowersIDs(lId, lCursor);
                    for (long lUserID : oFollowerIDs.getIDs()) {
                        stringList.add(String.valueOf(lUserID));
                    }
                    lCursor = oFollowerIDs.getNextCursor();
                }while (oFollowerIDs.hasNext());
            } catch (TwitterException e) {
                // On a Twitter error only the message is logged; the ids collected before the
                // failure are still posted in onPostExecute.
                Log.i("fetchFollowers", String.valueOf(e.getErrorMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is shown here and dismissed in both HTTP callbacks.
            dialog.show();
            FriendRequest.TWParse parse = new FriendRequest.TWParse();
            parse.twitter_ids = stringList;

            String requestUrl = String.format(Const.buildAuthUrl("friends/twitter"));
            RestClient client = new RestClient(getMainActivity(), requestUrl, RequestMethod.POST,
                    FriendRequest.requestFriend.class, new HttpCallback<BaseModel>() {
                @Override
                public void onHttpSuccess(BaseModel response) {
                    dialog.dismiss();
                    // Only a requestFriend response opens FriendSearchView; the argument key
                    // ("key_item_list_tt" here, "_email" or "_fb" elsewhere) tells it which source
                    // the list came from.
                    if (response != null && response instanceof FriendRequest.requestFriend)
                    {
                        FriendRequest.requestFriend profile = (FriendRequest.requestFriend) response;
                        Bundle args = new Bundle();
                        args.putSerializable("key_item_list_tt", profile);

                        FriendSearchView frmChangePwd = new FriendSearchView();
                        frmChangePwd.setArguments(args);
                        showNext(frmChangePwd, AnimationType.Vertical, true);
                    }

                }
                @Override
                public void onHttpError(HttpCallback.Response response) {
                    dialog.dismiss();
                }
            });
            // Sends an authenticated JSON POST whose body is the serialized id list.
            client.addAuthen();
            client.addJsonContentType();
            client.setShowLog(true);
            client.setJSONString(parse.toJsonObject(null));
            client.runRequest();
        }
    }

    /**
     * Collects every contact email address and posts it to "friends/find"; it is called from the
     * delayed Handler task in the search dialog.
     */
    public void requestEmail(){
        stringList = getNameEmailDetails();
        FriendRequest.postEmailFriend parse = new FriendRequest.postEmailFriend();
        parse.emails = stringList;

        String requestUrl = String.format(Const.buildAuthUrl("friends/find"));
        RestClient client = new RestClient(getMainActivity(), requestUrl, RequestMethod.POST,
                FriendRequest.requestFriend.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                dialog.dismiss();
                if (response != null && response instanceof FriendRequest.requestFriend)
                {
                    FriendRequest.requestFriend profile = (FriendRequest.requestFriend) response;
                    Bundle args = new Bundle();
                    args.putSerializable("key_item_list_email", profile);

                    FriendSearchView frmChangePwd = new FriendSearchView();
                    frmChangePwd.setArguments(args);
                    showNext(frmChangePwd, AnimationType.Vertical, true);
                }
            }
            @Override
            public void onHttpError(HttpCallback.Response response) {
                dialog.dismiss();
            }
        });
        client.addAuthen();
        client.addJsonContentType();
        client.setShowLog(true);
        client.setJSONString(parse.toJsonObject(null));
        client.runRequest();
    }

    /**
     * For each contact, a second query reads the email rows with that contact id, and every
     * non-null address is added. An address stored on two contacts appears twice, and an empty
     * contact list gives an empty result. It makes one email query per contact.
     */
    public List<String> getNameEmailDetails() {
        dialog.show();
        List<String> names = new ArrayList<>();
        ContentResolver cr = getMainActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts._ID));
                Cursor cur1 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cur1.moveToNext()) {
                    //to get the contact emails
                    String email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (email != null) {
                        names.add(email);
                    }
                }
                // Each inner cursor is closed before moving to the next contact, so only one email
                // cursor is open at a time.
                cur1.close();
            }
        }
        cur.close();
        return names;
    }

    @Override
    public int getFrameContainer() {
        // The layout that holds R.id.pager and R.id.swipey_tabs; both init methods find those
        // views in it.
        return R.layout.fragment_swipey_tab;
    }

    @Override
    protected boolean showActionBack() {
        return false;
    }

    /**
     * Posts the Facebook friend ids to "friends/facebook"; on success FriendSearchView opens with
     * the "key_item_list_fb" argument.
     */
    public void postFBFriend(List<String> fb_friend){
        dialog.show();
        FriendRequest.FBParse parse = new FriendRequest.FBParse();
        parse.facebook_ids = fb_friend;

        String requestUrl = String.format(Const.buildAuthUrl("friends/facebook"));
        RestClient client = new RestClient(getMainActivity(), requestUrl, RequestMethod.POST,
                FriendRequest.requestFriend.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                dialog.dismiss();
                if (response != null && response instanceof FriendRequest.requestFriend)
                {
                    FriendRequest.requestFriend profile = (FriendRequest.requestFriend) response;
                    Bundle args = new Bundle();
                    args.putSerializable("key_item_list_fb", profile);

                    FriendSearchView frmChangePwd = new FriendSearchView();
                    frmChangePwd.setArguments(args);
                    showNext(frmChangePwd, AnimationType.Vertical, true);
                }

            }
            @Override
            public void onHttpError(HttpCallback.Response response) {
                dialog.dismiss();
            }
        });
        client.addAuthen();
        client.addJsonContentType();
        client.setShowLog(true);
        client.setJSONString(parse.toJsonObject(null));
        client.runRequest();
    }

    //Connect Facebook
    public void getFBFriend(ArrayList<GraphUser> listFriend){
        stringList = new ArrayList<String>();
        for (int x = 0; x < listFriend.size(); x++) {
            stringList.add(listFriend.get(x).id);
        }
        postFBFriend(stringList);
    }

    /**
     * Starts the Facebook login with the listed read permissions, then registers the callback that
     * runs the same /me/friends query as the search dialog once login succeeds.
     */
    public void requestUserFb() {
        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                Arrays.asList("public_profile", "user_friends",
                        "user_photos", "user_birthday",
                        "user_likes", "email",
                        "user_status", "user_about_me"));

            // The callback goes on callbackManager, which gets the login result through
            // onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (loginResult != null){
                                new GraphRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        "/me/friends",
                                        null,
                                        HttpMethod.GET,
                                        new GraphRequest.Callback() {
                                            public void onCompleted(GraphResponse response) {
                                                // handle the result
                                                if (response.getError() == null) {
                                                    JSONObject posts = response.getJSONObject();
                                                    JSONArray data = posts.optJSONArray("data");
                                                    ArrayList<GraphUser> friendList = new ArrayList<GraphUser>();
                                                    for (int x = 0; x < data.length(); x++) {
                                                        try {
                                                            GraphUser fb_friend = new GraphUser();
                                                            JSONObject object = data.getJSONObject(x);
                                                            fb_friend.id = object.getString("id");
                                                            fb_friend.name = object.getString("name");
                                                            friendList.add(fb_friend);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    getFBFriend(friendList);
                                                }
                                            }
                                        }
                                ).executeAsync();
                            }
                        }
                        @Override
                        public void onCancel() {
                            // Cancel and error only show a toast, so the friend lookup does not
                            // run.
                            Toast.makeText(getActivity(), "cancelled", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onError(FacebookException exception) {
                            Toast.makeText(getActivity(), "error: " + exception.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
