/*
 * Holds preference keys and server constants. The server and storage base addresses are read from
 * the default preferences, with the string resources as fallback, so a stored value overrides the
 * built-in one. Its methods go through App.getInstance(), so they must not run before the
 * application's onCreate.
 */
package uk.co.calreno.hackmeter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calnorix.templateproject.extensions.IManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.calreno.hackmeter.model.Config;
import uk.co.calreno.hackmeter.model.TimeZoneServer;
import uk.co.calreno.hackmeter.util.AppPreferences;

/**
 * Keys, server values and the server's addresses.
 */
public class Const {

    /** AppPreferences is the app's default preferences file */
    public static final String APP_PREFERENCES = "uk.co.calreno.hackmeter_preferences";

    /** id of the hack being tracked or synced */
    public static final String ACTIVE_HACK = "active_hack";

    /** id of a hack started and not finished */
    public static final String INCOMPLETE_HACK = "incomplete_hack";

    public static final String MAP_TYPE_PREFS = "map_type";

    public static final String METRIC = "metric";
    public static final String IMPERIAL = "imperial";

    public static final String EVERYONE = "everyone";
    public static final String FRIENDS = "friends";
    public static final String JUSTME = "just me";

    /** key of the product id in the in-app products list */
    public static final String LIVE_TRACKING_PRODUCT_ID = "product_id";

    /** settings: the server's base address and the image storage address */
    public static final String SERVER_URL = "server_url";
    public static final String STORAGE_URL = "storage_url";

    private static final String STATE_LOGIN = "state_login";

    public static boolean IS_AUTHEN = false;

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public static String getServerUrl() {
        return settings().getString(SERVER_URL, App.getInstance().getString(R.string.server_url));
    }

    public static String getStorageUrl() {
        return settings().getString(STORAGE_URL, App.getInstance().getString(R.string.storage_url));
    }

    /**
     * Plain concatenation, so the stored base must end with a slash for paths such as
     * users/recover to join correctly.
     */
    public static String buildUrl(String path) {
        return getServerUrl() + path;
    }

    /**
     * The address of a call that carries the user's token; the path may hold %1$s and %2$s.
     */
    public static String buildAuthUrl(String path) {
        // Joins the path in the same way as buildUrl; the caller fills the %1$s and %2$s
        // placeholders afterwards.
        return getServerUrl() + path;
    }

    public static Config getConfig() {
        return IManager.getInstance().get(Config.class);
    }

    /**
     * How the user signed in last: 0 Facebook or Twitter, 1 e-mail.
     */
    public static void saveLoginState(int state) {
        AppPreferences.getSingleInstance(App.getInstance()).getAppPrefs().edit().putInt(STATE_LOGIN, state).commit();
    }

    public static int getStateLogin() {
        // When nothing has been saved, the result is 0, the same as a social sign-in.
        return AppPreferences.getSingleInstance(App.getInstance()).getAppPrefs().getInt(STATE_LOGIN, 0);
    }

    /**
     * The server's time in the device's zone, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String convertServerTimeToLocal(TimeZoneServer time) {
        try {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Without a zone the parser uses the device zone, so the text comes back unchanged.
            if (time.timezone != null) {
                server.setTimeZone(TimeZone.getTimeZone(time.timezone));
            }
            // A second formatter, left on the device zone, writes the parsed instant: for example,
            // 12:00:00 in UTC becomes 13:00:00 on a device at UTC+1.
            Date date = server.parse(time.date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            // A parse failure returns the server's text unchanged. A null time throws at its first
            // access and lands here, giving null.
            return time == null ? null : time.date;
        }
    }

    /**
     * A distance part as shown on the counters: at least three digits, e.g. 5 gives "005".
     */
    public static String radianNumber(int number) {
        // Only pads: 1234 stays "1234" and -5 becomes "-05".
        return String.format(Locale.ENGLISH, "%03d", number);
    }
}
