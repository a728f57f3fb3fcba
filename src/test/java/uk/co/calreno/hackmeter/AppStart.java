/*
 * Drives one launch of the app under Robolectric. Before the test, a ServerStandIn starts and both
 * the server and storage settings are pointed at it. The test builds whatever activity the
 * package's launch intent names and runs the queued main-thread work, then asserts that a
 * LoginStackView is the login screen's current fragment. After the test the server stops, so each
 * run starts with a fresh server.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ServerStandIn;
import uk.co.calreno.hackmeter.base.LoginActivity;
import uk.co.calreno.hackmeter.base.LoginStackView;

/**
 * The start: the server stand-in on 127.0.0.1, then the manifest's launcher activity with the
 * real Application; prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn();
        // start(0) returns the port that was bound, and both addresses are built from it.
        int port = server.start(0);
        // commit writes synchronously, so both settings are stored before the activity reads them
        // under the Const keys.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Const.SERVER_URL, "http://127.0.0.1:" + port + "/api/")
                .putString(Const.STORAGE_URL, "http://127.0.0.1:" + port + "/s3.amazonaws.com/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // The launcher class comes from the manifest through the package manager, so a different
        // launcher activity needs no change here.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Idling the main looper runs any work posted during startup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("On screen:" + texts);

        // The decor view has its size only after setup and layout; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", "start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());

        // The cast assumes the launcher is a LoginActivity and throws ClassCastException
        // otherwise.
        assertTrue(((LoginActivity) activity).getCurrentPageFragment().getCurrentFragment() instanceof LoginStackView);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree, so only text that can be seen is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add no lines to the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
