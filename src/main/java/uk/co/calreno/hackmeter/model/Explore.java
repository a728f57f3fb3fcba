/*
 * Gson body pairing a user id with a latitude and longitude position.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class Explore extends BaseModel {
    @Expose
    public int user_id;

    @Expose
    public double lng;

    @Expose
    public double lat;

    /**
     * The arguments come lat before lng, even though the fields are declared lng first.
     */
    public Explore(int user_id, double lat, double lng) {
        this.user_id = user_id;
        this.lng = lng;
        this.lat = lat;
    }

    public Explore(){}
}
