/*
 * Packs a queue id and a list of Hack.Coordinate into a JSON-ready body. Each coordinate becomes a
 * JSONCoordinate holding lat and lng as strings and keeping its time, in the same order as the
 * input list.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CoordinateWrapper extends BaseModel{

    @Expose
    public long queue_id ;

    /**
     * Package-private, but still exposed to Gson; it starts empty and the constructor appends to
     * it.
     */
    @Expose
    List<JSONCoordinate> coordinates = new ArrayList<>();

    /**
     * lat and lng pass through Double.valueOf and come back out through Double.toString, so the
     * JSON always holds Java's standard decimal text for each number. An empty list leaves
     * coordinates empty.
     */
    public CoordinateWrapper( long queue_id, List<Hack.Coordinate> coordinatesList ){

        this.queue_id = queue_id;

        for ( int i=0; i < coordinatesList.size(); i++){

            Hack.Coordinate coordinate = coordinatesList.get(i);
            coordinates.add(new JSONCoordinate(Double.valueOf(coordinate.lat), Double.valueOf(coordinate.lng), coordinate.time));
        }
    }

    /**
     * Inner, not static, class, so each instance needs an enclosing CoordinateWrapper.
     */
    public class JSONCoordinate extends BaseModel {

        @Expose
        public String lat;

        @Expose
        public String lng;

        @Expose
        public String time;

        public JSONCoordinate(Double lat , Double lng , String time){

            this.lat = Double.toString(lat);
            this.lng = Double.toString(lng);
            this.time = time;
        }
    }
}
