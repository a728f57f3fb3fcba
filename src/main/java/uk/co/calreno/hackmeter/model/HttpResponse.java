/*
 * Gson reply holding a queue id and a message text.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class HttpResponse extends BaseModel {

    // region Member variables
    @Expose
    public long queue_id;

    @Expose
    public String message;

    // endregion

    // region Constructor

    public HttpResponse()
    {
        // -1 means no queue id; Gson uses this no-argument constructor, so a reply without
        // queue_id keeps -1.
        queue_id = -1;
    }

    // endregion
}
