/*
 * Models a login reply whose access_token nests a Token with OAuth token, secret, numeric user id
 * and screen name, each marked @Expose.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class LoginTwitter extends BaseModel{
	public static class Token extends BaseModel
	{
		@Expose
		public	String oauth_token;
		@Expose
		public	String oauth_token_secret;
		@Expose
		public	long	user_id;
		@Expose
		public	String screen_name;
	}
	
	@Expose
	public	Token	access_token;
}
