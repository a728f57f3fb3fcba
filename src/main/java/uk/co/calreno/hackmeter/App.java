/*
 * Application subclass whose onCreate publishes the instance, then creates the config manager,
 * font manager, database and image loader that other classes reach through statics. It also
 * registers for push messages until the server has the device id. Its static fields hold the state
 * of one tracked hack, which clearHackDetails resets together. getQueueId hands out rising request
 * ids, and storeImage with localFileExists mark which picture files belong to the app.
 */
package uk.co.calreno.hackmeter;

import android.content.Context;
import android.graphics.Bitmap;

import com.calnorix.database.v2.DatabaseManager;
import com.calnorix.templateproject.common.ConfigManager;
import com.calnorix.templateproject.fragment.NestedFragApp;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.WoofWearDBConfig;
import uk.co.calreno.hackmeter.util.FontManager;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * The application: sets up the settings store, the database, image loading and the font, and
 * keeps the state of the hack being tracked.
 */
public class App extends NestedFragApp {

    /**
     * Set in onCreate; Const's settings and localFileExists go through it, so they must not run
     * before the application has been created.
     */
    public static App mInstance;

    public static FontManager fontManager;

    public static boolean isDebug = false;

    /** metres covered by the tracked hack */
    public static int distance;

    /** fixes of the tracked hack not yet queued for upload */
    public static List<Hack.Coordinate> coordinateList = new ArrayList<Hack.Coordinate>();

    /** points of the tracked hack drawn on the map */
    public static List<LatLng> plottedCoordinateList = new ArrayList<LatLng>();

    public static boolean isHackPaused;
    public static boolean stopFlag;
    public static boolean isRestarted;
    public static boolean isRun;
    public static boolean isVisible;

    /** false while a sync request is on its way */
    public static boolean isFirstCallOver = true;

    public static int polylineDrawCount;

    public static Class<?> runningClazz;

    /** the sender of the app's push messages, as GCMIntentService names it */
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The last id getQueueId handed out; it starts at 0, so the first id is the current time.
     */
    private static long lastQueueId;

    /** the part of a metre that App.distance does not hold yet */
    private static float distanceFraction;

    private boolean synchronizable;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // This field is inherited. LoginActivity restores the saved models from it, so it has to
        // exist before any activity starts.
        configManager = new ConfigManager(this, "config_manager");
        fontManager = new FontManager();
        DatabaseManager.initializeInstance(this, new WoofWearDBConfig());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // push messages: until the server has the device's id, the device registers with GCM and
        // GCMIntentService sends the id on
        if (!GCMRegistrar.isRegisteredOnServer(this)) {
            GCMRegistrar.register(this, GCM_SENDER_ID);
        }
    }

    public static App getInstance() {
        return mInstance;
    }

    public boolean isSynchronizable() {
        return synchronizable;
    }

    public void setSynchronizable(boolean synchronizable) {
        this.synchronizable = synchronizable;
    }

    /**
     * A new id for each queued request, always larger than the one before.
     */
    public static synchronized long getQueueId() {
        // Taking the larger of the next number and the clock keeps ids rising even when two calls
        // fall in one millisecond or the clock goes back. For example, last 1000 with clock 1000
        // gives 1001, and last 1001 with clock 1500 gives 1500. synchronized makes the read and
        // update one step across threads.
        lastQueueId = Math.max(lastQueueId + 1, System.currentTimeMillis());
        return lastQueueId;
    }

    /**
     * Forgets the distance, points and pause of the last tracked hack.
     */
    public static void clearHackDetails() {
        distance = 0;
        distanceFraction = 0;
        isHackPaused = false;
        // New lists rather than clear(), so a list that was handed out earlier keeps its points.
        plottedCoordinateList = new ArrayList<LatLng>();
        coordinateList = new ArrayList<Hack.Coordinate>();
    }

    /**
     * Adds a segment of the tracked hack, in metres; fractions add up instead of being dropped.
     */
    public static void addDistance(float metres) {
        // Example: distance 10, fraction 0.7 and metres 0.6 give a total of 11.3, so distance
        // becomes 11 and the fraction about 0.3. The int cast truncates toward zero.
        float total = distance + distanceFraction + metres;
        distance = (int) total;
        distanceFraction = total - distance;
    }

    /**
     * Gives the side menu back its width after tracking closed it.
     */
    public static void enableSideMenu(NestedFragment fragment) {
        if (fragment.getMainActivity() != null) {
            // The menu becomes 83% of the screen width in pixels; with no activity attached,
            // nothing is resized.
            fragment.getMainActivity().getMenuDrawer()
                    .setMenuSize((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.83));
        }
    }

    /**
     * Saves a copy of the picture in the app's files and returns its path, or "" when it fails.
     */
    public static String storeImage(Bitmap bitmap, Context context) {
        try {
            File file = new File(context.getFilesDir(), "image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 of 100. Only an exception, from opening, writing or closing the
            // file, leads to the empty-path result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True for a picture copy that storeImage made and that is still there; a gallery or camera
     * file is not the app's to delete.
     */
    public static boolean localFileExists(File file) {
        // The path-prefix test against getFilesDir tells the app's copies apart from gallery or
        // camera files; a null or deleted file gives false.
        return file != null && file.exists() && file.getPath().startsWith(getInstance().getFilesDir().getPath());
    }
}
