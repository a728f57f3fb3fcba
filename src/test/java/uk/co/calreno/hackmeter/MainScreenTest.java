/*
 * Exercises MainActivityV2 once a user is signed in: the drawer pages and their back stacks,
 * sharing the app by email, Facebook and Twitter, logging out, and push messages. page(n) opens
 * the main activity on drawer item n, and pick switches items. Each item is a PageFragment that
 * keeps its own fragment stack, and getCurrentFragment returns the top of it. Sharing and logout
 * go through dialogs fetched with ShadowDialog.getLatestDialog and through the intents the
 * activity shadow records. Steps that need the server are awaited with waitFor against the test
 * server's lists of tweets and devices.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.calnorix.templateproject.extensions.IManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.base.LoginActivity;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.v2.about.AboutPage;
import uk.co.calreno.hackmeter.v2.about.SwitchTabView;
import uk.co.calreno.hackmeter.v2.base.FacebookHelper;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.base.PageFragment;
import uk.co.calreno.hackmeter.v2.dashboard.DashBoardPage;
import uk.co.calreno.hackmeter.v2.dashboard.DashboardController;
import uk.co.calreno.hackmeter.v2.explore.ExploreMainView;
import uk.co.calreno.hackmeter.v2.explore.ExplorePage;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorseMainView;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorsePage;
import uk.co.calreno.hackmeter.v2.profile.MyProfileMainView;
import uk.co.calreno.hackmeter.v2.profile.MyProfilePage;

public class MainScreenTest extends AppTestCase {

    @Test
    public void drawerOpensEachPageWithItsMainScreen() throws Exception {
        final MainActivityV2 main = page(0);
        assertTrue(main.getCurrentPageFragment() instanceof DashBoardPage);
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof DashboardController);
        // Each row holds a drawer index, the expected page class and the expected top fragment,
        // compared by exact class. Ending on 0 checks that going back to the dashboard restores
        // DashboardController.
        Object[][] pages = {{1, MyProfilePage.class, MyProfileMainView.class}, {2, MyHorsePage.class, MyHorseMainView.class},
                {3, ExplorePage.class, ExploreMainView.class}, {4, AboutPage.class, SwitchTabView.class},
                {0, DashBoardPage.class, DashboardController.class}};
        for (Object[] page : pages) {
            pick(main, (Integer) page[0]);
            PageFragment current = main.getCurrentPageFragment();
            assertEquals(page[1], current.getClass());
            assertEquals(page[2], current.getCurrentFragment().getClass());
        }
    }

    @Test
    public void backGoesThroughThePageStackToTheDashboard() throws Exception {
        final MainActivityV2 main = page(0);
        pick(main, 4);
        // tvDistributor pushes DistributorListView onto the About page's stack. The first back
        // press pops to SwitchTabView, and the second leaves About for the dashboard instead of
        // closing the activity. The idle after each press lets the fragment transactions run.
        click(main, R.id.tvDistributor);
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof uk.co.calreno.hackmeter.v2.about.DistributorListView);
        main.onBackPressed();
        idle();
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof SwitchTabView);
        main.onBackPressed();
        idle();
        assertTrue(main.getCurrentPageFragment() instanceof DashBoardPage);
    }

    @Test
    public void aPageComesBackAsItWasLeft() throws Exception {
        final MainActivityV2 main = page(0);
        pick(main, 4);
        click(main, R.id.tvDistributor);
        // Switching to the dashboard and back keeps the About page's stack, so DistributorListView
        // is still on top.
        pick(main, 0);
        pick(main, 4);
        assertTrue(main.getCurrentPageFragment().getCurrentFragment() instanceof uk.co.calreno.hackmeter.v2.about.DistributorListView);
    }

    @Test
    public void shareTheAppByEmail() throws Exception {
        final MainActivityV2 main = page(0);
        click(main, R.id.btn_share);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btnShareEmail).performClick();
        idle();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared email text ends with the app's Play Store link.
        assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .endsWith("https://play.google.com/store/apps/details?id=uk.co.calreno.hackmeter"));
    }

    @Test
    public void shareTheAppOnFacebook() throws Exception {
        final MainActivityV2 main = page(0);
        click(main, R.id.btn_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareFacebook).performClick();
        idle();
        // Facebook sharing starts FacebookHelper. The test builds that activity from the recorded
        // intent, then checks that it finishes and shows "Posted".
        Intent helper = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookHelper.class.getName(), helper.getComponent().getClassName());
        FacebookHelper facebook = Robolectric.buildActivity(FacebookHelper.class, helper).setup().get();
        idle();
        assertTrue(facebook.isFinishing());
        assertEquals("Posted", latestToast());
    }

    @Test
    public void shareTheAppOnTwitter() throws Exception {
        final MainActivityV2 main = page(0);
        click(main, R.id.btn_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareTwitter).performClick();
        approveTwitter();
        waitFor(() -> !server.tweets().isEmpty());
        // The tweet begins with the store link followed by a newline.
        assertTrue(server.tweets().get(0).startsWith("https://play.google.com/store/apps/details?id=uk.co.calreno.hackmeter\n"));
        waitFor(() -> "Posted to Twitter".equals(latestToast()));
    }

    @Test
    public void logoutSignsOutOnTheServerAndClearsTheDevice() throws Exception {
        final MainActivityV2 main = page(0);
        // Token and uid are read before logout, because logout clears AuthenticateLogin. They are
        // used later to show that the server no longer accepts the token.
        String token = IManager.getInstance().get(AuthenticateLogin.class).data.auth_token;
        int uid = IManager.getInstance().get(AuthenticateLogin.class).data.user.id;
        // login_with is set first, so the test can see that logout resets it to an empty string.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("login_with", "facebook").commit();
        click(main, R.id.btn_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.text_logout_message),
                ((android.widget.TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // state_login 1 makes the next LoginActivity open on SignInStackView, as the final assert
        // shows.
        assertEquals(1, next.getIntExtra("state_login", 0));
        assertNull(IManager.getInstance().get(AuthenticateLogin.class));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("login_with", null));
        // The server-side sign-out may finish after the activity has closed, so the 401 is waited
        // for rather than asserted at once.
        waitFor(() -> api("GET", "users/" + uid, null, token).get("status").getAsInt() == 401);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        assertTrue(login.getCurrentPageFragment().getCurrentFragment() instanceof uk.co.calreno.hackmeter.base.SignInStackView);
    }

    @Test
    public void pushRegistersTheDeviceAndShowsMessagesWhileSignedIn() throws Exception {
        // The application has already started GCMIntentService for registration. Running that
        // service with the recorded intent should store a device whose device_token equals the
        // intent's registration_id.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("uk.co.calreno.hackmeter.GCMIntentService", registration.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        waitFor(() -> !server.devices().isEmpty());
        assertEquals(registration.getStringExtra("registration_id"), server.devices().get(0).get("device_token").getAsString());

        // Opening the main page first means the message arrives while a user is signed in. The
        // message's body extra becomes the notification's content text.
        page(0);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Bramble's farrier is due");
        message.setClassName(RuntimeEnvironment.getApplication(), GCMIntentService.class.getName());
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Bramble's farrier is due",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }
}
