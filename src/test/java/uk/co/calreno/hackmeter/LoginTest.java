package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.calnorix.templateproject.extensions.IManager;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.base.ForgotPassStackView;
import uk.co.calreno.hackmeter.base.LoginActivity;
import uk.co.calreno.hackmeter.base.RegisterStackView;
import uk.co.calreno.hackmeter.base.RiderTypeStackView;
import uk.co.calreno.hackmeter.base.SignInStackView;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;

public class LoginTest extends AppTestCase {

    /**
     * Checking for RegisterStackView here means a failed click shows up at this step, not later as
     * a wrong field being typed into.
     */
    private LoginActivity openRegister() {
        LoginActivity login = startLogin();
        click(login, R.id.btn_register);
        assertTrue(login.getCurrentPageFragment().getCurrentFragment() instanceof RegisterStackView);
        return login;
    }

    /**
     * Name, location and about are always the same valid values, and registerCreatesTheAccount
     * checks them on the server. Each caller varies only the email and the two password fields.
     */
    private static void fillRegister(LoginActivity login, String email, String password, String confirm) {
        type(login, R.id.input_name, "Rita Rider");
        type(login, R.id.input_email, email);
        type(login, R.id.input_pass, password);
        type(login, R.id.input_pass_confirm, confirm);
        type(login, R.id.input_location, "Ashford");
        type(login, R.id.input_about, "Hacks every weekend");
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        final LoginActivity login = openRegister();
        fillRegister(login, "nora@example.com", "abc123", "abc123");
        // The picker's positive button accepts its preset date, so only the format is checked:
        // dd/mm/yyyy on screen here and yyyy-mm-dd in the stored profile.
        click(login, R.id.btn_date);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(login, R.id.input_date).matches("\\d\\d/\\d\\d/\\d{4}"));

        click(login, R.id.btn_descipline);
        assertTrue(login.getCurrentPageFragment().getCurrentFragment() instanceof RiderTypeStackView);
        ListView list = (ListView) login.findViewById(R.id.list_discipline);
        // Row 2 of the discipline list is the one later read back as "Show Jumping". Clicking
        // ab_titleRider returns to the register form with that choice filled in.
        shadowOf(list).performItemClick(2);
        click(login, R.id.ab_titleRider);
        assertEquals("Show Jumping", text(login, R.id.input_discipline));

        click(login, R.id.btn_register);
        // There are two waits. The first is for the server to store the user, and the second is
        // for the activity to go back to LoginStackView, so the record is read only after both
        // sides have finished.
        waitFor(() -> server.findUser("nora@example.com") != null);
        waitFor(() -> login.getCurrentPageFragment().getCurrentFragment() instanceof uk.co.calreno.hackmeter.base.LoginStackView);
        JsonObject user = server.findUser("nora@example.com");
        assertEquals("Rita Rider", user.get("name").getAsString());
        assertEquals("Ashford", user.getAsJsonObject("profile").get("location").getAsString());
        // Disciplines are stored as a JSON array holding just the one chosen name.
        assertEquals("[\"Show Jumping\"]", user.get("disciplines").toString());
        assertTrue(user.getAsJsonObject("profile").get("date_of_birth").getAsString().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void registerChecksTheForm() throws Exception {
        LoginActivity login = openRegister();
        fillRegister(login, "nora@example.com", "abc123", "abc123");
        // Each block breaks one rule after repairing the previous one, so every toast comes from a
        // single failing check: empty name, then an email without "@", then a confirm that
        // differs.
        type(login, R.id.input_name, "");
        click(login, R.id.btn_register);
        assertEquals(login.getString(R.string.required_value), latestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_name).getVisibility());

        type(login, R.id.input_name, "Rita Rider");
        type(login, R.id.input_email, "nora.example.com");
        click(login, R.id.btn_register);
        assertEquals(login.getString(R.string.invalid_email), latestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_email).getVisibility());

        type(login, R.id.input_email, "nora@example.com");
        type(login, R.id.input_pass_confirm, "abc124");
        click(login, R.id.btn_register);
        assertEquals("Password is not match.", latestToast());

        // The passwords now match, yet the form is still refused with text_register_error_message,
        // while abc123 passes in the first test. The final assert shows that nothing reached the
        // server.
        type(login, R.id.input_pass, "abcdef");
        type(login, R.id.input_pass_confirm, "abcdef");
        click(login, R.id.btn_register);
        assertEquals(login.getString(R.string.text_register_error_message), latestToast());
        assertNull(server.findUser("nora@example.com"));
    }

    @Test
    public void registerWithATakenEmailSaysSo() throws Exception {
        LoginActivity login = openRegister();
        fillRegister(login, "rita@example.com", "xyz789", "xyz789");
        click(login, R.id.btn_register);
        waitFor(() -> "The email has already been taken.".equals(latestToast()));
        assertTrue(login.getCurrentPageFragment().getCurrentFragment() instanceof RegisterStackView);
    }

    @Test
    public void signInOpensTheMainScreenAndFetchesTheHorses() throws Exception {
        // A horse is created first, so the test can show that sign-in also loads the horses into
        // HorseParser.
        api("POST", "users/" + uid + "/horses", "{\"name\":\"Bramble\",\"breed\":\"Cob\",\"birthday\":\"2010/04/05\"}", token);
        final LoginActivity login = startLogin();
        // The same id serves both screens: the first click opens the sign-in form, and the second
        // one, after typing, submits it.
        click(login, R.id.btn_sign_in);
        type(login, R.id.input_email, "rita@example.com");
        type(login, R.id.input_pass, "abc123");
        click(login, R.id.btn_sign_in);
        // A successful sign-in finishes LoginActivity, and the next activity it starts is
        // MainActivityV2.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivityV2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, IManager.getInstance().get(AuthenticateLogin.class).data.user.id);
        assertEquals("Bramble", IManager.getInstance().get(HorseParser.class).data.get(0).name);
    }

    @Test
    public void signInRefusesBadInput() throws Exception {
        final LoginActivity login = startLogin();
        // "rita" is refused before any request is made: the email error view and a
        // text_wrong_content dialog both show. Pressing OK closes the dialog so that it isn't the
        // latest dialog in later steps.
        click(login, R.id.btn_sign_in);
        type(login, R.id.input_email, "rita");
        click(login, R.id.btn_sign_in);
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_email).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.text_wrong_content), text(dialog, R.id.dialog_content));
        dialog.findViewById(R.id.btn_ok).performClick();

        // With a valid email and an empty password, only the password error view appears.
        type(login, R.id.input_email, "rita@example.com");
        click(login, R.id.btn_sign_in);
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_pass).getVisibility());

        // A wrong password does reach the server. The activity stays open and no AuthenticateLogin
        // is stored.
        type(login, R.id.input_pass, "wrong1");
        click(login, R.id.btn_sign_in);
        waitFor(() -> "The email or password is incorrect.".equals(latestToast()));
        assertFalse(login.isFinishing());
        assertNull(IManager.getInstance().get(AuthenticateLogin.class));
    }

    @Test
    public void facebookSignInOpensTheMainScreen() throws Exception {
        final LoginActivity login = startLogin();
        // Nothing is typed, and the Facebook user "Facebook user 100001" comes from the test
        // setup. Afterwards Const.getStateLogin() reads 0.
        click(login, R.id.btn_sign_facebook);
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivityV2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        AuthenticateLogin signedIn = IManager.getInstance().get(AuthenticateLogin.class);
        assertEquals("Facebook user 100001", signedIn.data.user.name);
        assertEquals(0, Const.getStateLogin());
    }

    @Test
    public void aClosedLoginScreenNoLongerFollowsTheFacebookToken() throws Exception {
        // The activity runs its whole lifecycle while "first" is current and is then destroyed.
        // Setting a new token afterwards must leave "second" current.
        AccessToken.setCurrentAccessToken(new AccessToken("first", "100001"));
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        AccessToken.setCurrentAccessToken(new AccessToken("second", "100001"));
        assertEquals("second", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void twitterSignInOpensTheMainScreen() throws Exception {
        final LoginActivity login = startLogin();
        click(login, R.id.btn_sign_twitter);
        // approveTwitter completes the authorisation that the click starts, and the signed-in name
        // hack_rider comes from that approval.
        approveTwitter();
        waitFor(() -> login.isFinishing());
        assertEquals("hack_rider", IManager.getInstance().get(AuthenticateLogin.class).data.user.name);
    }

    /**
     * Reads a TextView found inside a dialog rather than inside the activity.
     */
    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void forgotPasswordSendsTheRecoveryRequest() throws Exception {
        final LoginActivity login = startLogin();
        click(login, R.id.btn_sign_in);
        // The error_forgot link on the sign-in form opens ForgotPassStackView. After sending, the
        // form returns to SignInStackView and the server has recorded exactly one recovery, for
        // that address.
        click(login, R.id.error_forgot);
        assertTrue(login.getCurrentPageFragment().getCurrentFragment() instanceof ForgotPassStackView);
        type(login, R.id.input_email, "rita@example.com");
        click(login, R.id.btn_send);
        waitFor(() -> login.getCurrentPageFragment().getCurrentFragment() instanceof SignInStackView);
        assertEquals("[rita@example.com]", server.recoveries().toString());
        assertEquals(login.getString(R.string.text_forgot_sent), latestToast());
    }
}
