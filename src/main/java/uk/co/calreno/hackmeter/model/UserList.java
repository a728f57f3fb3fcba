/*
 * Gson model for a response whose data field is a list of users.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class UserList extends BaseModel {

    @Expose
    public List<User> data;
}
