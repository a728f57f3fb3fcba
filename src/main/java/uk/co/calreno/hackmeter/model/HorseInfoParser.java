/*
 * Gson envelope for one Horse under data, with the reply's numeric code.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class HorseInfoParser extends BaseModel {

    // region Member variables
    @Expose
    public int code;

    @Expose
    public Horse data;

    // endregion
}
