/*
 * Binds User items into item_yours_friend rows that show name, location and a profile photo
 * fetched through the Universal Image Loader. The adapter passes itself to the loader as the
 * BitmapDisplayer, so each loaded photo comes back through display(). There it is resized to a
 * square 30% of the screen width, and Holder gives the ImageView that same size so the two match.
 * createView casts its holder to Holder, so it relies on getHolder having built it. The request
 * label ends hidden on every row of this list.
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
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.PhotoUtility;

public class ExploreFriendAdapter extends IAdapter<User> implements BitmapDisplayer{
	private Context mContext;
	/**
	 * Fraction of the screen width used for the photo side; on a 1080 px wide screen, round(1080 *
	 * 0.3) gives 324 px.
	 */
	private final double rate = 0.3;
	private int widthDevice;
	private DisplayImageOptions options;
	/**
	 * Hold the last size computed in display(); both are rewritten each time a photo arrives.
	 */
	private int width;
	private int height;
	public ExploreFriendAdapter(Activity activity, List<User> items, int resource) {
		super(activity, items, resource);
		// Images are scaled by this adapter's display() callback
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
		.displayer(this).bitmapConfig(Bitmap.Config.RGB_565).build();
		mContext = activity;
		// Read once, at construction, so this adapter instance keeps the width the screen had when
		// it was created.
		widthDevice = mContext.getResources().getDisplayMetrics().widthPixels;
	}
	@Override
	protected void createView(int i, View view, ViewGroup parent,
			IHolder _holder) {

		User bean = this.getItem(i);
		final Holder holder = (Holder) _holder;
		holder.tvMyFriendName.setText(bean.name);
		// Every User must have a non-null profile.
		holder.tvMyFriendLocal.setText(bean.profile.location);
		
		String image_path = PhotoUtility.convertImagePath(bean.profile.profile_image);
		ImageLoader.getInstance().displayImage(image_path, holder.imvMyFriend, options);
		
		holder.tvMyFriendRequest.setVisibility(View.VISIBLE);

		
		// Reads back the text just set, so a blank or whitespace-only location hides the label and
		// a recycled row never keeps its old visibility.
		if(!holder.tvMyFriendLocal.getText().toString().trim().equals("")){
			holder.tvMyFriendLocal.setVisibility(View.VISIBLE);
		}else{
			holder.tvMyFriendLocal.setVisibility(View.GONE);
		}
		// The final visibility for every row in this list is GONE.
		holder.tvMyFriendRequest.setVisibility(View.GONE);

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
		// A null bitmap leaves the view as it was. Others are scaled without filtering to an exact
		// square, so a non-square photo is stretched; a 720 px screen gives 216 x 216.
		if(bitmap!=null){
			width = (int)Math.round(widthDevice*rate);
			height = (int)Math.round(widthDevice*rate);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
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
			// Gives the ImageView the same square that display() scales to; this is computed once
			// per holder.
			this.imvMyFriend.getLayoutParams().width = (int) Math.round(widthDevice*rate);
			this.imvMyFriend.getLayoutParams().height = (int)Math.round(widthDevice*rate);
		}
	}
}
