/*
 * Gson fills code through @Expose when it reads only exposed fields.
 */
package uk.co.calreno.hackmeter.base;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

/**
 * The server's reply envelope: its status code.
 */
public class IBaseModel extends BaseModel {

    @Expose
    public int code;
}
