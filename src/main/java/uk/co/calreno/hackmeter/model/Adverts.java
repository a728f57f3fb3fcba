/*
 * Gson model of one advert: id, title, URL title, link, image, and the creation and update
 * timestamps, all kept as the raw strings they arrive as.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class Adverts extends BaseModel {
    @Expose
    public int id;

    @Expose
    public String  title;

    @Expose
    public String  url_title;

    @Expose
    public String  url;

    @Expose
    public String  image;

    @Expose
    public String  created_at;

    @Expose
    public String  updated_at;
}
