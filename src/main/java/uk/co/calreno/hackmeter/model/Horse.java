/*
 * Gson model of a horse with its profile text fields, an optional ImageModel and lists of dated
 * entries and notes, each nested entry pointing back to its horse by horse_id.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Horse extends BaseModel {

    @Expose
    public int id;

    @Expose
    public String image;

    @Expose
    public ImageModel imageModel;

    @Expose
    public String name;

    @Expose
    public String height;

    @Expose
    public String breed;

    @Expose
    public String birthday;

    /**
     * Preset value that stands until parsing or a caller overwrites it.
     */
    @Expose
    public int user_id = 28;

    /**
     * Inside Horse this nested class hides java.util.Date.
     */
    public static class Date extends BaseModel {
        @Expose
        public int id;

        @Expose
        public String title;

        @Expose
        public String date;

        @Expose
        public int horse_id;
    }

    public static class Note extends BaseModel {
        @Expose
        public int id;

        @Expose
        public String note;

        @Expose
        public String title;

        @Expose
        public int horse_id;
    }

    @Expose
    public List<Date> dates;

    @Expose
    public List<Note> notes;

}
