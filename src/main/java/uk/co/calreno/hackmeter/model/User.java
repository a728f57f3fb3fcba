/*
 * Models a user parsed from JSON, with @Expose fields for Gson and a few fields mapped to a user
 * table through DatabaseField annotations. Static helpers manage the signed-in session. getUser
 * reads the user nested in the AuthenticateLogin held by IManager, while getUserData and
 * putUserData use a separate User entry. logOut stops the current fragment's timer and GPS and
 * posts a logout request, then calls clearData. clearData wipes transactions, preferences, the
 * Hack and Event tables and IManager config, signs out of Facebook and Twitter and opens
 * LoginActivity.
 */
package uk.co.calreno.hackmeter.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.share.twitter.v2.TwitterSession;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.annotations.Expose;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.base.LoginActivity;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

@DatabaseTable("user")
public class User extends BaseModel {

    @Expose
    public Profile profile;

    @Expose
    public Setting settings;

    @Expose
    public int friend_id;

    @Expose
    public Hack.Coordinate current_location;

    @Expose
    public String status;

    @DatabaseField(dataType = DataType.INTEGER, name = "id")
    @Expose
    public int id;

    @DatabaseField(dataType = DataType.TEXT, name = "user_name")
    @Expose
    public String name;

    @DatabaseField(dataType = DataType.TEXT, name = "email")
    @Expose
    public String email;

    @Expose
    public String visibility;

    @Expose
    public double average_speed;

    @Expose
    public double overall_distance;

    @DatabaseField(dataType = DataType.INTEGER, name = "horse_count")
    @Expose
    public int horse_count;

    @Expose
    public List<Device> devices;

    @Expose
    public List<String> disciplines;

    @Expose
    public List<String> purchases;


    /**
     * Does nothing, not even navigation, when IManager holds no AuthenticateLogin. Otherwise it
     * clears local data before it starts LoginActivity and finishes the given activity.
     */
    public static void clearData(Activity context) {
        AuthenticateLogin authen = IManager.getInstance().get(AuthenticateLogin.class);
        if (authen == null) {
            return;
        }
        // getPendingHacks returns -1 on error, which also skips the clearing.
        if (Transaction.getPendingHacks(App.getInstance()) > 0) {
            Transaction.clearTransactions(App.getInstance());
        }
        SharedPreferences mAppSharedPreferences = AppPreferences.getSingleInstance(App.getInstance()).getAppPrefs();
        // Blanking the active hack matters because addHackEventToTransaction uses any non-empty
        // value as the row key.
        mAppSharedPreferences.edit().putString(Const.ACTIVE_HACK, "").apply();
        mAppSharedPreferences.edit().putString(Const.INCOMPLETE_HACK, "").apply();
        mAppSharedPreferences.edit().putString("login_with", "").apply();
        DatabaseAccessor<Hack> hackDatabaseAccessor = new DatabaseAccessor<>(Hack.class);
        hackDatabaseAccessor.delete(null);
        DatabaseAccessor<Event> eventDatabaseAccessor = new DatabaseAccessor<>(Event.class);
        eventDatabaseAccessor.delete(null);
        IManager.getInstance().clear(App.configManager);
        logoutFaceBook(context);
        logoutTwitter(context);
        Bundle bundle = new Bundle();
        bundle.putInt("state_login", Const.getStateLogin());
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * When called from MainActivityV2, stops the current nested fragment's timer and GPS before
     * anything is cleared.
     */
    public static void logOut(Activity context) {
        // Initializes the Facebook SDK before clearData reaches logoutFaceBook, which reads the
        // current access token.
        FacebookSdk.sdkInitialize(context);
        if (context instanceof MainActivityV2) {
            NestedFragment fragment = ((MainActivityV2) context).getCurrentPageFragment().getCurrentFragment();
            if (fragment.getTimerService() != null) {
                if (fragment.getTimerService().getTimer() != null) {
                    fragment.getTimerService().getTimer().stop();
                }
            }
            if (fragment.getGpsService() != null) {
                fragment.getGpsService().stopGps();
            }

        }
        // The user id comes from getUser, so it is read here, before clearData runs.
        String url = String.format(Const.buildAuthUrl("users/%1$s/logout"), User.getUser().id);
        // Both callbacks are empty, so the server's answer is ignored and clearData runs as soon
        // as runRequest returns.
        RestClient client = new RestClient(context, url, RequestMethod.POST, BaseModel.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {

            }

            @Override
            public void onHttpError(HttpCallback.Response response) {

            }
        });
        AuthenticateLogin authenticateLogin = new AuthenticateLogin();
        // The body is JSON built by concatenation and carries the device_token field of a newly
        // constructed AuthenticateLogin.
        client.setJSONString("{\"device_token\":\"" + authenticateLogin.device_token + "\"}");

        client.addAuthen();
        client.runRequest();

        clearData(context);
    }

    /**
     * Reads the user nested in the stored AuthenticateLogin. When none is stored, get returns
     * null, as clearData's check allows, and the chained field access throws NullPointerException.
     */
    public static User getUser() {
        return IManager.getInstance().get(AuthenticateLogin.class).data.user;
    }

    /**
     * A separate entry from getUser: returns the User that putUserData stored under the User class
     * key.
     */
    public static User getUserData() {
        return IManager.getInstance().get(User.class);
    }

    public static void putUserData(User user) {
        IManager.getInstance().put(User.class, user);
    }

    public static void logoutFaceBook(Activity context) {

        // Logs out of Facebook only when an access token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

    }

    public static void logoutTwitter(Activity context) {

        //Twitter-related connection
        final TwitterSession twitterSettingSession = new TwitterSession(context);
        // Resets the stored Twitter access token through a session built on the given activity.
        twitterSettingSession.resetAccessToken();

    }

    public static class Profile extends BaseModel {

        @Expose
        public String date_of_birth;

        @Expose
        public String about_me;

        @Expose
        public String location;

        @Expose
        public String profile_image;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing User.
     */
    public class Device extends BaseModel {

        @Expose
        public int id;

        @Expose
        public String device_token;

        @Expose
        public int active;

        @Expose
        public String os;
    }

    public static class Setting extends BaseModel {

        @Expose
        public String visibility;

        @Expose
        public String measurement;
    }

    public static class YourHack extends BaseModel {

        @Expose
        public String name;

        @Expose
        public String title;

        @Expose
        public String image;
    }
}
