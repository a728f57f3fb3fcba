/*
 * Exercises the friends tab on page 1 against the test server: accepting and declining pending
 * requests, finding other riders through the contacts, Facebook and Twitter search buttons, and a
 * friend's page that shows their public rides and horses and takes a request. Setup registers a
 * second rider, Ned, whose token and id let tests act as him through the API. The helpers open the
 * tab, read list rows as name-plus-kind strings, and run a search whose results come back as
 * 'name:status' pairs, so each check compares one string.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.model.Friend;
import uk.co.calreno.hackmeter.model.FriendRequest;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.profile.friend.FriendSearchView;
import uk.co.calreno.hackmeter.v2.profile.friend.FriendTabView;

public class FriendsTest extends AppTestCase {

    private String nedToken;
    private int nedId;

    @Before
    public void riders() throws Exception {
        nedToken = registerOnServer("Ned", "ned@example.com", "abc123");
        nedId = server.findUser("ned@example.com").get("id").getAsInt();
    }

    /**
     * Page 1 is opened and its pager moved to the third page, which holds the friends list.
     * settle() runs before the list is read.
     */
    private MainActivityV2 friendsTab() throws Exception {
        MainActivityV2 main = page(1);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        return main;
    }

    private static ListView friendRows(MainActivityV2 main) {
        return (ListView) main.findViewById(R.id.lvMyFriend);
    }

    /**
     * Formats the adapter item at position as the name followed by friend or request; Ned's
     * pending request reads 'Ned request'. The tests read positions from 1 up.
     */
    private static String row(MainActivityV2 main, int position) {
        FriendRequest.FRIEND_GET row = (FriendRequest.FRIEND_GET) friendRows(main).getAdapter().getItem(position);
        return row.user.name + (row.isFriend ? " friend" : " request");
    }

    /** searches with the find-friends dialog's button and returns the names found */
    private static String search(MainActivityV2 main, int button) throws Exception {
        menu(main, R.id.action_search);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Advances the main looper by three seconds before settling, so delayed work started by
        // the button click has run before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        // The Twitter button needs approveTwitter() before the search screen can appear.
        if (button == R.id.btnShareTwitter) {
            approveTwitter();
        }
        waitFor(() -> screen(main) instanceof FriendSearchView);
        ListView found = (ListView) main.findViewById(R.id.lvFriendSearch);
        StringBuilder names = new StringBuilder();
        // Each found rider becomes 'name:status' plus a space, and the trailing space is trimmed.
        // One result, Ned with status none, gives 'Ned:none'; no results give an empty string.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            Friend friend = (Friend) found.getAdapter().getItem(i);
            names.append(friend.name).append(':').append(friend.status).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void acceptAndDeclineFriendRequests() throws Exception {
        String oliveToken = registerOnServer("Olive", "olive@example.com", "abc123");
        // Ned sends his request first and Olive second, and the list shows them in that order at
        // rows 1 and 2.
        api("POST", "users/" + nedId + "/requests", "{\"friend_id\":" + uid + "}", nedToken);
        api("POST", "users/" + server.findUser("olive@example.com").get("id").getAsInt() + "/requests",
                "{\"friend_id\":" + uid + "}", oliveToken);
        MainActivityV2 main = friendsTab();
        assertEquals("Ned request", row(main, 1));
        assertEquals("Olive request", row(main, 2));

        // Accepting Ned at row 1 moves him below the remaining request and marks him a friend.
        shadowOf(friendRows(main)).performItemClick(1);
        answer(true);
        assertEquals("Olive request", row(main, 1));
        assertEquals("Ned friend", row(main, 2));

        // Declining Olive, now at row 1, removes her: the adapter holds two items and row 1 is
        // Ned.
        shadowOf(friendRows(main)).performItemClick(1);
        answer(false);
        assertEquals(2, friendRows(main).getAdapter().getCount());
        assertEquals("Ned friend", row(main, 1));
        // On the server, Ned's friend list now names the signed-in user, Rita.
        JsonObject ned = api("GET", "users/" + nedId + "/friends", null, nedToken).getAsJsonObject("data");
        assertEquals("Rita", ned.getAsJsonArray("friends").get(0).getAsJsonObject().getAsJsonObject("friend").get("name").getAsString());
    }

    @Test
    public void findFriendsFromThePhonesContacts() throws Exception {
        // Of the three addresses, only the one belonging to another registered rider is found. The
        // unregistered address and the user's own address are not listed.
        AddressBook.holds("ned@example.com", "nobody@example.com", "rita@example.com");
        MainActivityV2 main = friendsTab();
        assertEquals("Ned:none", search(main, R.id.btnShareEmail));
    }

    @Test
    public void findFriendsOnFacebook() throws Exception {
        // Ned signs in with a Facebook id, and the device's saved Facebook friends name that id.
        // The result shows the server's name for the account, not the name stored in the
        // preference.
        api("POST", "login/facebook", "{\"facebook_id\":200002,\"access_token\":\"fb-ned\"}", null);
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("facebook_friends", "[{\"id\":\"200002\",\"name\":\"Ned Facebook\"}]").commit();
        MainActivityV2 main = friendsTab();
        assertEquals("Facebook user 200002:none", search(main, R.id.btnShareFacebook));
    }

    @Test
    public void findFriendsOnTwitter() throws Exception {
        // Ned signs in through Twitter, and the search finds him by his screen name.
        api("POST", "login/twitter", "{\"access_token\":{\"oauth_token\":\"t\",\"oauth_token_secret\":\"s\","
                + "\"user_id\":5002,\"screen_name\":\"ned_rides\"}}", null);
        MainActivityV2 main = friendsTab();
        assertEquals("ned_rides:none", search(main, R.id.btnShareTwitter));
    }

    @Test
    public void aRequestCanBeSentBeforeTheRidersPageHasLoaded() throws Exception {
        AddressBook.holds("ned@example.com");
        MainActivityV2 main = friendsTab();
        search(main, R.id.btnShareEmail);
        // Opening Ned's page, tapping add and confirming all happen while the test holds the
        // server object's lock, with idle() instead of settle() between steps. The request is
        // checked only after the lock is released, by polling until Ned has exactly one pending
        // request.
        synchronized (server) {
            shadowOf((ListView) main.findViewById(R.id.lvFriendSearch)).performItemClick(0);
            idle();
            shadowOf(main).clickMenuItem(R.id.action_plus);
            assertEquals("Are you sure you want to add Ned?", dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            idle();
        }
        waitFor(() -> api("GET", "users/" + nedId + "/friends", null, nedToken).getAsJsonObject("data")
                .getAsJsonArray("requests").size() == 1);
    }

    @Test
    public void aFriendsPageShowsTheirProfileRidesAndHorsesAndTakesARequest() throws Exception {
        rideOnServer(nedToken, nedId, "8001", "Downs");
        // Ned's visibility is 'just me' only while the second ride is recorded, then goes back to
        // everyone. His page lists only the first ride, so a ride recorded while hidden stays
        // hidden.
        api("PUT", "users/" + nedId, "{\"settings\":{\"visibility\":\"just me\"}}", nedToken);
        rideOnServer(nedToken, nedId, "8002", "Secret lane");
        api("PUT", "users/" + nedId, "{\"settings\":{\"visibility\":\"everyone\"}}", nedToken);
        api("POST", "users/" + nedId + "/horses", "{\"name\":\"Pepper\",\"breed\":\"Arab\",\"birthday\":\"2011/02/03\"}", nedToken);
        AddressBook.holds("ned@example.com");
        MainActivityV2 main = friendsTab();
        search(main, R.id.btnShareEmail);
        shadowOf((ListView) main.findViewById(R.id.lvFriendSearch)).performItemClick(0);
        settle();
        assertTrue(screen(main) instanceof FriendTabView);
        assertEquals("Rides every day", text(main, R.id.tvFriendInfo));
        ListView rides = (ListView) main.findViewById(R.id.lvFriendHacks);
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals("Downs", ((uk.co.calreno.hackmeter.model.Hack) rides.getAdapter().getItem(0)).title);
        ListView horses = (ListView) main.findViewById(R.id.lvFriendHorses);
        assertEquals("Pepper", ((uk.co.calreno.hackmeter.model.Horse) horses.getAdapter().getItem(0)).name);

        // Adding from the friend's page and confirming leaves a request on Ned's side whose sender
        // is the signed-in user.
        menu(main, R.id.action_plus);
        answer(true);
        JsonArray requests = api("GET", "users/" + nedId + "/friends", null, nedToken).getAsJsonObject("data")
                .getAsJsonArray("requests");
        assertEquals("Rita", requests.get(0).getAsJsonObject().getAsJsonObject("friend").get("name").getAsString());
    }
}
