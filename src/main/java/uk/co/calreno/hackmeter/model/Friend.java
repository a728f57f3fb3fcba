/*
 * Gson model of a friend as listed: id, location, name, status and profile image.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class Friend extends BaseModel {

    @Expose
    public  int     id;

    @Expose
    public  String  location;

    @Expose
    public  String  name;

    @Expose
    public  String  status;

    @Expose
    public  String  profile_image;
}
