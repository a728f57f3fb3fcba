/*
 * Generic response holder pairing a numeric code with a typed payload in data.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;

public class Wrapper<T extends BaseModel> extends BaseModel {
    public int code;
    public T data;
}
