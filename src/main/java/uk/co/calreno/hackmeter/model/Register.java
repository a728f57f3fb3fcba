/*
 * Carries sign-up fields, including a password and a disciplines array, all marked @Expose so Gson
 * can serialize them.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

public class Register extends BaseModel {
	@Expose
	public String name;
	@Expose
	public String password;
	@Expose
	public String email;
	@Expose
	public String about_me;
	@Expose
	public String[] disciplines;
	@Expose
	public String date_of_birth;
	@Expose
	public String location;
	
}
