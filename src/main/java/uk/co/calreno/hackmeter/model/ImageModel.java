/*
 * Holds one image record: ids, a title, a description that starts empty rather than null, an input
 * stream and three location strings, all marked @Expose.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.io.InputStream;

public class ImageModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	@Expose
	public	int id;
	@Expose
	public int form_id;
	@Expose
	public String title;
	@Expose
	public String description = "";
	
	@Expose
	public InputStream inputStream;
	@Expose
	public  String localUri;
	@Expose
	public	String path;
	@Expose
	public	String	serverUri;
}
