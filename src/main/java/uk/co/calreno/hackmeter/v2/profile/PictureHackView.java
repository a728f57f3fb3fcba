/*
 * Shows one hack's picture and offers an options menu with edit, shown only to the hack's owner,
 * and track. The hack arrives serialized in the arguments under KEY_ITEM_PICTURE. It is read in
 * onActivityCreated, before the title, menu and image use it. onHackShare opens a share dialog.
 * Each button there shows the progress dialog and calls onPostShare with a style code. onPostShare
 * posts to the hack's share endpoint, then hands the returned link to the share handler of the
 * fragment currently shown.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.utils.BitmapUtil;
import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogShare;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class PictureHackView extends NestedFragment implements BitmapDisplayer{
	
	/**
	 * Arguments key under which the caller must put the serialized Hack before this fragment's
	 * activity is created.
	 */
	public static String KEY_ITEM_PICTURE = "key_item_picture";
	private Hack hack;	
	ImageView imvInfoPicture;
	DisplayImageOptions options;
	DialogShare dialogShare;
	private TransparentProgressDialog dialog;
	
	/**
	 * Holds the link from the last successful share reply.
	 */
	private String urlShare = "";
	
	@Override
	public String getActionBarTitle() {
				
		// Valid only after onActivityCreated has read hack from the arguments.
		return hack.title;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).displayer(this)
				.bitmapConfig(Bitmap.Config.RGB_565).build();		
			
		// get item
		hack = (Hack) getArguments().getSerializable(PictureHackView.KEY_ITEM_PICTURE);				
		// The title is set after hack is read, because getActionBarTitle reads hack.title.
		UtilABTitle activityTitle = new UtilABTitle(getMainActivity(), getActionBarTitle()); 
		activityTitle.setTitle();
		
		 dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
		 // The progress dialog cannot be cancelled by the user; only the share callbacks, or a
		 // button before showing it again, dismiss it.
		 dialog.setCancelable(false);
		
		imvInfoPicture = (ImageView)findViewById(R.id.imvInfoPicture);
		// FIT_XY stretches the picture to fill both sides of the view, without keeping its aspect
		// ratio.
		imvInfoPicture.setScaleType(ImageView.ScaleType.FIT_XY);
		
		String image_path = PhotoUtility.convertImagePath(hack.image);
		ImageLoader.getInstance().displayImage(image_path, imvInfoPicture);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
	}

      @Override
      public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
           super.onCreateOptionsMenu(menu, inflater);
           // Clearing first drops items left by other screens before this menu is inflated.
           menu.clear();  
           inflater.inflate(R.menu.menu_info_picture, menu);
           MenuItem itemEdit = menu.findItem(R.id.action_edit);
           User user = User.getUser();
           // Edit is removed unless the signed-in user's id equals the hack's user_id.
           if(user.id != hack.user_id)
           {
        	   menu.removeItem(itemEdit.getItemId());
           }
      }
      
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Set to true when this screen handles the item; otherwise the superclass decides the
		// result.
		boolean status = false;
		
		switch (item.getItemId()) {
		
	        case R.id.action_edit:
	             Bundle bundle = new Bundle();
	        	 // The edit screen receives the same hack under "key_item_edit_info".
	        	 bundle.putSerializable("key_item_edit_info", hack);
	             EditHackView editHackFragment = new EditHackView();
	             editHackFragment.setArguments(bundle);
	             showNext(editHackFragment,AnimationType.Vertical, false);
	             status = true;
	             break;
	             
	        case R.id.action_track:
	        	getMainActivity().onBackImidiate();
	        	status = true;
	        	 break;
	            		        	          
	        default:
	            break;
	    }
		
		if (!status) {
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}
	
	private void onHackShare() {

		dialogShare = new DialogShare(getMainActivity(), this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.btnShareFacebook:
		        	// A dialog that is already showing is dismissed before it is retitled and
		        	// shown again. The codes sent are 2 for Facebook, 3 for Twitter and 1 for
		        	// Email.
		        	if (PictureHackView.this.dialog  != null && PictureHackView.this.dialog.isShowing()) {
		        		PictureHackView.this.dialog.dismiss();
		        	}
		        	PictureHackView.this.dialog.setTitle("Sharing FaceBook...");
		        	PictureHackView.this.dialog.show();
		        	//Call FaceBook Sharing
		        	
		        	onPostShare(2);
					break;
				case R.id.btnShareTwitter:
		        	if (PictureHackView.this.dialog  != null && PictureHackView.this.dialog.isShowing()) {
		        		PictureHackView.this.dialog.dismiss();
		        	}
		        	PictureHackView.this.dialog.setTitle("Sharing Twitter...");
		        	PictureHackView.this.dialog.show();
		        	onPostShare(3);
					break;
				case R.id.btnShareEmail:
		        	if (PictureHackView.this.dialog  != null && PictureHackView.this.dialog.isShowing()) {
		        		PictureHackView.this.dialog.dismiss();
		        	}
		        	PictureHackView.this.dialog.setTitle("Sharing Email...");
		        	PictureHackView.this.dialog.show();
		        	onPostShare(1);
					break;

				default:
					break;
				}
				
				
			}
		});
		
		dialogShare.setCancelable(false);		
		dialogShare.setButtonEmail(R.id.btnShareEmail,"Email");
		dialogShare.setButtonFacebook(R.id.btnShareFacebook,"Facebook");
		dialogShare.setButtonTwitter(R.id.btnShareTwitter,"Twitter");		
		dialogShare.setButtonCancel(R.id.btnShareCancel,"Cancel");
		
		// The dialog is dismissed if it is already showing, so show() opens it fresh.
		if(dialogShare!=null && dialogShare.isShowing())
    	{
    		dialogShare.dismiss();
    	}
    	dialogShare.show();
	}
	
	
	private void onPostShare(final Integer Share_Style) {
		
		// POSTs to hacks/{id}/share; the reply is parsed as LinkShare, whose data field holds the
		// link.
		String url = String.format(Const.buildAuthUrl("hacks/%1$s/share"), hack.id);
		RestClient client = new RestClient(getMainActivity(), url, RequestMethod.POST, LinkShare.class,
				new HttpCallback<BaseModel>() {
					
					@Override
					public void onHttpSuccess(BaseModel entity) {
						if (entity != null && entity instanceof LinkShare) {
							
							PictureHackView.this.dialog.dismiss();
							
							LinkShare linkShare = (LinkShare) entity;
						   
							urlShare = linkShare.data;
						 

							// The style code picks the share handler called on the fragment
							// currently shown, with the returned link.
							switch (Share_Style) {
									case 1:
										
										getMainActivity().getCurrentPageFragment().getCurrentFragment().onShareEmail(urlShare);
										
										break;
									case 2:
										getMainActivity().getCurrentPageFragment().getCurrentFragment().onShareTwitter(urlShare);
										break;
									case 3:
										
										getMainActivity().getCurrentPageFragment().getCurrentFragment().onShareTwitter(urlShare);
										break;
		
									default:
										break;
								}	
						}				
					}
					
					@Override
					public void onHttpError(HttpCallback.Response response) {
						// hide dialog
						PictureHackView.this.dialog.dismiss();
						
						
					}
				});
		
		// Authentication, a JSON content type and request logging are all set before runRequest
		// sends the POST.
		client.addAuthen();
		client.addJsonContentType();
		client.setShowLog(true);
		
		client.runRequest();	
	}
	
		
	@Override
	public int getFrameContainer() {
		return R.layout.fragment_hack_info_picture;
	}
	
	/**
	 * The image loader calls this for options that name this fragment as displayer; the bitmap
	 * must not be null, since its width and height are read.
	 */
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int widthPx = this.getMainActivity().getResources().getDisplayMetrics().widthPixels;
		Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		BitmapUtil.getRoundedCornerBitmap(mutableBitmap, 15);
		imageAware.setImageBitmap(mutableBitmap);		
	}
	
	
	private class LinkShare extends BaseModel {
		
		@Expose
		public String data;
	}
}
