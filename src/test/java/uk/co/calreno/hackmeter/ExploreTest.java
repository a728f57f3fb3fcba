/*
 * Drives the explore page (page 3) against the test server: rides posted as other riders through
 * the API become map markers, and the tests click them, filter them and open a friend's live ride.
 * Before each test the device is placed at 51.5, -0.1 and a second rider, Ned, is registered, with
 * his token and id kept so rides and requests can be posted as him. Markers are found by latitude
 * through pinAt, so each test puts its rides at different latitudes. The live-tracking test sets a
 * test purchase, and the @After method clears it so every other test runs unpaid.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.inappbilling.IabHelper;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;
import uk.co.calreno.hackmeter.v2.explore.ExploreFriendTrackingView;
import uk.co.calreno.hackmeter.v2.explore.ExploreMainView;
import uk.co.calreno.hackmeter.v2.profile.ProfileHackDetailView;
import uk.co.calreno.hackmeter.v2.profile.friend.FriendTabView;

public class ExploreTest extends AppTestCase {

    /**
     * Ned's token and server id, used to act as him through the API instead of as the signed-in
     * user (token, uid).
     */
    private String nedToken;
    private int nedId;

    @Before
    public void riders() throws Exception {
        gpsAt(51.5, -0.1);
        nedToken = registerOnServer("Ned", "ned@example.com", "abc123");
        nedId = server.findUser("ned@example.com").get("id").getAsInt();
    }

    @After
    public void unpaid() {
        // Clears the purchase set by the live-tracking test, so a later test never starts with it
        // in place.
        IabHelper.setTestPurchase(null);
    }

    private MainActivityV2 explore() throws Exception {
        return page(3);
    }

    /**
     * Returns the first marker whose latitude matches within 1e-9 degrees, or null when none does.
     * Longitude is ignored, so two rides at one latitude could not be told apart.
     */
    private static Marker pinAt(NestedFragment screen, double lat) throws Exception {
        for (Marker pin : AppTestCase.<List<Marker>>onMap(screen, "markers")) {
            if (Math.abs(pin.getPosition().latitude - lat) < 1e-9) {
                return pin;
            }
        }
        return null;
    }

    @Test
    public void nearMeShowsRidesAroundWhoseRiderLeadsToRideAndProfile() throws Exception {
        rideOnServer(nedToken, nedId, "8001", "Downs");
        MainActivityV2 main = explore();
        ExploreMainView explore = (ExploreMainView) screen(main);
        // Ned's ride was recorded at 51.5, the device's own latitude, so its pin is found there.
        Marker pin = pinAt(explore, 51.5);
        explore.onMarkerClick(pin);
        settle();
        assertEquals("Ned", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).getText().toString());
        assertEquals("Downs", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHackTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHack).performClick();
        settle();
        assertTrue(screen(main) instanceof ProfileHackDetailView);
        // Back returns to the explore screen. The screen and its pin are looked up again rather
        // than reusing the earlier references.
        main.onBackPressed();
        settle();
        explore = (ExploreMainView) screen(main);
        explore.onMarkerClick(pinAt(explore, 51.5));
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnProfile).performClick();
        settle();
        assertTrue(screen(main) instanceof FriendTabView);
    }

    @Test
    public void friendsFilterShowsFriendsRidesOnly() throws Exception {
        String oliveToken = registerOnServer("Olive", "olive@example.com", "abc123");
        int oliveId = server.findUser("olive@example.com").get("id").getAsInt();
        // Olive asks the signed-in user for friendship, and the user reads the id of the first
        // pending request and accepts it. This makes Olive a friend while Ned stays a stranger.
        api("POST", "users/" + oliveId + "/requests", "{\"friend_id\":" + uid + "}", oliveToken);
        int request = api("GET", "users/" + uid + "/friends", null, token).getAsJsonObject("data")
                .getAsJsonArray("requests").get(0).getAsJsonObject().get("id").getAsInt();
        api("POST", "users/" + uid + "/requests/" + request, "{}", token);
        // Olive's finished ride is at latitude 55.9, far from Ned's at 51.5, so the two pins can
        // be told apart before and after the friends filter.
        api("POST", "users/" + oliveId + "/hacks", "{\"hack_id\":\"9101\",\"start_time\":\"2026-12-01 10:00:00\","
                + "\"start_lat\":55.9,\"start_lng\":-3.2,\"queue_id\":1}", oliveToken);
        api("POST", "hacks/9101/end", "{\"end_time\":\"2026-12-01 11:00:00\",\"queue_id\":2}", oliveToken);
        rideOnServer(nedToken, nedId, "8001", "Downs");

        MainActivityV2 main = explore();
        assertTrue(pinAt(screen(main), 51.5) != null);
        menu(main, R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFilterFriend).performClick();
        settle();
        assertTrue(pinAt(screen(main), 55.9) != null);
        assertTrue(pinAt(screen(main), 51.5) == null);
    }

    @Test
    public void liveTrackingStaysLockedUnpaidAndWhenTheReceiptIsRefused() throws Exception {
        MainActivityV2 main = explore();
        // The first attempt runs with no test purchase: confirming the unlock leaves the button
        // shown and the tracking segment hidden.
        click(main, R.id.btn_unlock);
        answer(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_unlock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.liveTrackingSegment).getVisibility());

        // With a test purchase set, unlocking starts an activity for result. The test answers it
        // with RESULT_OK and hands back the same purchase data the activity was started with.
        IabHelper.setTestPurchase("{\"productId\":\"live_tracking\",\"purchaseToken\":\"t\"}");
        click(main, R.id.btn_unlock);
        answer(true);
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10001, store.requestCode);
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", store.intent.getStringExtra("INAPP_PURCHASE_DATA")));
        // The failure toast, plus empty purchase lists both on the server and in the local user
        // data, show the purchase was not recorded.
        waitFor(() -> "Purchase verification failed.".equals(latestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_unlock).getVisibility());
        assertTrue(server.findUser("rita@example.com").getAsJsonArray("purchases").isEmpty());
        assertTrue(User.getUserData().purchases.isEmpty());
    }

    @Test
    public void aFriendsLiveRideShowsInTheirUnits() throws Exception {
        rideOnServer(nedToken, nedId, "8001", "Downs");
        // Ride 8002 is started but never ended, and gets two points on one latitude. 0.0144
        // degrees of longitude at latitude 51.5 is about 0.998 km, covered in 8 minutes, which is
        // about 7.48 km/h, the figures asserted below.
        api("POST", "users/" + nedId + "/hacks", "{\"hack_id\":\"8002\",\"start_time\":\"2026-12-01 12:00:00\","
                + "\"start_lat\":51.5,\"start_lng\":-0.1,\"queue_id\":1}", nedToken);
        api("POST", "hacks/8002/coordinates", "{\"queue_id\":2,\"coordinates\":["
                + "{\"lat\":\"51.5\",\"lng\":\"-0.1\",\"time\":\"2026-12-01 12:00:00\"},"
                + "{\"lat\":\"51.5\",\"lng\":\"-0.0856\",\"time\":\"2026-12-01 12:08:00\"}]}", nedToken);
        MainActivityV2 main = explore();
        // Ned's user record is fetched with the signed-in user's token and passed as the
        // serialized argument the tracking view reads.
        User ned = new Gson().fromJson(api("GET", "users/" + nedId, null, token).getAsJsonObject("data"), User.class);
        Bundle args = new Bundle();
        args.putSerializable(ExploreFriendTrackingView.KEY_ITEM_USER, ned);
        ExploreFriendTrackingView tracking = new ExploreFriendTrackingView();
        tracking.setArguments(args);
        screen(main).showNext(tracking, AnimationType.NONE, true);
        settle();
        // About 0.998 km shows as 1, with a km unit label.
        assertEquals("1", text(main, R.id.tvKm));
        assertEquals("km", text(main, R.id.tvKmText));
        assertEquals("7.48", text(main, R.id.tvSpeed));
    }
}
