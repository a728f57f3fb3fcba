/*
 * Entry activity: onCreate restores the saved models from the config manager and goes straight to
 * MainActivityV2 when the saved login has an auth token. Otherwise it adds one LoginPageFragment,
 * passing on the STATE_LOGIN extra. Keys, back presses and activity results go to that page, which
 * passes them on to its current screen.
 */
package uk.co.calreno.hackmeter.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calnorix.templateproject.extensions.IManager;
import com.google.gson.Gson;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.util.CheckInternetConnection;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;

/**
 * The app's first screen: one LoginPageFragment whose child stack holds the login screens. Keys,
 * back presses and activity results go to that page first. A user still signed in goes straight
 * to the main screen.
 */
public class LoginActivity extends SherlockFragmentActivity {

    /** how the user signed in last (Const.getStateLogin): 1 opens the e-mail sign-in form */
    public static final String STATE_LOGIN = "state_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        // Restoring first is what makes a login saved in an earlier session visible to the check
        // below.
        IManager.getInstance().restore(App.configManager, new Gson());
        AuthenticateLogin login = IManager.getInstance().get(AuthenticateLogin.class);
        if (login != null && login.data != null && !TextUtils.isEmpty(login.data.auth_token)) {
            startActivity(new Intent(this, MainActivityV2.class));
            // finish keeps the login screen off the back stack, and return stops the page from
            // being added.
            finish();
            return;
        }

        // On recreation the fragment manager restores the page itself; adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            LoginPageFragment page = new LoginPageFragment();
            Bundle args = new Bundle();
            // A missing extra gives 0, the social sign-in start, while 1 makes the page open the
            // e-mail form.
            args.putInt(STATE_LOGIN, getIntent().getIntExtra(STATE_LOGIN, 0));
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(getFrameContainer(), page, page.getClass().getName()).commit();
        }
    }

    public int getFrameContainer() {
        return R.id.container;
    }

    public LoginPageFragment getCurrentPageFragment() {
        return (LoginPageFragment) getSupportFragmentManager().findFragmentById(getFrameContainer());
    }

    public boolean isInternetConnected() {
        return new CheckInternetConnection(this).isConnectInternet();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LoginPageFragment page = getCurrentPageFragment();
        // The page sees the key first; the activity's default handling runs only when there is no
        // page or the page declines.
        return page != null && page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        LoginPageFragment page = getCurrentPageFragment();
        if (page == null || !page.onBack()) {
            // The activity finishes only when the page had nothing to go back to.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginPageFragment page = getCurrentPageFragment();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
