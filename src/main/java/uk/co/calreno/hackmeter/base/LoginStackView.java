/*
 * Login entry screen: sign-in and register buttons open sibling screens through showNext, while
 * the Facebook and Twitter buttons run social login here. Each social path gets a token from the
 * provider SDK and posts it as JSON to a backend login endpoint. A response with a non-empty
 * auth_token is stored in IManager, and login() then opens MainActivityV2. Facebook results reach
 * the SDK only through this fragment's onActivityResult feeding callbackManager; Twitter results
 * arrive through twitterListener. dialog, prefs and callbackManager are created in
 * onActivityCreated, which must run before any click is handled.
 */
package uk.co.calreno.hackmeter.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.share.twitter.v2.TwitterSession;
import com.calnorix.templateproject.share.twitter.v2.Twitter_Handler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.LoginTwitter;
import uk.co.calreno.hackmeter.util.CheckInternetConnection;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;

public class LoginStackView extends LoginNestedFragment implements
		android.view.View.OnClickListener {
	/**
	 * Assigned only on a successful Facebook login.
	 */
	SharedPreferences.Editor editor;
	private CallbackManager callbackManager;
	/**
	 * Latest Facebook token seen: set during setup and on every tracker change.
	 */
	private AccessToken accessToken;
	private AccessTokenTracker accessTokenTracker;
	/**
	 * Rebuilt on each Twitter click; twitterListener reads whichever instance is current.
	 */
	private Twitter_Handler twitter;
	/**
	 * Shared by both social login requests and closed on either response path.
	 */
	private TransparentProgressDialog dialog;
	private SharedPreferences prefs;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_login;
	}

	@Override
	public String getActionBarTitle() {

		return "Login";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Register click
		final View root = findViewById(R.id.btn_sign_in);
		// The views exist because onCreateView runs before onActivityCreated.
		root.setOnClickListener(this);

		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_sign_facebook).setOnClickListener(this);
		findViewById(R.id.btn_sign_twitter).setOnClickListener(this);

		dialog = new TransparentProgressDialog(getMainActivity(),
				R.drawable.loading_spinner_icon);
		dialog.setCanceledOnTouchOutside(false);

		// for facebook login here
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
		// An AccessTokenTracker starts tracking when constructed, which is why onDestroyView stops
		// it.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				// A change between two different non-null tokens makes isValidSession return
				// false. That clicks the Facebook button, rerunning the login flow through
				// onClick.
				if (!isValidSession(oldAccessToken, currentAccessToken)) {
					getActivity().findViewById(R.id.btn_sign_facebook)
							.performClick();
				}
				accessToken = currentAccessToken;
			}
		};
		accessToken = AccessToken.getCurrentAccessToken();
		// The LoginManager singleton delivers these results only when
		// callbackManager.onActivityResult is called.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// The LoginResult itself is unused; the profile is fetched with the
						// current token instead.
						requestUserFb();
					}

					@Override
					public void onCancel() {
						Toast.makeText(getActivity(), "cancelled",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(getActivity(),
								"error: " + exception.toString(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops change callbacks that would otherwise reach a fragment with no view.
		accessTokenTracker.stopTracking();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the Facebook callback registered in onActivityCreated never
		// fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onBack() {
		// Consuming the back key keeps the user on this screen when the host forwards the key.
		return true;
	}

	// login twitter here
	public void onClickLoginTw() {
		// twitter initiate here
		twitter = new Twitter_Handler(getMainActivity(),
				"YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		twitter.setListener(twitterListener);
		// A stored Twitter token logs in straight away; otherwise authorize() runs, and its result
		// arrives in twitterListener.
		if (twitter.hasAccessToken()) {
			TwitterSession session = new TwitterSession(getMainActivity());
			doLoginTw(twitter.getUserId(), twitter.getUsername(),
					session.getAccessToken());
		} else {
			twitter.authorize();
		}
	}

	private Twitter_Handler.TwDialogListener twitterListener = new Twitter_Handler.TwDialogListener() {

		@Override
		public void onComplete(String value) {
			TwitterSession session = new TwitterSession(getMainActivity());
			// Skips the login when the fragment is no longer attached to an activity.
			if (getMainActivity() != null) {
				doLoginTw(twitter.getUserId(), twitter.getUsername(),
						session.getAccessToken());
			}
		}

		@Override
		public void onError(String value) {
			// Clearing the token makes the next click authorize again instead of reusing it.
			twitter.resetAccessToken();
			showToast("Can not connect twitter,Please try again later!");
		}
	};

	/**
	 * Asks the Graph API for the current user's id, name, email, gender and picture. A null user
	 * is ignored silently. Any exception from doLoginFb, including a non-numeric id, is printed
	 * and swallowed.
	 */
	public void requestUserFb() {
		final GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user,
							GraphResponse response) {
						if (user != null) {
							try {
								doLoginFb(user);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,gender,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void doLoginTw(long userId, String userName,
			twitter4j.auth.AccessToken accessToken) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialog.setTitle("Logging you in...");
		dialog.show();
		// Copies the twitter4j token, secret, user id and screen name into the request body sent
		// to login/twitter.
		LoginTwitter loginTwitter = new LoginTwitter();
		LoginTwitter.Token access_token = new LoginTwitter.Token();
		access_token.oauth_token = accessToken.getToken();
		access_token.oauth_token_secret = accessToken.getTokenSecret();
		access_token.user_id = userId;
		access_token.screen_name = userName;
		loginTwitter.access_token = access_token;

		String url = Const.buildUrl("login/twitter");

		RestClient restClient = new RestClient(getMainActivity(), url,
				RequestMethod.POST, AuthenticateLogin.class,
				new HttpCallback<BaseModel>() {

					@Override
					public void onHttpSuccess(BaseModel response) {
						dialog.dismiss();
						// A response that is not an AuthenticateLogin, or lacks data or an
						// auth_token, only closes the dialog, with no message.
						if (response != null
								&& response instanceof AuthenticateLogin) {
							AuthenticateLogin login = (AuthenticateLogin) response;
							if (login.data != null) {

								if (!TextUtils.isEmpty(login.data.auth_token)) {
									IManager.getInstance().put(
											AuthenticateLogin.class, login);
									login();
								}
							}
						}

					}

					@Override
					public void onHttpError(HttpCallback.Response error) {
						dialog.dismiss();
						showToast("Can not login via twitter now,Please try again later!.");
					}

				});
		restClient.addAuthen();
		restClient.setShowLog(true);
		restClient.addJsonContentType();
		restClient.setJSONString(loginTwitter.toJsonObject(null));
		restClient.runRequest();

	}

	/**
	 * Sends the current Facebook token and the Graph user id to login/facebook.
	 */
	protected void doLoginFb(JSONObject user) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialog.setTitle("Logging you in...");
		dialog.show();
		AuthenticateLogin loginFb = new AuthenticateLogin();
		loginFb.access_token = AccessToken.getCurrentAccessToken().getToken();
		try {
			// A missing id is printed and leaves facebook_id at its default; a non-numeric id
			// throws out to requestUserFb's catch.
			loginFb.facebook_id = Long.parseLong(user.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = Const.buildUrl("login/facebook");

		RestClient restClient = new RestClient(getMainActivity(), url,
				RequestMethod.POST, AuthenticateLogin.class,
				new HttpCallback<BaseModel>() {

					@Override
					public void onHttpSuccess(BaseModel response) {
						dialog.dismiss();
						if (response != null
								&& response instanceof AuthenticateLogin) {
							AuthenticateLogin login = (AuthenticateLogin) response;
							if (login.data != null) {

								if (!TextUtils.isEmpty(login.data.auth_token)) {
									IManager.getInstance().put(
											AuthenticateLogin.class, login);
									// Records Facebook as the login provider; the Twitter path
									// writes no such preference.
									editor = prefs.edit();
									editor.putString("login_with", "facebook")
											.apply();
									login();
								}
							}
						}

					}

					@Override
					public void onHttpError(HttpCallback.Response error) {
						dialog.dismiss();
						showToast("Can not login via facebook now,Please try again later!.");
					}

				});
		restClient.addAuthen();
		restClient.setShowLog(true);
		restClient.addJsonContentType();
		// The serializer is limited to these four named fields.
		restClient.setJSONString(loginFb.toJsonObject(GsonFactory.build(false,
				"facebook_id", "access_token", "device_token", "os")));
		restClient.runRequest();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every button requires connectivity; offline, only the toast is shown.
		if (!new CheckInternetConnection(getActivity()).isConnectInternet()) {
			Toast.makeText(getMainActivity(), getString(R.string.msg_internet),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (id == R.id.btn_sign_in) {
			showNext(new SignInStackView(), AnimationType.Horizontal, true);
		} else if(id == R.id.btn_sign_twitter){
			onClickLoginTw();
		} else if(id == R.id.btn_sign_facebook){
			// The result comes back through onActivityResult to callbackManager, then to the
			// callback registered in onActivityCreated.
			LoginManager.getInstance().logInWithReadPermissions(
		             getActivity(), 
		             Arrays.asList("public_profile","user_friends","user_photos", "user_birthday", "user_likes", "email", "user_status", "user_about_me"));
		} else if(id == R.id.btn_register){
			 showNext(new RegisterStackView(), AnimationType.Horizontal, true);
		}
	}

	/**
	 * Saves config and login state before switching screens; finishing the activity after starting
	 * MainActivityV2 keeps back from returning to login.
	 */
	private void login() {
		// Save config
		IManager.getInstance().save(App.configManager, new Gson());

		// Save login state
		Const.saveLoginState(0);

		// update UI
		Intent intent = new Intent(getMainActivity(), MainActivityV2.class);
		getMainActivity().startActivity(intent);
		getMainActivity().finish();
	}

	/**
	 * True when either token is null or both token strings match. Example: old null and new "A"
	 * (first login) gives true; old "A" and new "B" gives false and triggers a re-login click.
	 */
	public final boolean isValidSession(AccessToken oldAccessToken,
			AccessToken currentAccessToken) {
		return !(oldAccessToken != null && currentAccessToken != null)
				|| oldAccessToken.getToken().equals(
						currentAccessToken.getToken());
	}
}
