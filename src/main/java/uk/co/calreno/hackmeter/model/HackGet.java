/*
 * Gson envelope for a reply carrying one Hack under data.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class HackGet extends BaseModel {

    // region Member variables
    @Expose
    public Hack data;

    // endregion
}
