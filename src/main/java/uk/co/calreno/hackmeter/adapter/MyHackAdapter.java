/*
 * Lists the user's hacks in item_yours_hack rows, each with a title, a horse name and a square
 * photo. Photos load through the Universal Image Loader with this adapter as the displayer, so
 * display() resizes each loaded bitmap to 30% of the screen width. Holder uses the same size for
 * the ImageView. PhotoUtility converts the image path before loading.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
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
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.util.PhotoUtility;

public class MyHackAdapter extends IAdapter<Hack> implements BitmapDisplayer{

	private final double rate = 0.3;
	private int widthDevice;
	private DisplayImageOptions options;
	private Activity mContext;
	
	public MyHackAdapter(Activity activity, List<Hack> items, int resource) {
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
		Hack bean = this.getItem(i);
		final Holder holder = (Holder) _holder;
		holder.tvHackHorseTitle.setText(bean.title);
		// Shows the last horse in the list, so horses A, B, C show C. A null or empty list sets
		// empty text, so a recycled row loses its old name.
		if(bean.horse != null && bean.horse.size()>0){
			holder.tvHackHorseName.setText(bean.horse.get(bean.horse.size()-1).name);
		}else{
			holder.tvHackHorseName.setText("");
		}
		String image_path = PhotoUtility.convertImagePath(bean.image);
		ImageLoader.getInstance().displayImage(image_path, holder.imvHackHorse, options);
	}
	@Override
	protected IHolder getHolder(View convertView) {
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater,
			ViewGroup parent) {
		return layoutInflater.inflate(R.layout.item_yours_hack,parent,false);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		if(bitmap!=null){
			// On a 1080 px wide screen, round(324.0) = 324, giving an unfiltered 324 x 324 square;
			// null bitmaps are skipped.
			int result = (int)Math.round(widthDevice*rate);
			bitmap = Bitmap.createScaledBitmap(bitmap, result, result, false);
			imageAware.setImageBitmap(bitmap);
		}
	}
	class Holder extends IHolder{
		private ImageView imvHackHorse;
		private TextView tvHackHorseTitle;
		private TextView tvHackHorseName;
		
		public Holder(View _convertView) {
			super(_convertView);
			this.imvHackHorse = (ImageView) _convertView.findViewById(R.id.imvHackHorse);
			this.tvHackHorseTitle = (TextView) _convertView.findViewById(R.id.tvHackHorseTitle);
			this.tvHackHorseName = (TextView) _convertView.findViewById(R.id.tvHackHorseName);
			// Uses the same square as display(), set once per holder.
			this.imvHackHorse.getLayoutParams().height = (int)Math.round(widthDevice*rate);
			this.imvHackHorse.getLayoutParams().width = (int)Math.round(widthDevice*rate);
			// The typeface for both text views is applied once per row.
			App.fontManager.setTypefaceByView(this.tvHackHorseName, this.tvHackHorseTitle);
		}
	}
}
