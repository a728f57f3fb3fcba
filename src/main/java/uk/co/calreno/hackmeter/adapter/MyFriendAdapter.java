/*
 * Lists the current user's friends and pending friend requests from FriendRequest.FRIEND_GET
 * entries, each wrapping a user with a name, a location and a profile photo. The rows share
 * item_yours_friend with the explore list, but here the request label appears for entries not yet
 * confirmed. Photos go through the Universal Image Loader with this adapter as the displayer.
 * display() scales each one to a square 30% of the screen width, the same size Holder gives the
 * ImageView.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.FriendRequest;
import uk.co.calreno.hackmeter.util.PhotoUtility;

public class MyFriendAdapter extends IAdapter<FriendRequest.FRIEND_GET> implements BitmapDisplayer{
	private Context mContext;
	/**
	 * On a 720 px wide screen the photo side is round(216.0) = 216 px.
	 */
	private final double rate = 0.3;
	private int widthDevice;
	private DisplayImageOptions options;
	private int width;
	private int height;
	public MyFriendAdapter(Activity activity, List<FriendRequest.FRIEND_GET> items, int resource) {
		super(activity, items, resource);
		// Images are scaled by this adapter's display() callback
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
		.displayer(this).bitmapConfig(Bitmap.Config.RGB_565).build();
		mContext = activity;
		widthDevice = mContext.getResources().getDisplayMetrics().widthPixels;
	}
	@Override
	protected void createView(int i, View view, ViewGroup parent,
			IHolder _holder) {

		FriendRequest.FRIEND_GET bean = this.getItem(i);
		final Holder holder = (Holder) _holder;
		holder.tvMyFriendName.setText(bean.user.name);
		// Both bean.user and its profile must be non-null.
		holder.tvMyFriendLocal.setText(bean.user.profile.location);
		
		// PhotoUtility converts the stored image value first, so the loader receives the converted
		// path.
		String image_path = PhotoUtility.convertImagePath(bean.user.profile.profile_image);
		ImageLoader.getInstance().displayImage(image_path, holder.imvMyFriend, options);
		
		/**
		 * check friend's status
		 * if is an unconfirmed friend(still asking)
		 * 		show the new friend request label
		 */
		if(!bean.isFriend){
			// The label text is set each time it is shown, so a row does not depend on the
			// layout's own text.
			holder.tvMyFriendRequest.setText(R.string.text_new_friend_request);
			holder.tvMyFriendRequest.setVisibility(View.VISIBLE);
		}else{
			//just a normal friend
			holder.tvMyFriendRequest.setVisibility(View.GONE);
		}
		
		// Checks the text already placed in the view, so a blank or whitespace-only location hides
		// the label.
		if(!holder.tvMyFriendLocal.getText().toString().trim().equals("")){
			holder.tvMyFriendLocal.setVisibility(View.VISIBLE);
		}else{
			holder.tvMyFriendLocal.setVisibility(View.GONE);
		}
	}

	@Override
	protected IHolder getHolder(View convertView) {
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater,
			ViewGroup parent) {
		return layoutInflater.inflate(R.layout.item_yours_friend,parent,false);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		if(bitmap!=null){
			width = (int)Math.round(widthDevice*rate);
			// Uses the same side for both dimensions, giving an unfiltered square that may be
			// stretched; a null bitmap leaves the view unchanged.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
			imageAware.setImageBitmap(bitmap);
		}
	}
	class Holder extends IHolder{
		private ImageView imvMyFriend;
		private TextView tvMyFriendName;
		private TextView tvMyFriendLocal;
		private TextView tvMyFriendRequest;
		public Holder(View _convertView) {
			super(_convertView);
			this.imvMyFriend = (ImageView) _convertView.findViewById(R.id.imvMyFriend);
			this.tvMyFriendName = (TextView) _convertView.findViewById(R.id.tvMyFriendName);
			this.tvMyFriendLocal = (TextView) _convertView.findViewById(R.id.tvMyFriendLocal);
			this.tvMyFriendRequest = (TextView) _convertView.findViewById(R.id.tvMyFriendRequest);
			App.fontManager.setTypefaceByView(this.tvMyFriendName, this.tvMyFriendLocal,this.tvMyFriendRequest);
			// Sizes the ImageView to display()'s square, once per holder.
			this.imvMyFriend.getLayoutParams().width = (int) Math.round(widthDevice*rate);
			this.imvMyFriend.getLayoutParams().height = (int)Math.round(widthDevice*rate);
		}
	}
}
