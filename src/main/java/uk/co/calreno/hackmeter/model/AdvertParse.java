/*
 * Gson envelope for an advert list response: a status code plus the adverts found under data.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class AdvertParse extends BaseModel {
    @Expose
    public int code;

    @Expose
    public List<Adverts> data;
}
