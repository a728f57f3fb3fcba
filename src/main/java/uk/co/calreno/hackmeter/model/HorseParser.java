/*
 * Gson envelope for a list of Horse objects under data, with the reply's numeric code.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class HorseParser extends BaseModel {

    // region Member variables
    @Expose
    public int code;

    @Expose
    public List<Horse> data;

    // endregion
}
