/*
 * Runs the sign-in screen. Clicking sign-in first checks both fields, then checks for a
 * connection, then posts the trimmed email and password as JSON to the login endpoint with the
 * fragment itself as callback. A response carrying an auth token is stored in IManager, the main
 * activity is started, and GetHorses fetches the user's horses, which finishes the hosting
 * activity on success or error. The progress dialog pd and the error dialog made by validate are
 * shared by the click handler and both callbacks, so validate must run before any login response
 * arrives.
 */
package uk.co.calreno.hackmeter.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.validation.EmailVerifier;
import com.calnorix.templateproject.validation.RequiredVerifier;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.util.MyEditText;
import uk.co.calreno.hackmeter.util.MyPasswordTransformationMethod;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;

public class SignInStackView extends LoginNestedFragment implements View.OnClickListener, HttpCallback<BaseModel> {

	private ImageView errorEmail;
	private ImageView errorPassword;

	MyEditText email;
	MyEditText password;
	private DialogError dialog;
	private TransparentProgressDialog pd;
	private String strEmail;
	private String strPassword;
	/**
	 * Set by onPause, so that onResume restores only the email after the first pause; while false,
	 * onResume clears both fields.
	 */
	private boolean isDataCaptured = false;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_sign_in;
	}

	@Override
	public String getActionBarTitle() {
		return "Sign-in";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The action bar title is a back control: onClick routes it to the activity's
		// onBackPressed.
		findViewById(R.id.ab_title).setOnClickListener(this);

		email = (MyEditText) findViewById(R.id.input_email);
		email.setHint("Email Address");
		email.inputType(true, false, false);
		email.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		password = (MyEditText) findViewById(R.id.input_pass);
		password.setHint("Password");
		password.inputType(false, true, false);
		password.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Debug builds prefill the fields from string resources, but onResume runs afterwards, and
		// on the first resume it sets both fields to empty text.
		if(App.isDebug){
			email.setText(getResources().getString(R.string.test_account));
			password.setText(getResources().getString(R.string.test_password));
		}

		password.getMyEditText().setTransformationMethod(new MyPasswordTransformationMethod());


		errorEmail = (ImageView) findViewById(R.id.error_email);
		errorPassword = (ImageView) findViewById(R.id.error_pass);

		findViewById(R.id.btn_sign_in).setOnClickListener(this);
		findViewById(R.id.error_forgot).setOnClickListener(this);

		App.fontManager.setTypefaceByView(email.getMyEditText(), email.getHint(),
				password.getMyEditText(), password.getHint(), findViewById(R.id.ab_title));

		// One spinner instance is shared by the login request and the horses request; each
		// callback dismisses it only if it is showing.
		pd = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
		pd.setTitle("Logging you in...");
	}


	/**
	 * Replaces any previous error dialog with a fresh one, which onHttpSuccess later reuses. The
	 * password is checked only once the email passes, so a bad email leaves the password icon as
	 * it was. Returns true only when both checks pass.
	 */
	public boolean validate(){
		boolean valid = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new DialogError(getMainActivity());
		dialog.setTile(getString(R.string.text_wrong_detail));
		dialog.setContent(getString(R.string.text_wrong_content));
		EmailVerifier emailVerifier = new EmailVerifier(email.getMyEditText(), "Email");
		errorEmail.setVisibility(emailVerifier.verify() ? View.GONE : View.VISIBLE);
		if (!emailVerifier.verify()) {
			email.setFocusable(true);
			dialog.show();
		} else {
			RequiredVerifier requiredVerifier = new RequiredVerifier(password.getMyEditText(), "Password");
			errorPassword.setVisibility(requiredVerifier.verify() ? View.GONE : View.VISIBLE);
			if (!requiredVerifier.verify()) {
				dialog.show();
			} else {
				valid = true;
			}
		}

		return valid;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ab_title:
				getMainActivity().onBackPressed();
				break;
			case R.id.btn_sign_in: {
				// The internet check sits inside this if without braces, so a failed validation
				// sends no request and just reaches the break.
				if (validate())
				    // Check internet connect
                    if (!getMainActivity().isInternetConnected()) {
                        Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
                    } else {
                        pd.show();
                        AuthenticateLogin authenLogin = new AuthenticateLogin();
                        authenLogin.email = email.getText().toString().trim();
                        authenLogin.password = password.getText().toString().trim();

                        // The response is parsed as AuthenticateLogin and delivered to this
                        // fragment's onHttpSuccess or onHttpError.
                        RestClient restClient = new RestClient(getMainActivity(), Const.buildUrl("login"), RequestMethod.POST, AuthenticateLogin.class, this);
                        restClient.setJSONString(authenLogin.toJsonObject(null));
                        restClient.setShowLog(true);
                        restClient.runRequest();
                    }
				break;
			}
			case R.id.error_forgot: {
				showNext(new ForgotPassStackView(), AnimationType.Vertical, true);
				break;
			}
		}
	}

	/**
	 * Depends on the AuthenticateLogin already stored in IManager for the user id, so it must run
	 * after a successful login has been saved.
	 */
	public void GetHorses() {
        HttpCallback<BaseModel> callback = new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

                // Only a HorseParser response is cached. Success and error both finish the hosting
                // activity, with or without the data.
                if (response != null && response instanceof HorseParser) {
                    HorseParser horsesData = (HorseParser) response;

                    if (horsesData != null) {
                        IManager.getInstance().put(HorseParser.class, horsesData);
                    }
                }

                getMainActivity().finish();
            }

            @Override
            public void onHttpError(Response responseStatus) {
                if(pd.isShowing())
                {
                    pd.dismiss();
                }
                getMainActivity().finish();
            }
        };

        pd.show();
        String horsesUrl = Const.buildAuthUrl("users/%1$s/horses");
        int userId = IManager.getInstance().get(AuthenticateLogin.class).data.user.id;
        // The %1$s placeholder takes the user id, so an id of 42 yields a URL ending in
        // users/42/horses.
        String url = String.format(horsesUrl, userId);

        RestClient restClient = new RestClient(getMainActivity(), url, RequestMethod.GET,
                HorseParser.class, callback);
        restClient.addAuthen();
        restClient.setShowLog(true);
        restClient.runRequest();
    }

	@Override
	public void onHttpSuccess(BaseModel baseModel) {
		// Get Response

		if (baseModel != null && baseModel instanceof AuthenticateLogin) {
			AuthenticateLogin authenLogin = (AuthenticateLogin) baseModel;

			// Only a response with data and a non-empty auth_token counts as a login. Anything
			// else closes the spinner and shows the wrong-details dialog.
			if (authenLogin.data != null && !TextUtils.isEmpty(authenLogin.data.auth_token)) {
				// Save the authentication login
				Const.IS_AUTHEN = true;
				// Stored before GetHorses, which reads the user id from this stored object.
				IManager.getInstance().put(AuthenticateLogin.class, authenLogin);

				// Move to Home

				Intent intent = new Intent(getMainActivity(), MainActivityV2.class);
				getMainActivity().startActivity(intent);

                // The spinner is not dismissed on this path; GetHorses shows it again and its own
                // callback dismisses it.
                GetHorses();

                // Save to pref
                Const.saveLoginState(1);
				IManager.getInstance().save(App.configManager, new Gson());
				return;
			}
		}
		if (pd.isShowing()) {
			pd.dismiss();
		}
		dialog.show();
	}

	@Override
	public void onHttpError(Response responseStatus) {
		if(pd.isShowing())
		{
			pd.dismiss();
		}
        // Cuts 11 characters from the front and 14 from the end. Requiring more than 25 characters
        // keeps at least one, so a 30-character message leaves 5. Shorter or empty messages show
        // no toast.
        if (responseStatus != null && !TextUtils.isEmpty(responseStatus.message) && responseStatus.message.length() > 25) {
            String msg = responseStatus.message.substring(11,responseStatus.message.length()-14);

            showToast(msg);
        }

    }

	@Override
	public void onPause() {
		super.onPause();
		// Both fields are captured, but onResume restores only the email and always clears the
		// password.
		strEmail = email.getText();
		strPassword = password.getText();

		isDataCaptured = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isDataCaptured) {
			email.setText(strEmail);
			password.setText("");
		} else {
			email.setText("");
			password.setText("");
		}
	}
}
