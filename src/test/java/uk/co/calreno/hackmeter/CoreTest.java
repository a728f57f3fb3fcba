/*
 * Checks the storage rules the rest of the app relies on. Hacks and events are saved and read back
 * through their hack, the coordinate and transaction tables share one database file, and the
 * signed-in login is saved to and restored from the settings store. Each test starts from
 * AppTestCase's reset singletons, with a login for user 7 put straight into the manager.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.common.ConfigManager;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.CoordinateDatabase;

/** The rules the jobs rest on: the local database and the settings store. */
public class CoreTest extends AppTestCase {

    /**
     * The login goes into memory only, with no server call. hack() below uses the same user id 7.
     */
    @Before
    public void signedIn() {
        IManager.getInstance().put(AuthenticateLogin.class, new Gson().fromJson(
                "{\"access_token\":\"t7\",\"data\":{\"user\":{\"id\":7}}}", AuthenticateLogin.class));
    }

    /**
     * id and hack_id get the same value, and the row is saved at once.
     */
    private static Hack hack(String id, int live) {
        Hack hack = new Hack();
        hack.id = id;
        hack.hack_id = id;
        hack.user_id = 7;
        hack.live = live;
        hack.title = "Ride " + id;
        Hack.saveHack(hack);
        return hack;
    }

    @Test
    public void hacksAndEventsAreStoredReadByTheirHackUpdatedInPlaceAndAllCleared() throws Exception {
        Hack earlier = hack("501", 0);
        Hack ride = hack("502", 1);
        // Event times are in seconds: 1800000000 s becomes the Date of 1800000000000 ms that
        // start_time is compared with below.
        Event.save(1, earlier, 1700000000L);
        Event.save(1, ride, 1800000000L);

        // Only 502 has live set, so it is the hack picked as current, and its start time comes
        // from its event.
        Hack.updateTimerHack();
        Hack live = Hack.getCurrentHack();
        assertEquals("Ride 502", live.title);
        assertEquals(DateTimeUtil.dateToString(new Date(1800000000000L), "yyyy-MM-dd HH:mm:ss"), live.start_time);
        live.title = "Downs";
        Hack.saveHack(live);
        // Saving the changed current hack updates its row in place, so the count stays 2 rather
        // than 3.
        assertEquals(2, Hack.getHackCount());
        assertEquals("Downs", Hack.getCurrentHack().title);
        assertEquals(1, Event.getLastEvent(earlier).type);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // clearData takes an activity, so a bare one is built for it.
        User.clearData(activity);
        assertTrue(new DatabaseAccessor<Hack>(Hack.class).getData().isEmpty());
        assertTrue(new DatabaseAccessor<Event>(Event.class).getData().isEmpty());
    }

    @Test
    public void theQueueAndThePointsShareTheAppsDatabaseFile() throws Exception {
        Hack ride = hack("601", 1);
        CoordinateDatabase.insertDB(RuntimeEnvironment.getApplication(), 51.5, -0.1, "2026-12-01 10:00:00",
                ride.id, 1000L, 10, 5f, 0f, 1f, 0);
        Transaction.addHackEventToTransaction(RuntimeEnvironment.getApplication(), ride, 1, 1800000000L);
        assertEquals(1, CoordinateDatabase.getAllCoordinateByHackID(RuntimeEnvironment.getApplication()).size());
        assertEquals(1, Transaction.getPendingHacks(RuntimeEnvironment.getApplication()));

        // The file is opened read-only by name, apart from the app's accessors, so the check sees
        // which tables are really in it.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("woof.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Set<String> tables = new HashSet<String>();
        Cursor cursor = file.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        file.close();
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList(
                Hack.TABLE_NAME, Transaction.TABLE_NAME, CoordinateDatabase.TB_COORDINATE)));
    }

    @Test
    public void theSignedInUserComesBackFromTheSettingsStoreAfterARestart() {
        // save writes the manager's objects to the app's config store, and destroy then empties
        // memory as a restart would.
        IManager.getInstance().save(App.configManager, new Gson());
        IManager.getInstance().destroy();
        assertNull(IManager.getInstance().get(AuthenticateLogin.class));

        // A new ConfigManager under "config_manager" reads the same store back, giving the user id
        // and token set up in signedIn.
        IManager.getInstance().restore(new ConfigManager(RuntimeEnvironment.getApplication(), "config_manager"), new Gson());
        assertEquals(7, User.getUser().id);
        assertEquals("t7", IManager.getInstance().get(AuthenticateLogin.class).access_token);
    }
}
