/*
 * Shows the signed-in user's profile. Creation builds image options and fires an asynchronous
 * Facebook Graph "me" request for a picture URL. It then binds the views with the progress view
 * shown and calls requestData. requestData draws any stored user at once, then either warns that
 * the device is offline or sends an authenticated GET whose success stores the returned user and
 * redraws through setupData. setupData reads facebookImage, so the Graph picture is used only if
 * that reply arrived first. The discipline row's tap toggles the expand flag, which setupImage
 * applies.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.List;

import org.json.JSONObject;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.model.UserProfile;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyProfileView extends NestedFragment implements View.OnClickListener,BitmapDisplayer, HttpCallback<BaseModel>{

	private View viewHidenDiscipline, viewDiscipline,viewProfilePG,viewProfileMain;
	private ImageView imvUserDownUp,imvUser ;
	/**
	 * True means the discipline list is collapsed: setupImage then shows the down icon and hides
	 * the list.
	 */
	private boolean expand = true;
	private SharedPreferences prefs ;
	private User user;
	String title;
	
	private TextView tvUserAvg , tv_user_distance_km ,tv_user_distance_m , tv_user_avg_kmh;
	
	/**
	 * This is the avatar's side as a share of the screen width; on a 1080-pixel-wide screen, 1080
	 * × 0.4 = 432 pixels square.
	 */
	private double rate = 0.4;
	private int width , height , widthDevice;
	
	private TextView tvUserDistance,tvUserHorse,tvUserMeasur,tvUserInfo,tvUserSharing,tvUserDisEx,tvUserDistanceM;
	private DisplayImageOptions options;
	/**
	 * The Graph callback sets this; it stays null until that callback succeeds.
	 */
	private String facebookImage;
	private CallbackManager callbackManager;
	
	@Override
	public String getActionBarTitle() {
		// Falls back to an empty string so the title returned is never null.
		String title = IManager.getInstance().get(User.class).name;
		
		if (title == null) {
			title = "";
		}
		return title;
	}
	
	@Override
	public int getFrameContainer() {
		return R.layout.fragment_profile;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;
		// The options name this fragment as displayer and turn off memory and disc caching, so
		// every display loads again and passes through display() below.
		options = new DisplayImageOptions.Builder().considerExifParams(true)
		.cacheInMemory(false).cacheOnDisc(false).displayer(this)
		.bitmapConfig(Bitmap.Config.RGB_565).build();	
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
		GraphRequest request = GraphRequest.newMeRequest(
			AccessToken.getCurrentAccessToken(),
		new GraphRequest.GraphJSONObjectCallback() {
		@Override
		public void onCompleted(
		JSONObject user,
		GraphResponse response) {
		if (user != null) {
		try {
		// The URL is read at picture.data.url in the raw response; a missing key ends in an
		// exception that is caught and printed, leaving facebookImage as it was.
		JSONObject objJson = response.getJSONObject().optJSONObject("picture").
		optJSONObject("data");
		facebookImage = objJson.getString("url");
		
		
		}
		catch (Exception e) {
		e.printStackTrace();
		}
		
		}
		}
		});
		Bundle parameters = new Bundle();
		// Asks for the picture at 800 × 800 so the URL points to a large version.
		parameters.putString("fields", "id,name,email,picture.width(800).height(800)");
		request.setParameters(parameters);
		request.executeAsync();
		
		// setupView must come first because the click listener and requestData use the views it
		// binds; prefs must be set before requestData because setupData reads it.
		setupView();
		viewDiscipline.setOnClickListener(this);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	
		requestData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the Facebook callback manager created above.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	
	/**
	 * Setup components 
	 */
	public void setupView() {	
		
		imvUser = (ImageView) findViewById(R.id.imvUser);
		// Both sides use the same product, so the avatar is square.
		imvUser.getLayoutParams().height = (int)Math.round(widthDevice * rate);
		imvUser.getLayoutParams().width = (int) Math.round(widthDevice * rate);
		imvUserDownUp = (ImageView) findViewById(R.id.imvUserDownUp);
		
		tvUserAvg = (TextView) findViewById(R.id.tvUserAvg);
		tv_user_distance_km = (TextView) findViewById(R.id.tv_user_distance_km);
		tv_user_distance_m = (TextView) findViewById(R.id.tv_user_distance_m);
		tv_user_avg_kmh = (TextView) findViewById(R.id.tv_user_avg_kmh);
		tvUserDisEx = (TextView) findViewById(R.id.tvUserDisEx);
		tvUserDistance = (TextView) findViewById(R.id.tvUserDistance);
		tvUserDistanceM = (TextView) findViewById(R.id.tvUserDistanceM);
		tvUserHorse = (TextView) findViewById(R.id.tvUserHorse);
		tvUserMeasur = (TextView) findViewById(R.id.tvUserMeasur);
		tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
		tvUserSharing = (TextView) findViewById(R.id.tvUserSharing);
		
		viewDiscipline = findViewById(R.id.viewUserDiscipline);
		
		// set font type 
				App.fontManager.setTypefaceByView(tvUserAvg , 
						tvUserDistance , 
						tvUserHorse , 
						tvUserInfo , 
						tvUserMeasur , 
						tvUserSharing , 
						tvUserDisEx,
						tvUserDistanceM);
				
		viewHidenDiscipline = findViewById(R.id.viewUserHidenDiscipline);
		viewProfileMain = findViewById(R.id.viewProfileMain);
		viewProfilePG = findViewById(R.id.viewProfilePG);
		// The progress view stays up until setupData, the offline path or an HTTP error swaps it
		// for the main view.
		viewProfileMain.setVisibility(View.GONE);
		viewProfilePG.setVisibility(View.VISIBLE);
	}

	
	/**
	 * hide and display view 
	 */
	public void setupImage() {
		if(!expand ) {
			imvUserDownUp.setBackgroundResource(R.drawable.up_icon);
			
			// no user is shown yet when the device was offline with nothing cached
			if (user != null && user.disciplines.size() != 0) {
				viewHidenDiscipline.setVisibility(View.VISIBLE);
			}
			else {
				viewHidenDiscipline.setVisibility(View.GONE);			
			}
		}
		else {
			imvUserDownUp.setBackgroundResource(R.drawable.down_icon);	
			viewHidenDiscipline.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setupData(User user) {
		
		viewProfilePG.setVisibility(View.GONE);
		viewProfileMain.setVisibility(View.VISIBLE);
		
		// Khoi tao DigiUtill
		DigiUtil digiUtil = new DigiUtil(DigiUtil.convertMileToKM(user.overall_distance));
		
		// Imperial shows the stored values directly as miles and mph, while metric converts them.
		// With no settings, or any other measurement value, the figures and unit labels stay
		// unchanged.
		if(user.settings != null && user.settings.measurement.equals("imperial"))
		{
			tv_user_distance_km.setText("miles");
			tv_user_distance_m.setText("");
			tv_user_avg_kmh.setText("mph");
			
			tvUserDistance.setText(DigiUtil.roundDouble(user.overall_distance));
			tvUserAvg.setText(String.valueOf((DigiUtil.roundDouble(user.average_speed))));
			
		}
		else if(user.settings != null && user.settings.measurement.equals("metric"))
		{
			tvUserDistance.setText(Const.radianNumber(digiUtil.iPart));
			tvUserDistanceM.setText(Const.radianNumber(digiUtil.dPart));
			tvUserAvg.setText(DigiUtil.roundDouble(DigiUtil.convertMileToKM(user.average_speed)));
			tv_user_distance_km.setText("km");
			tv_user_distance_m.setText("m");
			tv_user_avg_kmh.setText("kmph");
		}
		
		tvUserInfo.setText(user.profile.about_me);

		String imagePath = user.profile.profile_image;
		// The default is an empty string, so a missing preference never matches "facebook".
		String loginType = prefs.getString("login_with", "");
		if (imagePath == null && loginType.equals("facebook")) {
			imagePath = facebookImage;
			// The fallback URL is written back into the profile and displayed. It then also passes
			// through the host checks below.
			user.profile.profile_image = imagePath;
			ImageLoader.getInstance().displayImage(imagePath, imvUser, options);

		}
		
		if (imagePath != null) {
			String image_path = imagePath;
			// For "twimg" URLs, any "_original" is removed before display. amazonaws.com URLs go
			// through PhotoUtility.convertImagePath. This block displays no other host.
			if (imagePath.contains("twimg")) {
				if (imagePath.contains("_original")) {
					
					image_path = convertPath(imagePath);
					user.profile.profile_image = image_path;
					
					}
				
				ImageLoader.getInstance().displayImage(image_path, imvUser, options);
				
			} else if (imagePath.contains("amazonaws.com")) {				
				String image_path1 = PhotoUtility.convertImagePath(user.profile.profile_image);
			
				ImageLoader.getInstance().displayImage(image_path1, imvUser, options);
			}
		}
		if (user.settings != null) {
			tvUserMeasur.setText(user.settings.measurement.toUpperCase());
			tvUserSharing.setText(user.settings.visibility.toUpperCase());
		}
		// Concatenating with "" passes text; setText with an int would treat the count as a
		// resource id.
		tvUserHorse.setText("" + user.horse_count);

		// Joins the disciplines with a newline between entries and none after the last: ["A", "B"]
		// gives "A\nB", and an empty list gives "".
		String discipline = "";
		List<String> disciplines = user.disciplines;
		for (int i=0;i<disciplines.size();i++) {
			discipline += disciplines.get(i);
			if (i<disciplines.size()-1) {
				discipline += "\n";
			}
		}
		tvUserDisEx.setText(discipline);
		// Applies the current expand state now that the user and its disciplines are known.
		setupImage();
	}
	
	private String convertPath(String profile_image) {
		String temp = "";
		
		// When it finds the first nine-character window equal to "_original", it returns the whole
		// path with every "_original" removed by replace.
		if (profile_image != null && !TextUtils.isEmpty(profile_image)) {
			for (int j = 0; j < profile_image.length(); j++) {
				temp = profile_image.substring(j, j + 9);
				if (temp.equals("_original")) {
			         temp = profile_image.replace(temp, "");
			         break;
					}
			}
		}
		return temp;	
}
	
	public void requestData() {
		
		// check network
		// if no Internet -> use database
		user = User.getUserData();
		
		// A stored user is drawn at once, so the screen is not left on the progress view while the
		// network request runs.
		if (user != null) {
			setupData(user);
		}
		if(!getMainActivity().isInternetConnected()) {
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
			viewProfilePG.setVisibility(View.GONE);
			viewProfileMain.setVisibility(View.VISIBLE);
		}
				
		else {
			// The request's id comes from User.getUser(); this object stays in the field until a
			// successful reply replaces it.
			user = User.getUser();
			
			String url = String.format(Const.buildAuthUrl("users/%1$s"), user.id);
		
			RestClient request = new RestClient(getMainActivity(), url, RequestMethod.GET, UserProfile.class, this);
		
			// Authentication is added before runRequest so the GET carries it.
			request.addAuthen();
			request.runRequest();	
			}
	}
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.viewUserDiscipline) {
			// Each tap flips expand, and setupImage then shows or hides the list to match.
			if(expand == false) {
				expand = true; 
			}
			else {
				expand = false;
			}
			
			setupImage();
		}	
	}
	
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// A null bitmap is skipped, leaving whatever image the view already had.
		if (bitmap != null) {
			imageAware.setImageBitmap(bitmap);
		}
		
	}

	
	/* (non-Javadoc)
	 * @see com.tylersmith.net.HttpCallback#onHttpError(com.tylersmith.net.HttpCallback.Response)
	 */
	@Override
		public void onHttpError(HttpCallback.Response response) {
			// The progress view gives way, as offline, and the user is told.
			viewProfilePG.setVisibility(View.GONE);
			viewProfileMain.setVisibility(View.VISIBLE);
			showToast("Unable to load your profile");
		}
		
		/* (non-Javadoc)
		 * @see com.tylersmith.net.HttpCallback#onHttpSuccess(com.calnorix.templateproject.extensions.BaseModel)
		 */
		@Override
		public void onHttpSuccess(BaseModel response) {
			// A null reply or one of another type is ignored, and the screen stays as it was.
			if (response != null && response instanceof UserProfile) {
				UserProfile userProfile = (UserProfile) response;
				user = userProfile.data;		
				// Storing the user before drawing lets a later offline visit show this data
				// through User.getUserData.
				User.putUserData(user);
				setupData(user);
			}
		}
	
	@Override
	public void onPageSelected() {
		super.onPageSelected();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActionBarTitle();
	}
}
