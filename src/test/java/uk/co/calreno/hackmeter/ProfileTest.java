/*
 * Tests the My Profile page, drawer item 1: the details it shows from the server, profile editing,
 * the rides and friends lists, and a ride's detail screen with its map. It also covers sharing,
 * editing and deleting a ride, and editing its trail. Rides are put on the server with
 * rideOnServer before the page opens, and hackDetail opens the first of them. screen returns the
 * current page's top fragment. settle, idle and waitFor let the screens catch up with requests
 * before anything is asserted. Map state is read through onMap and googleMap, and saved results
 * are checked directly on the test server through server and api.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.v2.base.FacebookHelper;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.profile.EditHackView;
import uk.co.calreno.hackmeter.v2.profile.MyProfileDiscipline;
import uk.co.calreno.hackmeter.v2.profile.MyProfileEditView;
import uk.co.calreno.hackmeter.v2.profile.MyProfileHackView;
import uk.co.calreno.hackmeter.v2.profile.PictureHackView;
import uk.co.calreno.hackmeter.v2.profile.ProfileEditHackTrail;
import uk.co.calreno.hackmeter.v2.profile.ProfileHackDetailView;

public class ProfileTest extends AppTestCase {

    /**
     * My Profile is drawer item 1.
     */
    private MainActivityV2 myProfile() throws Exception {
        return page(1);
    }

    /** My Profile, the hacks tab, the first hack opened */
    private MainActivityV2 hackDetail() throws Exception {
        // With one ride, the hacks list counts 2 rows and the ride sits at position 1, which is
        // why item 1 is clicked.
        rideOnServer(token, uid, "7001", "Bluebell wood");
        MainActivityV2 main = myProfile();
        shadowOf((ListView) main.findViewById(R.id.lvHackHorse)).performItemClick(1);
        settle();
        assertTrue(screen(main) instanceof ProfileHackDetailView);
        return main;
    }

    @Test
    public void myProfileShowsTheServersDetails() throws Exception {
        api("POST", "users/" + uid + "/horses", "{\"name\":\"Bramble\",\"breed\":\"Cob\",\"birthday\":\"2010/04/05\"}", token);
        MainActivityV2 main = myProfile();
        // These values come from the existing account's data on the server. The horse count is 1
        // because of the POST above, and the disciplines are joined with newlines.
        assertEquals("METRIC", text(main, R.id.tvUserMeasur));
        assertEquals("EVERYONE", text(main, R.id.tvUserSharing));
        assertEquals("1", text(main, R.id.tvUserHorse));
        assertEquals("Rides every day", text(main, R.id.tvUserInfo));
        assertEquals("Hacking\nDressage", text(main, R.id.tvUserDisEx));
    }

    @Test
    public void editMyProfile() throws Exception {
        MainActivityV2 main = myProfile();
        menu(main, R.id.action_edit);
        assertTrue(screen(main) instanceof MyProfileEditView);
        ((TextView) main.findViewById(R.id.edtEdtPfName)).setText("");
        click(main, R.id.btnEdtPfSave);
        // An empty name is refused with a miss_infomation dialog before anything is saved.
        assertEquals(main.getString(R.string.miss_infomation), dialogText());

        ((TextView) main.findViewById(R.id.edtEdtPfName)).setText("Rita Rider");
        // Request code 2 with a picture's Uri stands in for a gallery pick, as it does for rides
        // further down.
        screen(main).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        click(main, R.id.btnUserDiscipline);
        assertTrue(screen(main) instanceof MyProfileDiscipline);
        // Row 3 is the discipline later found as "Eventing", and back returns to the edit view
        // with it chosen.
        shadowOf((ListView) main.findViewById(R.id.list_discipline)).performItemClick(3);
        main.onBackPressed();
        settle();
        // These switch measurement to imperial and visibility to just me, which the server record
        // then shows.
        click(main, R.id.tbEdtPfImperial);
        click(main, R.id.tbEdtPfJustMe);
        click(main, R.id.btnEdtPfSave);
        waitFor(() -> main.getString(R.string.text_profile_save).equals(latestToast()));

        JsonObject user = server.findUser("rita@example.com");
        assertEquals("Rita Rider", user.get("name").getAsString());
        assertEquals("imperial", user.getAsJsonObject("settings").get("measurement").getAsString());
        assertEquals("just me", user.getAsJsonObject("settings").get("visibility").getAsString());
        // The picked picture is uploaded, and the profile stores its URL under the server's
        // s3.amazonaws.com/ path.
        assertTrue(user.getAsJsonObject("profile").get("profile_image").getAsString().startsWith(serverUrl + "s3.amazonaws.com/"));
        assertTrue(user.get("disciplines").toString().contains("Eventing"));
        settle();
        assertEquals("IMPERIAL", text(main, R.id.tvUserMeasur));
        final ImageView picture = (ImageView) main.findViewById(R.id.imvUser);
        // The picture loads after saving, so the test waits until the image view holds a
        // 40-pixel-wide bitmap.
        waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void aPictureWhoseProfileSaveFailsIsSavedOnTheNextTry() throws Exception {
        MainActivityV2 main = myProfile();
        menu(main, R.id.action_edit);
        screen(main).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        AuthenticateLogin signedIn = IManager.getInstance().get(AuthenticateLogin.class);
        // Logging out on the server makes the app's token invalid, so the first save fails and the
        // edit view stays open.
        api("POST", "users/" + uid + "/logout", null, signedIn.data.auth_token);
        click(main, R.id.btnEdtPfSave);
        settle();
        assertTrue(screen(main) instanceof MyProfileEditView);
        // A fresh token is written into the stored AuthenticateLogin in place. The second save
        // uploads the picture picked before the failure without picking it again.
        signedIn.data.auth_token = api("POST", "login", "{\"email\":\"rita@example.com\",\"password\":\"abc123\"}", null)
                .getAsJsonObject("data").get("auth_token").getAsString();
        click(main, R.id.btnEdtPfSave);
        waitFor(() -> main.getString(R.string.text_profile_save).equals(latestToast()));
        assertTrue(server.findUser("rita@example.com").getAsJsonObject("profile").get("profile_image").getAsString()
                .startsWith(serverUrl + "s3.amazonaws.com/"));
    }

    @Test
    public void myProfileWhenTheServerFailsStopsLoadingAndRefreshing() throws Exception {
        MainActivityV2 main = page(0);
        // The server is stopped before item 1 is picked, so the profile load fails: a toast
        // appears and viewHackPG is hidden.
        server.stop();
        pick(main, 1);
        assertEquals("Unable to load your profile", latestToast());
        assertEquals(View.GONE, main.findViewById(R.id.viewHackPG).getVisibility());
    }

    @Test
    public void aFailedRefreshOfMyRidesOrFriendsClosesItsHeader() throws Exception {
        rideOnServer(token, uid, "7001", "Bluebell wood");
        MainActivityV2 main = myProfile();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        server.stop();
        assertEquals("Pull to refresh", pull((ListView) main.findViewById(R.id.lvHackHorse)));
        assertEquals("Pull to refresh", pull((ListView) main.findViewById(R.id.lvMyFriend)));
    }

    @Test
    public void myFriendsOfflineStopRefreshing() throws Exception {
        MainActivityV2 main = page(1);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        // With no active network the friends refresh must still end, with its header reset.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Pull to refresh", pull((ListView) main.findViewById(R.id.lvMyFriend)));
    }

    @Test
    public void aRideLeftBeforeItsTrailArrivesDoesNotBreak() throws Exception {
        rideOnServer(token, uid, "7001", "Bluebell wood");
        MainActivityV2 main = myProfile();
        // the ride comes while the screen is up; the trail it then asks for comes after it was left
        answerBeforeTheRest(() -> shadowOf((ListView) main.findViewById(R.id.lvHackHorse)).performItemClick(1),
                () -> main.findViewById(R.id.view_progress_bar).getVisibility() == View.GONE, main::onBackPressed);
        // After back, the profile main view is on top, and the trail answer arriving late must not
        // throw.
        assertTrue(screen(main) instanceof uk.co.calreno.hackmeter.v2.profile.MyProfileMainView);
    }

    @Test
    public void myHacksListShowsTheRidesNewestFirstAndRefreshes() throws Exception {
        rideOnServer(token, uid, "7001", "Bluebell wood");
        MainActivityV2 main = myProfile();
        ListView hacks = (ListView) main.findViewById(R.id.lvHackHorse);
        // One ride gives 2 rows, and a second ride with a refresh gives 3. "Common", the newer
        // ride, then sits at position 1, the first ride row.
        assertEquals(2, hacks.getAdapter().getCount());
        rideOnServer(token, uid, "7002", "Common");
        MyProfileHackView tab = null;
        // The hacks tab is found among the child fragments of the page's top fragment, so its
        // refresh can be called directly.
        for (android.support.v4.app.Fragment page : screen(main).getChildFragmentManager().getFragments()) {
            if (page instanceof MyProfileHackView) {
                tab = (MyProfileHackView) page;
            }
        }
        tab.onRefresh();
        settle();
        hacks = (ListView) main.findViewById(R.id.lvHackHorse);
        assertEquals(3, hacks.getAdapter().getCount());
        assertEquals("Common", ((uk.co.calreno.hackmeter.model.Hack) hacks.getAdapter().getItem(1)).title);
    }

    @Test
    public void hackDetailShowsStatsAndTheWholeTrailInView() throws Exception {
        MainActivityV2 main = hackDetail();
        JsonObject stored = server.hack("7001");
        // The stats are compared with the stored ride: kilometres show DigiUtil's iPart of
        // distance_km, and speed shows speed_km as printed by String.valueOf.
        assertEquals("4", text(main, R.id.tvMin));
        assertEquals(String.valueOf(new uk.co.calreno.hackmeter.util.DigiUtil(stored.get("distance_km").getAsDouble()).iPart),
                text(main, R.id.tvKm));
        assertEquals(String.valueOf(stored.get("speed_km").getAsDouble()), text(main, R.id.tvSpeed));
        List<Polyline> lines = onMap(screen(main), "polylines");
        // The last polyline is the trail, and the stored ride has 3 points.
        assertEquals(3, lines.get(lines.size() - 1).getPoints().size());
        // the camera fits the trail, east to west, into the screen's width less 120 px each side
        int width = main.getResources().getDisplayMetrics().widthPixels;
        List<LatLng> trail = lines.get(lines.size() - 1).getPoints();
        Point west = googleMap(screen(main)).getProjection().toScreenLocation(trail.get(0));
        Point east = googleMap(screen(main)).getProjection().toScreenLocation(trail.get(2));
        // A 2-pixel tolerance allows for the projection's rounding; point 0 is the western end and
        // point 2 the eastern end.
        assertEquals(120, west.x, 2);
        assertEquals(width - 120, east.x, 2);
        // After typeMap is clicked the map type is MAP_TYPE_NORMAL.
        click(main, R.id.typeMap);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap(screen(main)).getMapType());
    }

    @Test
    public void shareAHackByEmailTwitterAndFacebook() throws Exception {
        MainActivityV2 main = hackDetail();
        // The same link must end the email text, be passed to FacebookHelper as URL_SHARE, and
        // begin the tweet followed by a newline.
        String link = serverUrl + "share/7001";
        menu(main, R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareEmail).performClick();
        settle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(link));

        menu(main, R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareFacebook).performClick();
        settle();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookHelper.class.getName(), facebook.getComponent().getClassName());
        assertEquals(link, facebook.getStringExtra("URL_SHARE"));

        menu(main, R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareTwitter).performClick();
        approveTwitter();
        waitFor(() -> !server.tweets().isEmpty());
        assertTrue(server.tweets().get(0).startsWith(link + "\n"));
        waitFor(() -> "Posted to Twitter".equals(latestToast()));
    }

    @Test
    public void thePictureOfAHackOpensFullSize() throws Exception {
        rideOnServer(token, uid, "7001", "Bluebell wood");
        // Giving the ride an image is what lets action_frame open PictureHackView.
        api("PUT", "hacks/7001", "{\"title\":\"Bluebell wood\",\"image\":\"" + pictureOnServer("wood.png") + "\"}", token);
        MainActivityV2 main = myProfile();
        shadowOf((ListView) main.findViewById(R.id.lvHackHorse)).performItemClick(1);
        settle();
        menu(main, R.id.action_frame);
        assertTrue(screen(main) instanceof PictureHackView);
    }

    @Test
    public void editAHacksTitleAndPicture() throws Exception {
        MainActivityV2 main = hackDetail();
        menu(main, R.id.action_edit);
        assertTrue(screen(main) instanceof EditHackView);
        ((TextView) main.findViewById(R.id.tvEditInfoTitle)).setText("Bluebell wood at dawn");
        // A document is refused with a toast, and then a picture is accepted. Saving returns to
        // the detail view, and the server holds the new title and an image under
        // s3.amazonaws.com/images/.
        screen(main).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Gallery.document()));
        assertEquals("Selected Image cannot be attached", latestToast());
        screen(main).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        click(main, R.id.btnEditInfoSave);
        waitFor(() -> screen(main) instanceof ProfileHackDetailView);
        JsonObject stored = server.hack("7001");
        assertEquals("Bluebell wood at dawn", stored.get("title").getAsString());
        assertTrue(stored.get("image").getAsString().startsWith(serverUrl + "s3.amazonaws.com/images/"));
    }

    @Test
    public void deleteAHackAfterConfirming() throws Exception {
        MainActivityV2 main = hackDetail();
        // The user's overall distance is captured before the delete. Answering no keeps the ride;
        // answering yes removes it from the server, empties HackParser and lowers the distance.
        double before = User.getUserData().overall_distance;
        menu(main, R.id.action_edit);
        click(main, R.id.btnEditInfoDelete);
        answer(false);
        assertTrue(screen(main) instanceof ProfileHackDetailView);
        menu(main, R.id.action_edit);
        click(main, R.id.btnEditInfoDelete);
        answer(true);
        waitFor(() -> server.hack("7001") == null);
        settle();
        assertTrue(IManager.getInstance().get(HackParser.class).data.isEmpty());
        assertTrue(User.getUserData().overall_distance < before);
    }

    /** the draggable marker the trail screen shows on the point */
    private static Marker markerOn(ProfileEditHackTrail trail, LatLng point) throws Exception {
        // Positions are compared exactly. If several markers match, the last one wins, and null is
        // returned when none does.
        Marker found = null;
        for (Marker marker : AppTestCase.<List<Marker>>onMap(trail, "markers")) {
            found = marker.getPosition().equals(point) ? marker : found;
        }
        return found;
    }

    /** drags the marker as a finger does: lifted off its point, then put down at the place */
    private static void drag(ProfileEditHackTrail trail, Marker marker, LatLng to) {
        // The start hook sees the marker already 0.0001 of latitude away from its point, and the
        // end hook sees it at the target.
        marker.setPosition(new LatLng(marker.getPosition().latitude + 0.0001, marker.getPosition().longitude));
        trail.onMarkerDragStart(marker);
        marker.setPosition(to);
        trail.onMarkerDragEnd(marker);
    }

    @Test
    public void editATrailMovesThePointsOnTheServer() throws Exception {
        MainActivityV2 main = hackDetail();
        menu(main, R.id.action_edit);
        synchronized (server) {
            click(main, R.id.imvHackTrail);
            settle();
        }
        settle();
        final ProfileEditHackTrail trail = (ProfileEditHackTrail) screen(main);
        // The camera zooms to 15 around the trail before the two markers are dragged north, then
        // zooms out to 12. The last dash must end at the second moved point, 51.502.
        googleMap(trail).animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.09), 15));
        idle();
        drag(trail, markerOn(trail, new LatLng(51.5, -0.0928)), new LatLng(51.501, -0.0928));
        drag(trail, markerOn(trail, new LatLng(51.5, -0.0856)), new LatLng(51.502, -0.0856));
        googleMap(trail).animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.09), 12));
        idle();
        List<Polyline> dashes = onMap(trail, "polylines");
        List<LatLng> lastDash = dashes.get(dashes.size() - 1).getPoints();
        assertEquals(51.502, lastDash.get(lastDash.size() - 1).latitude, 1e-9);
        // Back asks whether to save, and answering yes returns to EditHackView. On the server the
        // first point stays at 51.5 and the other two sit at their new latitudes.
        main.onBackPressed();
        answer(true);
        waitFor(() -> screen(main) instanceof EditHackView);
        JsonArray moved = api("GET", "hacks/7001/coordinates", null, token).getAsJsonArray("data");
        assertEquals(51.5, moved.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(51.501, moved.get(1).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(51.502, moved.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
    }
}
