/*
 * Gson model of one distributor: id, company name, email, telephone, address and postcode.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class Distributor extends BaseModel {
    @Expose
    public int id;

    @Expose
    public  String company_name;

    @Expose
    public  String email;

    @Expose
    public  String telephone;

    @Expose
    public  String address;

    @Expose
    public  String postcode;
}
