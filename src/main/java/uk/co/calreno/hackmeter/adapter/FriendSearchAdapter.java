/*
 * Renders friend search results from item_yours_friend_search: a name, an optional location, a
 * square profile photo and a marker for each result's relation to the current user. Photos load
 * through the Universal Image Loader with this adapter as the displayer. display() resizes each
 * photo to 30% of the screen width, which matches the ImageView size set in Holder. checkStatus
 * maps the status string to one of three states and sets both indicator views every time, so
 * recycled rows carry nothing over.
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
import uk.co.calreno.hackmeter.model.Friend;

public class FriendSearchAdapter extends IAdapter<Friend> implements BitmapDisplayer{

	private Context mContext;
	/**
	 * On a 1080 px wide screen this gives a 324 px square.
	 */
	private final double rate = 0.3;
	private int widthDevice;
	private DisplayImageOptions options;

	public FriendSearchAdapter(Activity activity, List<Friend> items, int resource) {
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

		Friend bean = this.getItem(i);
		final Holder holder = (Holder) _holder;
		holder.tvFriendSearchName.setText(bean.name);
		// A null location hides the label, but an empty string still shows it.
		if(bean.location != null){
			holder.tvFriendSearchLocal.setVisibility(View.VISIBLE);
			holder.tvFriendSearchLocal.setText(bean.location);
		} else {
			// a recycled row may still show another friend's location
			holder.tvFriendSearchLocal.setVisibility(View.GONE);
		}

		// profile_image goes to the loader as given, without the PhotoUtility conversion that the
		// other friend adapters apply.
		ImageLoader.getInstance().displayImage(bean.profile_image, holder.imvFriendSearch, options);
		checkStatus(bean.status, holder);
	}

	/**
	 * "friend" shows the check mark, "request" shows the request label, and any other value hides
	 * both. Matching is exact and case-sensitive, and status must be non-null because equals is
	 * called on it.
	 */
	private void checkStatus(String status, Holder holder){
		if(status.equals("friend")){
			holder.imvFriendSearchCheck.setVisibility(View.VISIBLE);
			holder.tvFriendSearchRequest.setVisibility(View.GONE);
		}else if(status.equals("request")){
			holder.tvFriendSearchRequest.setVisibility(View.VISIBLE);
			holder.imvFriendSearchCheck.setVisibility(View.GONE);
		}else{
			holder.tvFriendSearchRequest.setVisibility(View.GONE);
			holder.imvFriendSearchCheck.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected IHolder getHolder(View convertView) {
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater,
			ViewGroup parent) {
		return layoutInflater.inflate(R.layout.item_yours_friend_search,parent,false);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		// Null bitmaps are ignored. Others are scaled without filtering to result x result, which
		// stretches non-square photos.
		if(bitmap!=null){
			int result = (int)Math.round(widthDevice*rate);
			bitmap = Bitmap.createScaledBitmap(bitmap, result, result, false);
			imageAware.setImageBitmap(bitmap);
		}
	}

	class Holder extends IHolder{
		private ImageView imvFriendSearch;
		private TextView tvFriendSearchName;
		private TextView tvFriendSearchLocal;
		private ImageView imvFriendSearchCheck;
		private TextView tvFriendSearchRequest;

		public Holder(View _convertView) {
			super(_convertView);
			this.imvFriendSearch = (ImageView) _convertView.findViewById(R.id.imvFriendSearch);
			this.tvFriendSearchName = (TextView) _convertView.findViewById(R.id.tvFriendSearchName);
			this.tvFriendSearchLocal = (TextView) _convertView.findViewById(R.id.tvFriendSearchLocal);
			
			// Fixes the photo view to the same square that display() produces.
			this.imvFriendSearch.getLayoutParams().height = (int) Math.round(widthDevice*rate);
			this.imvFriendSearch.getLayoutParams().width = (int)Math.round(widthDevice*rate);
			this.imvFriendSearchCheck = (ImageView) _convertView.findViewById(R.id.imvFriendSearchCheck);
			this.tvFriendSearchRequest = (TextView) _convertView.findViewById(R.id.tvFriendSearchRequest);
			// Only the name and location get the app typeface.
			App.fontManager.setTypefaceByView(this.tvFriendSearchName, this.tvFriendSearchLocal);

		}
	}
}
