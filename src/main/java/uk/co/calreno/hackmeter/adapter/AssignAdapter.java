/*
 * Shows a list of horses with name, breed, height and birth date beside a square thumbnail. The
 * constructor derives the thumbnail side from the screen width, and the holder sizes each image
 * view to it. The adapter also acts as the image loader's displayer, so each loaded bitmap is
 * rescaled to that square before it is shown. Rows without an image get a default drawable and no
 * load.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IAdapter;
import com.calnorix.templateproject.extensions.IHolder;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.util.PhotoUtility;

public class AssignAdapter extends IAdapter<Horse> implements BitmapDisplayer
{
	private DisplayImageOptions options;
	
	private int widthDevice;
	
	private int width;
	
	private Context mContext;
	
	/**
	 * Fraction of the screen width used for the thumbnail side.
	 */
	private final double rate = 0.3;

	public AssignAdapter(Activity mActivity, List<Horse> arrays, int listViewType)
	{
		super(mActivity, arrays, listViewType);
		 
		// Caching in memory and on disc avoids reloads when rows scroll back, RGB_565 uses two
		// bytes per pixel, and displayer(this) sends loaded bitmaps to display below.
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(this)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mContext = mActivity;
		widthDevice = mContext.getResources().getDisplayMetrics().widthPixels;
		// On a screen 1080 pixels wide, 1080 * 0.3 = 324, so thumbnails are 324 by 324 pixels.
		width = (int) Math.round(widthDevice*rate);
	}

	@Override
	protected void createView(int i, View view, ViewGroup viewGroup, IHolder iHolder) 
	{
		Horse horse = getItem(i);
		Holder holder = (Holder)iHolder;
		
		// The birthday arrives as yyyy-MM-dd and is shown day first; for example, 2012-04-07
		// becomes 07.04.2012.
		holder.tvBirth.setText(DateTimeUtil.convertFormat(horse.birthday, "yyyy-MM-dd", "dd.MM.yyyy"));
		holder.tvBreed.setText(horse.breed);
		holder.tvHeight.setText(horse.height);
		holder.tvHorseName.setText(horse.name);
		
		// Setting the default here matters for recycled rows, which may still show a previous
		// horse's picture.
		if (horse.image==null || TextUtils.isEmpty(horse.image))
		{
			holder.imvAssign.setImageResource(R.drawable.my_horses_default);
		}
		else
		{
			String image_path = PhotoUtility.convertImagePath(horse.image);
			ImageLoader.getInstance().displayImage(image_path, holder.imvAssign, options);
		}
	}

	@Override
	protected IHolder getHolder(View convertView)
	{		
		return new Holder(convertView);
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater, ViewGroup parent) 
	{
		return layoutInflater.inflate(R.layout.item_assign_horse, parent,false);
	}
	
	
	class Holder extends IHolder
	{
		private ImageView imvAssign;
		
		private TextView tvHorseName;
		
		private TextView tvBreed;
		
		private TextView tvHeight;
		
		private TextView tvBirth;

		public Holder(View convertView)
		{
			super(convertView);
			imvAssign = (ImageView) convertView.findViewById(R.id.imvAssign);
			tvHorseName = (TextView) convertView.findViewById(R.id.tvHorseName);
			tvBreed = (TextView) convertView.findViewById(R.id.tvBreed);
			tvHeight = (TextView) convertView.findViewById(R.id.tvHeight);
			tvBirth = (TextView) convertView.findViewById(R.id.tvBirth);

			imvAssign.getLayoutParams().width = width;
			imvAssign.getLayoutParams().height = width;
			App.fontManager.setTypefaceByView(tvBirth, tvBreed, tvHeight, tvHorseName);
		}
		
	}

	@Override
	public void display(Bitmap bmp, ImageAware imageAware, LoadedFrom loadedFrom)
	{
		if (bmp!=null)
		{
			// Scaling to width by width ignores the source aspect ratio, so non-square photos are
			// stretched; a null bitmap leaves the view unchanged.
			Bitmap newBmp = Bitmap.createScaledBitmap(bmp, width,width, false);
			imageAware.setImageBitmap(newBmp);
		}
	}
	
	
}
