/*
 * Hosts the login screens in a child fragment manager. The first view creation puts LoginStackView
 * in the child container, and with STATE_LOGIN 1 it puts SignInStackView over it on the back
 * stack. Back, keys and activity results from LoginActivity go to whichever LoginNestedFragment is
 * in the container.
 */
package uk.co.calreno.hackmeter.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.calreno.hackmeter.R;

/**
 * The login page: its child container starts with LoginStackView, and the other login screens
 * are stacked over it (LoginNestedFragment.showNext).
 */
public class LoginPageFragment extends SherlockFragment {

    public int getFrameContainer() {
        return R.id.child_container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_page_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            FragmentManager manager = getChildFragmentManager();
            LoginStackView main = new LoginStackView();
            // The base screen is not added to the back stack, so popping never leaves the
            // container empty.
            manager.beginTransaction().replace(getFrameContainer(), main, main.getClass().getName()).commit();
            // after an e-mail user signed out, the sign-in form comes first
            if (getArguments() != null && getArguments().getInt(LoginActivity.STATE_LOGIN) == 1) {
                SignInStackView signIn = new SignInStackView();
                String tag = signIn.getClass().getName();
                // On the back stack, so going back from the sign-in form returns to
                // LoginStackView.
                manager.beginTransaction().replace(getFrameContainer(), signIn, tag).addToBackStack(tag).commit();
            }
        }
    }

    public LoginNestedFragment getCurrentFragment() {
        return (LoginNestedFragment) getChildFragmentManager().findFragmentById(getFrameContainer());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is left out and returns false, so the activity's default key handling leads to
        // onBackPressed and onBack; other keys go to the current screen.
        return keyCode != KeyEvent.KEYCODE_BACK && getCurrentFragment() != null
                && getCurrentFragment().onKeyDown(keyCode, event);
    }

    /**
     * The screen gets back first; if it does not take it, the stack goes back one screen.
     * Returns false when there was nothing to go back to.
     */
    public boolean onBack() {
        LoginNestedFragment current = getCurrentFragment();
        if (current != null && current.onBack()) {
            return true;
        }
        // popBackStackImmediate returns false when the stack is empty, which lets the activity
        // finish.
        return getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getCurrentFragment() != null) {
            // Forwarded by hand to the current screen; this is how camera and gallery results
            // reach it.
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
