/*
 * Shows the Facebook share dialog for a link passed in the "URL_SHARE" extra and finishes once the
 * dialog reports success, cancel or error, each with a toast. onCreate initialises the SDK,
 * creates the callback manager and dialog, shows the dialog and then registers its callback. The
 * dialog's result comes back through onActivityResult, which hands it to the callback manager so
 * the callback fires. Share options are built from the app config the same way as in
 * BaseNestedActivity, but the share path here uses only the URL extra.
 */
package uk.co.calreno.hackmeter.v2.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.calnorix.templateproject.manager.ShareOptions;
import com.calnorix.templateproject.utils.FileSerializeUtil;
import com.calnorix.templateproject.utils.StringUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Config;

public class FacebookHelper extends Activity {
	
	public ShareDialog  shareDialog;
	/**
	 * Created in onCreate; onActivityResult relies on it being set.
	 */
	private CallbackManager callbackManager;
	
	private ShareOptions shareOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initShareOption();
		
		final String urlShare = getIntent().getStringExtra("URL_SHARE");
		
		// The SDK is initialised before the callback manager and dialog are created, as the SDK
		// requires.
		FacebookSdk.sdkInitialize(getApplicationContext());	
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		
		// Without the extra, no dialog is shown.
		if(urlShare!=null){
			try {
				// If building or showing the content throws, the catch shows a toast and finishes
				// the activity.
				ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(urlShare))
						.build();
				// The activity stays until the dialog's result reaches the callback, which finishes it.
				shareDialog.show(content);
			} catch (Exception e1) {
				Toast.makeText(FacebookHelper.this, "We can not use this function at the present time, please try later!", Toast.LENGTH_SHORT).show();
				
				finish();
			}
		}
		
		// Registering after show still works because the result arrives later, through
		// onActivityResult, after onCreate has returned.
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {

						// "Posted" is shown only when a post id comes back; with no id the
						// activity finishes without a toast.
						if (result.getPostId() != null) {
							String idUploadResponse = result.getPostId();
							if (idUploadResponse != null) {
								Toast.makeText(FacebookHelper.this, "Posted",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(FacebookHelper.this,"Can not share this app to facebook",
										Toast.LENGTH_SHORT).show();
							}

						}
						finish();
					}

					@Override
					public void onCancel() {
						Toast.makeText(FacebookHelper.this, "Process Cancle..",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onError(FacebookException e) {
						// The toast shows the exception's text.
						Toast.makeText(FacebookHelper.this, "" + e,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without this hand-off the registered callback would never run and the activity would not
		// finish.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Same app link and fallback rules as in BaseNestedActivity, with this activity as the
	 * builder's context.
	 */
	private void initShareOption() {
		Config config = Const.getConfig();

		// download icon image url if exist
		downloadIcon();

		if (config != null) {
			String appUrl = getString(R.string.share_url, getPackageName());
			if (!StringUtil.isEmpty(config.android_app_url))
				appUrl = config.android_app_url;
			// share_title_without_link
			String title = getString(R.string.share_title_without_link, getString(R.string.app_name));
			shareOptions = new ShareOptions.Builder(FacebookHelper.this).buildIcon(config.icon_image_url).buildAppUrl(title, appUrl)
					.buildSubject("SBA: App Download").buildReciever(config.email).build();
		} else {
			shareOptions = new ShareOptions.Builder(FacebookHelper.this).buildIcon(null).buildAppUrl("Share App", null)
					.buildSubject("subject").build();
		}

	}
	public void downloadIcon() {

		try {
			FileSerializeUtil.loadIconFileToSDCard((Const.getConfig()).icon_image_url, getBaseContext()
					.getPackageName(), getAssets());
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public ShareOptions getShareOptions() {
		return shareOptions;
	}
}
