/*
 * Holds app configuration received as JSON and keeps a stored row of it in the config table. Only
 * id, is_first_time and is_purchased are mapped to columns; every other field is either an exposed
 * JSON field or a plain field with no annotation. isPurchased reads the stored rows and reports
 * the purchase flag of the first one.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.database.annotation.DataType;
import com.calnorix.database.annotation.DatabaseField;
import com.calnorix.database.annotation.DatabaseTable;
import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.extensions.GzConfig;
import com.calnorix.templateproject.model.Field;
import com.google.gson.annotations.Expose;

import java.util.List;

@DatabaseTable(Config.TABLE_NAME)
public class Config extends GzConfig {
    public static final String TABLE_NAME  = "config";
    public static final String ID          = "id";
    public static final String IS_FIRST_TIME = "is_first_time";
    public static final String IS_PURCHASED = "is_purchased";

    /**
     * Primary key that the database assigns on insert, because autoIncrement is set.
     */
    @DatabaseField(name = ID, dataType = DataType.INTEGER, primaryKey = true, autoIncrement = true)
    @Expose
    public int id;

    /**
     * This field and the other fields without Expose are left out whenever Gson is built to handle
     * only exposed fields.
     */
    public String resource_url_1;

    public String resource_url_2;

    @Expose
    public String primary_address;

    @Expose
    public String email;

    @Expose
    public String tel_number;

    @Expose
    public String mob_number;

    @Expose
    public String fax_number;

    @Expose
    public String website;

    public String address_1;

    public String address_2;

    public String address_3;

    public String town;

    public String county;
    
    public String postcode;

    /**
     * Latitude and longitude are kept as text, so callers must parse them before doing any
     * arithmetic with them.
     */
    public String latitude;

    public String longitude;

    public String paypal;

    public String twitter;

    public String facebook;

    public String google_plus;

    public String tumblr;

    public String instagram;

    public String pinterest;

    public String linkedin;

    public String update_date;

    public String full_address;

    public String icon_image_url;

    public String flurry;

    @Expose
    public Field   welcome_title;

    @Expose
    public Field   about;

    @Expose
    public Field   name ;

    @Expose
    public Field   company_name ;

    @Expose
    public Field   welcome_message;

    @Expose
    public Field   tagline ;

    @Expose
    public int     app_id ;

    @Expose
    public String  app_name ;

    @Expose
    public String  apple_app_id;

    @Expose
    public String  apple_app_url;

    @Expose
    public String  company_reg ;

    @Expose
    public String  android_app_url;

    @Expose
    public String  app_icon;

    /**
     * Starts true on a fresh object, so a config built before anything is saved reports a first
     * run.
     */
    @DatabaseField(name = IS_FIRST_TIME, dataType = DataType.BOOLEAN)
    @Expose
    public boolean is_first_time = true;

    /**
     * Starts false; isPurchased reads this value back from the stored row.
     */
    @DatabaseField(name = IS_PURCHASED, dataType = DataType.BOOLEAN)
    @Expose
    public boolean is_purchased = false;

    @Expose
    public String  S3AWSKey ;

    @Expose
    public String  S3SecretKey ;

    @Expose
    public String  S3BucketName ;

    @Expose
    public String  S3BaseDomain ;

    /**
     * Loads all config rows through DatabaseAccessor and returns the first row's is_purchased
     * flag. With no rows it returns false, and any rows after the first are ignored.
     */
    public static boolean isPurchased() {
        DatabaseAccessor<Config> databaseAccessor = new DatabaseAccessor<>(Config.class);
        List<Config> configs = databaseAccessor.getData();
        boolean isPurchased = false;
        // For example, with two stored rows whose flags are false and then true, the result is
        // false, because only index 0 is read.
        if (configs.size() > 0) {
            isPurchased = configs.get(0).is_purchased;
        }
        return isPurchased;
    }
}
