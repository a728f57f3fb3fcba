package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;
import uk.co.calreno.hackmeter.base.LoginActivity;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.service.GpsService;
import uk.co.calreno.hackmeter.service.TimerService;
import uk.co.calreno.hackmeter.service.updater.Synchronizer;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.MyEditText;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Base of the app's tests: a server stand-in of its own, the app pointed at it, and the state
 * kept in static fields cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ServerStandIn server;
    /**
     * The service instance whose binder the app receives, kept so tests can call its methods
     * directly, as checkLocation in the dashboard tests.
     */
    protected GpsService gps;
    /**
     * Ends in a slash. The API base, the storage path and the twitter4j paths are all appended to
     * it.
     */
    protected String serverUrl;
    /** Rita, registered before each test: her id and a token of another device of hers */
    protected String token;
    protected int uid;
    /** the main screen that signIn opened, to recreate it as a rotation does */
    protected ActivityController<MainActivityV2> mainScreen;

    @Before
    public void setUpApp() throws Exception {
        // Static fields keep cached instances across tests in one process. Nulling them means no
        // test sees another test's manager, preferences, synchronizer or photo helper.
        resetStatic(IManager.class, "manager");
        resetStatic(AppPreferences.class, "singleInstance");
        resetStatic(Synchronizer.class, "synchronizer");
        resetStatic(PhotoUtility.class, "instance");
        // Sign-in, ride and GPS flags are reset the same way. isFirstCallOver starts true, which
        // is the value the dashboard tests wait for after a sync run.
        LoginManager.getInstance().logOut();
        App.clearHackDetails();
        App.isFirstCallOver = true;
        GpsService.previousLocation = null;
        GpsService.stopGps = false;
        // Both services are created before any screen, so the binders registered for them exist
        // when a screen binds. The GPS service is kept in gps.
        bindLikeAPhone(TimerService.class, Robolectric.buildService(TimerService.class).create().get());
        gps = Robolectric.buildService(GpsService.class).create().get();
        bindLikeAPhone(GpsService.class, gps);
        server = new ServerStandIn();
        int port = server.start(0);
        serverUrl = "http://127.0.0.1:" + port + "/";
        // commit writes synchronously, so the first screen already reads these URLs. The API base
        // ends in api/, matching what api() appends to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Const.SERVER_URL, serverUrl + "api/").putString(Const.STORAGE_URL, serverUrl + "s3.amazonaws.com/")
                .commit();
        System.setProperty("twitter4j.restBaseURL", serverUrl + "twitter/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", serverUrl + "twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", serverUrl + "twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", serverUrl + "twitter/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", serverUrl + "twitter/oauth/access_token");
        token = registerOnServer("Rita", "rita@example.com", "abc123");
        uid = server.findUser("rita@example.com").get("id").getAsInt();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Binding to the service gives its binder, as the system does on a phone. */
    private static void bindLikeAPhone(Class<? extends Service> type, Service service) {
        // onBind is called once here, and its binder is handed to every later bindService for that
        // service's intent. Every binding therefore reaches the one instance created in setUpApp.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /**
     * getDeclaredField looks only at fields declared on the class itself. A renamed field throws
     * NoSuchFieldException and fails setUp, and set(null, ...) needs the field to be static.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** GPS on, its last fix at the place (given through Android's location provider). */
    protected static LocationManager gpsAt(double lat, double lng) {
        // The returned manager lets a test push further fixes with simulateLocation after this
        // last known one.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return locations;
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass drains the main looper, so callbacks posted by background threads run before
        // the condition is checked. The 10 ms sleep lets those threads progress, and a condition
        // that throws fails the test at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Takes the step and lets the server answer it; the answers that follow are held until the
     * screen has changed, as over a phone's network, where they come after the change is drawn.
     */
    protected void answerBeforeTheRest(Runnable step, Callable<Boolean> changed) throws Exception {
        answerBeforeTheRest(step, changed, () -> { });
    }

    /** The same, with a next step taken on the changed screen while the later answers are still held. */
    protected void answerBeforeTheRest(Runnable step, Callable<Boolean> changed, Runnable next) throws Exception {
        synchronized (server) {
            step.run();
            idle();
        }
        // Once the monitor is released the first answer can come. The loop waits until the main
        // looper has queued work again, the sign that a reply was posted to the main thread, and
        // fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer came");
            }
            Thread.sleep(5);
        }
        // The monitor is taken again before the screen may change, so later answers stay held
        // while changed is awaited and next runs. settle lets them through afterwards.
        synchronized (server) {
            waitFor(changed);
            next.run();
            idle();
        }
        settle();
    }

    /** Lets the screen's requests come back (the server is on this machine). */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call straight to the server stand-in, as another device would make it. */
    protected JsonObject api(String method, String path, String json, String token) throws Exception {
        // path is relative to the API base, so "login" becomes serverUrl + "api/login".
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "api/" + path).openConnection();
        connection.setRequestMethod(method);
        // A null token sends no Authorization header, as register and login need.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        int code = connection.getResponseCode();
        // Error replies are read from the error stream, so a 401 or 404 still returns its JSON
        // body. The body must be a JSON object, or parsing throws.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        in.transferTo(text);
        JsonObject reply = JsonParser.parseString(text.toString("UTF-8")).getAsJsonObject();
        // The HTTP code is added as "status", overwriting any field of that name in the reply.
        reply.addProperty("status", code);
        return reply;
    }

    /** Stores a picture in the image storage, as an upload from another device; returns its address. */
    protected String pictureOnServer(String name) throws Exception {
        // Stores an 8x8 PNG under images/. The assert stops the test here if the upload fails.
        HttpURLConnection put = (HttpURLConnection) new URL(serverUrl + "s3.amazonaws.com/images/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(200, put.getResponseCode());
        return serverUrl + "s3.amazonaws.com/images/" + name;
    }

    /**
     * A finished ride of the user, recorded by another device: three points 500 m apart going east
     * over 4 minutes, with a title.
     */
    protected void rideOnServer(String token, int uid, String hackId, String title) throws Exception {
        // queue_id rises 1, 2, 3 across start, points and end. The points step 0.0072 degrees of
        // longitude, and at latitude 51.5 a degree is about 69.3 km, so each step is about 500 m.
        // Values are pasted in unescaped, so hackId and title must not contain quotes.
        api("POST", "users/" + uid + "/hacks", "{\"hack_id\":\"" + hackId + "\",\"start_time\":\"2026-12-01 10:00:00\","
                + "\"start_lat\":51.5,\"start_lng\":-0.1,\"queue_id\":1}", token);
        api("POST", "hacks/" + hackId + "/coordinates", "{\"queue_id\":2,\"coordinates\":["
                + "{\"lat\":\"51.5\",\"lng\":\"-0.1\",\"time\":\"2026-12-01 10:00:00\"},"
                + "{\"lat\":\"51.5\",\"lng\":\"-0.0928\",\"time\":\"2026-12-01 10:02:00\"},"
                + "{\"lat\":\"51.5\",\"lng\":\"-0.0856\",\"time\":\"2026-12-01 10:04:00\"}]}", token);
        api("POST", "hacks/" + hackId + "/end", "{\"end_time\":\"2026-12-01 10:04:00\",\"queue_id\":3}", token);
        api("PUT", "hacks/" + hackId, "{\"title\":\"" + title + "\",\"image\":\"\"}", token);
    }

    /** Registers a user on the server; returns a token of another device of that user. */
    protected String registerOnServer(String name, String email, String password) throws Exception {
        // Name, email and password are pasted into the JSON unescaped. The token comes from a
        // separate login here, so it is not the one the app gets when it signs in itself.
        api("POST", "register", "{\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"location\":\"Kent\",\"about_me\":\"Rides every day\",\"disciplines\":[\"Hacking\",\"Dressage\"]}", null);
        return api("POST", "login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .getAsJsonObject("data").get("auth_token").getAsString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((MyEditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The null check makes a missing id fail as an assertion rather than a NullPointerException.
     * idle then runs what the click posted.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the list down from its top, as a finger asks for a refresh; returns what its header then says. */
    protected static String pull(android.widget.ListView list) throws Exception {
        // The touch goes down at y 10 and up at y 400, a drag of 390 px. The header is taken to be
        // the adapter's first item, and must be a TextView.
        long now = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
        settle();
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Approves the Twitter sign-in page the app opened, as the user would on the page. */
    protected static void approveTwitter() throws Exception {
        // Waits for a showing dialog whose view tree holds a WebView, the page the app loads for
        // authorization.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        HttpURLConnection approve = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        approve.setInstanceFollowRedirects(false);
        assertEquals(302, approve.getResponseCode());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, approve.getHeaderField("Location"));
    }

    /**
     * Depth-first search of the view tree. Returns the first WebView found, or null if there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the drawer entry at the position and waits for its page to load. */
    protected static void pick(MainActivityV2 main, int position) throws Exception {
        shadowOf((android.widget.ListView) main.findViewById(R.id.list_menu)).performItemClick(position);
        settle();
    }

    /** Taps the action bar item of the current screen. */
    protected static void menu(MainActivityV2 main, int itemId) throws Exception {
        shadowOf(main).clickMenuItem(itemId);
        settle();
    }

    /** Answers the dialog on screen with its left (OK / Yes) or right (No) button. */
    protected static void answer(boolean yes) throws Exception {
        // Needs a dialog on screen. getLatestDialog gives the one shown most recently.
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btn_ok : R.id.btn_no).performClick();
        settle();
    }

    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    /** Signs in as Rita and opens the drawer page at the position (0: the dashboard it starts on). */
    protected MainActivityV2 page(int position) throws Exception {
        // Waits for the user's data so the drawer page opens on a loaded profile. Position 0 skips
        // the pick.
        MainActivityV2 main = signIn("rita@example.com", "abc123");
        waitFor(() -> User.getUserData() != null);
        if (position > 0) {
            pick(main, position);
        }
        return main;
    }

    protected static NestedFragment screen(MainActivityV2 main) {
        return main.getCurrentPageFragment().getCurrentFragment();
    }

    protected static GoogleMap googleMap(Fragment screen) {
        return ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapProfile)).getMap();
    }

    /** What the map stand-in on the screen keeps under the name (markers, polylines, markerClickListener). */
    @SuppressWarnings("unchecked")
    protected static <T> T onMap(Fragment screen, String kept) throws Exception {
        // Reads a GoogleMap field by name through reflection. The caller picks T, and a wrong T
        // only fails where the value is used.
        Field field = GoogleMap.class.getDeclaredField(kept);
        field.setAccessible(true);
        return (T) field.get(googleMap(screen));
    }

    protected LoginActivity startLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Signs in through the app's own sign-in screen and opens the main screen it starts. */
    protected MainActivityV2 signIn(String email, String password) throws Exception {
        // btn_sign_in is clicked once before the fields are filled and a second time to submit
        // them.
        final LoginActivity login = startLogin();
        click(login, R.id.btn_sign_in);
        type(login, R.id.input_email, email);
        type(login, R.id.input_pass, password);
        click(login, R.id.btn_sign_in);
        // Waits for the login screen to finish, then builds the main screen from the intent it
        // started, so whatever extras it passed reach MainActivityV2. The controller is kept in
        // mainScreen for recreate, pause and resume.
        waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainActivityV2.class, next).setup();
        idle();
        return mainScreen.get();
    }
}
