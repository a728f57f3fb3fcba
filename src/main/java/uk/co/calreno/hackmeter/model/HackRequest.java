/*
 * Extends Hack with its own end_time and start_time text fields, which hide Hack's fields of the
 * same names, so code holding a HackRequest reference reads these separate fields. It also adds a
 * yyyy-MM-dd HH:mm:ss format constant and a nested timestamp shape.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class HackRequest extends Hack {

    // region Constants
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // endregion

    // region Member variables
    @Expose
    public String end_time;

    @Expose
    public String start_time;

    // endregion

    // region Internal classes
    public class timestamp extends BaseModel {
        /**
         * timestamp is an inner, non-static class, so each instance needs an enclosing
         * HackRequest.
         */
        @Expose
        public String date;

        @Expose
        public int timezone_type;

        @Expose
        public String timezone;

    }

    // endregion
}
