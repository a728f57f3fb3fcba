/*
 * Gson model for a response that carries one user under data.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class UserProfile extends BaseModel {

    public UserProfile() {
    }

    @Expose
    public User data;
}
