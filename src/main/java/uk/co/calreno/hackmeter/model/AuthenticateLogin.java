/*
 * Carries login and authentication data in two ways: as a Gson request and response body, and, for
 * the fields marked DatabaseField, as columns of the authenticatelogin table. The string constants
 * name those columns, so the annotations and any queries share the same text. The nested Login
 * type holds the user and auth token that come back under data.
 */
package uk.co.calreno.hackmeter.model;

import android.provider.Settings;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import uk.co.calreno.hackmeter.App;

@DatabaseTable(AuthenticateLogin.TABLE_NAME)
public class AuthenticateLogin extends BaseModel {
    public static final String TABLE_NAME    = "authenticatelogin";
    public static final String EMAIL         = "email";
    public static final String CODE          = "code";
    public static final String DEVICE_TOKEN  = "device_token";
    public static final String FACEBOOK_ID   = "facebook_id";
    public static final String OS            = "os";

    /**
     * Sent and received as JSON only; like password and the OAuth fields, it carries no
     * DatabaseField annotation.
     */
    @Expose
    public String     access_token;

    @DatabaseField(name = EMAIL, dataType = DataType.TEXT)
    @Expose
    public String     email;

    @Expose
    public String      password;

    @DatabaseField(name = DEVICE_TOKEN, dataType = DataType.TEXT)
    @Expose
    public String      device_token = Settings.Secure.getString(App.mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);

    @Expose
    public String oauth_token;

    @Expose
    public String oauth_verifier;

    @DatabaseField(name = OS, dataType = DataType.TEXT)
    @Expose
    public   String    os           = "android";


    /**
     * Kept as a long and mapped to a LONG column rather than an INTEGER one.
     */
    @DatabaseField(name = FACEBOOK_ID, dataType = DataType.LONG)
    @Expose
    public long    facebook_id;

    @DatabaseField(name = CODE, dataType = DataType.INTEGER)
    @Expose
    public int     code;

    @Expose
    public Login   data;

    public static class Login extends BaseModel {
        @Expose
        public User user;

        @Expose
        public String auth_token;
    }
}
