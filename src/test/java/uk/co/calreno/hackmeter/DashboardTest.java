package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IManager;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.service.updater.SynchronizeService;
import uk.co.calreno.hackmeter.service.updater.UpdateHackService;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.dashboard.DashBoardPage;
import uk.co.calreno.hackmeter.v2.dashboard.HackAssignHorseView;
import uk.co.calreno.hackmeter.v2.dashboard.HackDetailView;
import uk.co.calreno.hackmeter.v2.dashboard.MapView;

public class DashboardTest extends AppTestCase {

    /**
     * The manager from gpsAt, through which fix pushes later positions.
     */
    private LocationManager locations;
    /**
     * Starts at the wall clock and grows by 6000 ms per fix, so every fix is newer than the one
     * before.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void gpsOn() throws Exception {
        locations = gpsAt(51.5, -0.1);
    }

    /** a GPS fix at 2 m/s, 6 s after the one before */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(2);
        location.setAccuracy(5);
        fixTime += 6000;
        location.setTime(fixTime);
        // The looper clock moves on 6 s before the elapsed-realtime stamp is read. Both the fix's
        // time and that stamp therefore advance 6 s per fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        idle();
    }

    /** signed in, a ride started and 12 fixes 11.1 m apart going north */
    private MainActivityV2 riding() throws Exception {
        // Each step of 0.0001 degree of latitude is about 11.1 m. The 11 gaps between the 12 fixes
        // give the 122 m the tests expect.
        MainActivityV2 main = page(0);
        click(main, R.id.btn_start);
        for (int i = 1; i <= 12; i++) {
            fix(51.5000 + i * 0.0001, -0.1000);
        }
        return main;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** one run of the sync alarm */
    private static void tick(Context context) throws Exception {
        // Calls the sync receiver directly, as the alarm would, then waits for App.isFirstCallOver
        // to be true again.
        new SynchronizeService().onReceive(context, new Intent(context, SynchronizeService.class));
        waitFor(() -> App.isFirstCallOver);
    }

    /** runs the sync alarm until the queue is empty */
    private static void syncAll(Context context) throws Exception {
        // At most 40 runs, so a queue that never empties fails the assert below instead of looping
        // forever.
        for (int tick = 0; tick < 40 && Transaction.getPendingHacks(context) > 0; tick++) {
            tick(context);
        }
        assertEquals(0, Transaction.getPendingHacks(context));
    }

    @Test
    public void startARideTracksItsDistanceAndPoints() throws Exception {
        MainActivityV2 main = riding();
        Hack hack = Hack.getCurrentHack();
        assertEquals(1, Event.getLastEvent(hack).type);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_pause).getVisibility());
        // The 122 m splits into "000" in the km field and "122" in the m field.
        assertEquals(122, App.distance);
        assertEquals("000", text(main, R.id.tvDistanceKm));
        assertEquals("122", text(main, R.id.tvDistanceM));
        assertEquals("7.2", text(main, R.id.tvDistanceAvg));
        // At least 11 of the 12 fixes must be stored as points.
        assertTrue(CoordinateDatabase.getAllCoordinateByHackID(main).size() >= 11);

        shadowOf(main).clickMenuItem(R.id.ab_map);
        idle();
        MapView map = (MapView) main.getCurrentPageFragment().getCurrentFragment();
        // The map's first polyline must hold exactly the points the app plotted.
        List<Polyline> lines = onMap(map, "polylines");
        assertEquals(App.plottedCoordinateList, lines.get(0).getPoints());
    }

    /**
     * accuracy is in metres and time in ms. Longitude is fixed, so only latitude moves the fix.
     */
    private static Location at(double lat, long time, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(-0.1);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void gpsKeepsOnlyFixesFarEnoughApartAndAccurate() {
        long t = System.currentTimeMillis();
        // The first fix is accepted. 0.0001 degree north is about 11 m and is rejected, and 0.0003
        // degree is about 33 m but only 3 s on, so it is rejected. The same place 10 s on is
        // rejected at accuracy 80 and accepted at 5. The fixes at 51.5003 rejected before did not
        // become the point the last one is measured from.
        assertTrue(gps.checkLocation(at(51.5, t, 5)));
        assertFalse("10 m on", gps.checkLocation(at(51.5001, t + 10000, 5)));
        assertFalse("too soon", gps.checkLocation(at(51.5003, t + 3000, 5)));
        assertFalse("inaccurate", gps.checkLocation(at(51.5003, t + 10000, 80)));
        assertTrue(gps.checkLocation(at(51.5003, t + 10000, 5)));
    }

    @Test
    public void imperialUnitsShowMilesAndMph() throws Exception {
        // The setting is changed on the server with the other device's token before sign-in, so
        // the app gets it with the profile.
        api("PUT", "users/" + uid, "{\"settings\":{\"measurement\":\"imperial\"}}", token);
        MainActivityV2 main = riding();
        // 122 m is about 0.076 mile, shown to one decimal as 0.1, and the metres field is hidden.
        assertEquals("0.1", text(main, R.id.tvDistanceKm));
        assertEquals("miles", text(main, R.id.tv_distance_km));
        assertEquals(View.GONE, main.findViewById(R.id.tvDistanceM).getVisibility());
        assertEquals("4.35", text(main, R.id.tvDistanceAvg));
    }

    @Test
    public void pauseAndResumeRecordTheirEvents() throws Exception {
        MainActivityV2 main = riding();
        Hack hack = Hack.getCurrentHack();
        // A pause leaves the timer stopped and btn_start shown to resume. Resuming records the
        // next event type and runs the timer again.
        click(main, R.id.btn_pause);
        assertEquals(2, Event.getLastEvent(hack).type);
        assertTrue(App.isHackPaused);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_start).getVisibility());
        assertFalse(((uk.co.calreno.hackmeter.service.TimerService.Timer) getTimer(main)).isRunning());
        click(main, R.id.btn_start);
        assertEquals(3, Event.getLastEvent(hack).type);
        assertTrue(((uk.co.calreno.hackmeter.service.TimerService.Timer) getTimer(main)).isRunning());
    }

    /**
     * Returns Object, and the callers cast it to TimerService.Timer.
     */
    private static Object getTimer(MainActivityV2 main) {
        return main.getCurrentPageFragment().getCurrentFragment().getTimerService().getTimer();
    }

    @Test
    public void elapsedTimeLeavesThePausesOut() throws Exception {
        MainActivityV2 main = riding();
        Hack hack = Hack.getCurrentHack();
        // The start is set 600 s ago, a pause 400 s ago, a resume 300 s ago and a pause 60 s ago.
        // The ridden spans are 200 s and 240 s, so 440 s, with the 100 s gap and the last 60 s
        // left out. The bound 442 allows for the clock moving during the test.
        long now = System.currentTimeMillis() / 1000;
        com.calnorix.database.v2.DatabaseAccessor<Event> events = new com.calnorix.database.v2.DatabaseAccessor<>(Event.class);
        // The ride's start event is moved back in place so the later events fall after it.
        Event start = events.where("type = 1").getRow();
        start.start = now - 600;
        events.save(start);
        Event.save(2, hack, now - 400);
        Event.save(3, hack, now - 300);
        Event.save(2, hack, now - 60);
        long elapsed = Hack.getElapseTime() / 1000;
        assertTrue("elapsed " + elapsed, elapsed >= 440 && elapsed <= 442);
    }

    @Test
    public void stopOpensTheDetailWhichQueuesNamePhotoAndHorse() throws Exception {
        // The horse is made through the API before sign-in, so the assign list has it at position
        // 0.
        api("POST", "users/" + uid + "/horses", "{\"name\":\"Bramble\",\"breed\":\"Cob\",\"birthday\":\"2010/04/05\"}", token);
        MainActivityV2 main = riding();
        String hackId = Hack.getCurrentHack().hack_id;
        click(main, R.id.btn_stop);
        confirm();
        // After the stop is confirmed there is no current hack, and the detail view is on screen.
        assertNull(Hack.getCurrentHack());
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof HackDetailView);

        // Saving with no name shows the enter-name dialog instead of saving.
        click(main, R.id.btnSaveHack);
        assertEquals(main.getString(R.string.text_enter_hack_name),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

        Uri chosen = Gallery.picture();
        // The detail view handles request code 2 with RESULT_OK as the chosen photo, which shows
        // btnResetImage.
        main.getCurrentPageFragment().getCurrentFragment().onActivityResult(2, android.app.Activity.RESULT_OK,
                new Intent().setData(chosen));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnResetImage).getVisibility());

        click(main, R.id.imvUploadAssign);
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof HackAssignHorseView);
        shadowOf((ListView) main.findViewById(R.id.lvAssignHorse)).performItemClick(0);
        idle();
        assertEquals("Bramble", text(main, R.id.tvUploadHorseName));

        ((TextView) main.findViewById(R.id.tvHackName)).setText("Morning hack");
        // A named save goes back to the dashboard. The details reach the server only through the
        // sync queue, which syncAll empties.
        click(main, R.id.btnSaveHack);
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof uk.co.calreno.hackmeter.v2.dashboard.DashboardController);

        syncAll(main);
        JsonObject stored = server.hack(hackId);
        assertEquals("Morning hack", stored.get("title").getAsString());
        assertTrue(stored.get("image").getAsString().startsWith(serverUrl + "s3.amazonaws.com/images/"));
        assertEquals("Bramble", stored.getAsJsonArray("horse").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aPhotoTakenOffTheDetailStaysOffWhenTheScreenComesBack() throws Exception {
        MainActivityV2 main = riding();
        click(main, R.id.btn_stop);
        confirm();
        main.getCurrentPageFragment().getCurrentFragment().onActivityResult(2, android.app.Activity.RESULT_OK,
                new Intent().setData(Gallery.picture()));
        // The photo is removed, then the assign view is opened and left with back. The detail must
        // come back with the reset button hidden, so the removed photo is not restored.
        click(main, R.id.btnResetImage);
        click(main, R.id.imvUploadAssign);
        main.onBackPressed();
        idle();
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof HackDetailView);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnResetImage).getVisibility());
    }

    @Test
    public void aPhotoWhoseDetailsFailAfterTheUploadIsSentAgain() throws Exception {
        MainActivityV2 main = riding();
        String hackId = Hack.getCurrentHack().hack_id;
        click(main, R.id.btn_stop);
        confirm();
        main.getCurrentPageFragment().getCurrentFragment().onActivityResult(2, android.app.Activity.RESULT_OK,
                new Intent().setData(Gallery.picture()));
        ((TextView) main.findViewById(R.id.tvHackName)).setText("Photo hack");
        click(main, R.id.btnSaveHack);
        // the details go first without the photo, then again with it
        while (server.hack(hackId) == null || !server.hack(hackId).get("title").toString().contains("Photo hack")) {
            tick(main);
        }
        AuthenticateLogin signedIn = IManager.getInstance().get(AuthenticateLogin.class);
        // The app's token is logged out on the server, so the next run's call is refused and a
        // transaction stays queued, checked by its type.
        api("POST", "users/" + uid + "/logout", null, signedIn.data.auth_token);
        tick(main);
        assertEquals(7, Transaction.getLatestTransaction(main).type);

        // The new token goes into the same in-memory login object the app reads, so the retried
        // photo details are accepted and the image is stored.
        signedIn.data.auth_token = api("POST", "login", "{\"email\":\"rita@example.com\",\"password\":\"abc123\"}", null)
                .getAsJsonObject("data").get("auth_token").getAsString();
        syncAll(main);
        assertTrue(server.hack(hackId).get("image").getAsString().startsWith(serverUrl + "s3.amazonaws.com/images/"));
    }

    @Test
    public void aStoppedGpsServiceNoLongerListens() {
        // The count includes listeners registered before this test, such as the GPS service
        // created in setUp.
        int before = shadowOf(locations).getLocationUpdateListeners().size();
        org.robolectric.android.controller.ServiceController<GpsService> service =
                Robolectric.buildService(GpsService.class).create();
        idle();
        assertEquals(before + 1, shadowOf(locations).getLocationUpdateListeners().size());
        service.destroy();
        assertEquals(before, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void syncSendsTheRideInOrderAndEmptiesTheQueue() throws Exception {
        MainActivityV2 main = riding();
        String hackId = Hack.getCurrentHack().hack_id;
        click(main, R.id.btn_pause);
        click(main, R.id.btn_start);
        fix(51.5014, -0.1000);
        click(main, R.id.btn_stop);
        confirm();
        ((TextView) main.findViewById(R.id.tvHackName)).setText("Evening hack");
        click(main, R.id.btnSaveHack);
        // Right after saving, the ride's start is still queued; nothing has been sent yet.
        assertTrue(Transaction.isStartHackPresent(main, hackId));

        syncAll(main);
        JsonObject stored = server.hack(hackId);
        assertEquals(0, stored.get("live").getAsInt());
        assertFalse(stored.get("end_time").isJsonNull());
        // One pause and resume give one entry in paused. A distance over 0.05 km shows the points
        // arrived.
        assertEquals(1, stored.getAsJsonArray("paused").size());
        assertTrue(stored.get("distance_km").getAsDouble() > 0.05);
        assertEquals("Evening hack", stored.get("title").getAsString());
        // A finished and synced ride clears the active hack preference.
        assertEquals("", AppPreferences.getSingleInstance(main).getAppPrefs().getString(Const.ACTIVE_HACK, ""));
    }

    @Test
    public void aStartTheServerDoesNotAcknowledgeStaysQueued() throws Exception {
        MainActivityV2 main = riding();
        String hackId = Hack.getCurrentHack().hack_id;
        server.stop();
        new SynchronizeService().onReceive(main, new Intent(main, SynchronizeService.class));
        waitFor(() -> App.isFirstCallOver);
        assertTrue(Transaction.isStartHackPresent(main, hackId));
    }

    /** the rows of the table in the app's database that belong to the ride */
    private static int rows(String table, String hackId) {
        // hack_id is bound as a parameter, but the table name is pasted in, so callers pass only
        // the table constants.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("woof.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = file.rawQuery("select * from " + table + " where hack_id = ?", new String[] {hackId});
        int count = cursor.getCount();
        cursor.close();
        file.close();
        return count;
    }

    @Test
    public void resetDiscardsTheRideEverywhereAfterItsStartWasSent() throws Exception {
        MainActivityV2 main = page(0);
        click(main, R.id.btn_start);
        String hackId = Hack.getCurrentHack().hack_id;
        // A sync run after each fix sends the start while riding. The server's live value of 1
        // shows it went.
        for (int i = 1; i <= 6; i++) {
            fix(51.5000 + i * 0.0001, -0.1000);
            tick(main);
        }
        assertEquals(1, server.hack(hackId).get("live").getAsInt());
        click(main, R.id.btn_reset);
        confirm();
        // Reset starts a new current hack with another hack_id.
        assertFalse(hackId.equals(Hack.getCurrentHack().hack_id));
        assertEquals(0, rows(Hack.TABLE_NAME, hackId));
        assertEquals(0, rows(Event.TABLE_NAME, hackId));
        assertEquals(0, rows(CoordinateDatabase.TB_COORDINATE, hackId));
        // The local rows go, but one transaction stays queued for the ride whose start was sent.
        assertEquals(1, rows(Transaction.TABLE_NAME, hackId));

        String unsent = Hack.getCurrentHack().hack_id;
        fix(51.5010, -0.1000);
        click(main, R.id.btn_reset);
        confirm();
        // A ride whose start was never sent leaves nothing queued when reset.
        assertEquals(0, rows(Transaction.TABLE_NAME, unsent));
        syncAll(main);
        // After the sync the server holds neither ride.
        assertNull(server.hack(hackId));
        assertNull(server.hack(unsent));
    }

    @Test
    public void removeHackAndRelativeMarksTheRideDeleted() throws Exception {
        MainActivityV2 main = riding();
        Hack hack = Hack.getCurrentHack();
        // Rows are marked rather than removed: events get is_deleted true and points get
        // is_deleted 1.
        uk.co.calreno.hackmeter.service.updater.Synchronizer.removeHackAndRelative(hack.hack_id);
        assertNull(Hack.getCurrentHack());
        for (Event event : new com.calnorix.database.v2.DatabaseAccessor<>(Event.class).where("hack_id like '?'", hack.hack_id).getData()) {
            assertTrue(event.is_deleted);
        }
        for (Hack.Coordinate point : CoordinateDatabase.getAllCoordinateByHackID(main)) {
            assertEquals(1, point.is_deleted);
        }
    }

    @Test
    public void ridersMapShowsOtherLiveRidersAndTheirProfile() throws Exception {
        // A second user with a live ride made through the API only; 51.51 is its start latitude.
        String other = registerOnServer("Ned", "ned@example.com", "abc123");
        int nedId = server.findUser("ned@example.com").get("id").getAsInt();
        api("POST", "users/" + nedId + "/hacks", "{\"hack_id\":\"9001\",\"start_time\":\"2026-12-15 09:00:00\","
                + "\"start_lat\":51.51,\"start_lng\":-0.11,\"queue_id\":5}", other);
        MainActivityV2 main = page(0);
        shadowOf(main).clickMenuItem(R.id.ab_map);
        idle();
        MapView map = (MapView) main.getCurrentPageFragment().getCurrentFragment();
        waitFor(() -> AppTestCase.<List<Marker>>onMap(map, "markers").size() == 1);
        Marker pin = AppTestCase.<List<Marker>>onMap(map, "markers").get(0);
        assertEquals(51.51, pin.getPosition().latitude, 1e-9);
        // Tapping the pin opens a DialogPopup titled with the other rider's name.
        map.onMarkerClick(pin);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof uk.co.calreno.hackmeter.dialog.DialogPopup);
        assertEquals("Ned", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Pausing and resuming the main screen must leave one marker, not a second copy.
        mainScreen.pause().resume();
        assertEquals(1, AppTestCase.<List<Marker>>onMap(map, "markers").size());

        // The chosen map type is stored in the app preferences under MAP_TYPE_PREFS.
        click(main, R.id.typeMap);
        assertEquals(main.getString(R.string.map_type_map),
                AppPreferences.getSingleInstance(main).getAppPrefs().getString(Const.MAP_TYPE_PREFS, null));
    }

    /** the next start of the service that the app asked for, or null */
    private static Intent started(Class<?> service) {
        // Intents of other classes are consumed while searching, so a later call cannot find them
        // again.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !service.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    @Test
    public void aRotationKeepsTheDashboardAndTheRide() throws Exception {
        riding();
        String hackId = Hack.getCurrentHack().hack_id;
        // recreate destroys and rebuilds the activity as a rotation does. The ride keeps its
        // hack_id and still has exactly one row.
        mainScreen.recreate();
        settle();
        assertTrue(mainScreen.get().getCurrentPageFragment() instanceof DashBoardPage);
        assertEquals(hackId, Hack.getCurrentHack().hack_id);
        assertEquals(1, rows(Hack.TABLE_NAME, hackId));
    }

    @Test
    public void aRideLeftOpenIsClearedWhenTheAppStartsAgain() throws Exception {
        MainActivityV2 main = page(0);
        click(main, R.id.btn_start);
        String hackId = Hack.getCurrentHack().hack_id;
        // A fresh main screen is built as on a new app start. The open ride, with no fixes yet,
        // has its hack and event rows removed.
        Robolectric.buildActivity(MainActivityV2.class).setup();
        assertEquals(0, rows(Hack.TABLE_NAME, hackId));
        assertEquals(0, rows(Event.TABLE_NAME, hackId));
    }

    @Test
    public void theMainScreenArmsTheSyncAlarm() throws Exception {
        MainActivityV2 main = page(0);
        // The service start the main screen asked for is run by hand here, since Robolectric only
        // records it.
        Intent started = started(UpdateHackService.class);
        assertNotNull(started);
        Robolectric.buildService(UpdateHackService.class, started).create().startCommand(0, 1);
        idle();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The sync alarm repeats every 5000 ms.
        assertEquals(5000, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }
}
