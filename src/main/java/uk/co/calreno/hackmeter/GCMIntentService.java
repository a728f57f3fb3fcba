/*
 * Handles push registration and incoming push messages on top of the template's GCM service base
 * class, and serves as its own GcmAction, so one instance both receives messages and reacts to
 * them. When the platform hands over a registration id, onRegistered posts it to the backend
 * together with the OS release and device model, and marks the device as registered on the server
 * once a non-null reply arrives. Incoming messages raise a notification through
 * NewMessageNotification only while a stored AuthenticateLogin with a non-empty auth token exists.
 * getConfiguration supplies the sender id and the action string to the base class.
 */
package uk.co.calreno.hackmeter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calnorix.templateproject.anonymous.AbsGCMIntentService;
import com.calnorix.templateproject.anonymous.GcmAction;
import com.calnorix.templateproject.configuration.GcmConfiguration;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.model.DevicePush;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.model.AuthenticateLogin;

@SuppressWarnings("deprecation")
public class GCMIntentService extends AbsGCMIntentService implements GcmAction
{

	public GCMIntentService()
	{
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected GcmAction onLoadAction(GcmConfiguration configuration)
	{
		// Returning this ties the message callbacks, showNotification and onReceiveMessage, to
		// this same service instance.
		return this;
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId)
	{
		super.onUnregistered(context, registrationId);
	}
	
	@Override
	protected void onRegistered(final Context context, String registrationId )
	{
		final DevicePush pushToken = new DevicePush(registrationId, Build.VERSION.RELEASE, Build.MODEL);
		RestClient request = new RestClient(this, Const.buildUrl(""), RequestMethod.POST, BaseModel.class, new HttpCallback<BaseModel>()
		{

			@Override
			public void onHttpSuccess(BaseModel response)
			{
				// A null body counts as neither success nor error, so the registered-on-server
				// flag stays unset.
				if (response!=null)
					GCMRegistrar.setRegisteredOnServer(context, true);
			}

			@Override
			public void onHttpError(Response response)
			{	
				if (response!=null)
					Log.i(GCMIntentService.class.getName(), "onHttpError (line 47): ----------> "+new Gson().toJson(response));
			}
		});
		// All four device fields come from the one DevicePush built above, so token, OS release
		// and model form a single snapshot.
		request.addParam("device_token", pushToken.getDeviceToken());
		request.addParam("ios_version", pushToken.getVersion());
		request.addParam("device_type", pushToken.getDeviceType());
		request.addParam("device_name", pushToken.getDeviceName());
		request.addParam("app_id", "YOUR_APP_ID");
		request.runRequest();
	}
	
	@Override
	public void showNotification(Context context, Intent intent)
	{
		final AuthenticateLogin user = IManager.getInstance().get(AuthenticateLogin.class);
		// With no logged-in user or an empty token, no notification is shown; the body extra may
		// be null and is passed on unchanged.
		if (user == null || TextUtils.isEmpty(user.data.auth_token))
			return;

		String message = intent.getStringExtra("body");
		NewMessageNotification.notify(context, message);

	}

	@Override
	public void onReceiveMessage(Context context, Intent intent)
	{
		AuthenticateLogin user = IManager.getInstance().get(AuthenticateLogin.class);
		if (user==null || TextUtils.isEmpty(user.data.auth_token)) return;
	}
	
	@Override
	public GcmConfiguration getConfiguration()
	{
		// The sender id matches the one given to the super constructor, and the action string is
		// stored on the configuration handed back to the base class.
		GcmConfiguration config = new GcmConfiguration(this, "YOUR_GCM_SENDER_ID");
		config.setAction("uk.co.calreno.hackmeter.ON_MESSAGE");
		return config;
	}
}
