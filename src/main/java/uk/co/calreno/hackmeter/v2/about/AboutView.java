package uk.co.calreno.hackmeter.v2.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.utils.BitmapUtil;
import com.calnorix.templateproject.utils.SizeScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Adverts;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Acts as its own BitmapDisplayer, so each bitmap the image loader delivers for this fragment
 * passes through display before reaching the view.
 */
public class AboutView extends NestedFragment implements BitmapDisplayer,
View.OnClickListener {

	private DisplayImageOptions options;

	private Context context;

	private ImageView imvWoofMain;

	private TextView tvWebSite;

	private TextView tvTitleWebsite;

	private Adverts adverts;
	/**
	 * Argument key; the caller must put a Serializable Adverts under it, which onActivityCreated
	 * reads.
	 */
	public static final String KEY_ITEM_ADVERTS = "key_item_adverts";

	@Override
	public String getActionBarTitle() {
		return "Partner Brand";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the container's context for the progress dialog and the failure toast; a null
		// container throws here.
		context = container.getContext();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		try {
			// Device width in pixels is the target width of the scaled image.
			int widthDevice = getMainActivity().getResources()
					.getDisplayMetrics().widthPixels;
			if (bitmap != null) {
				// crop a centred square, then scale it to the screen width
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// Example: a 1200x800 bitmap gives side 800 and origin (600-400, 400-400) = (200,
				// 0), keeping columns 200 to 999 at full height.
				Bitmap mNewBitmap = Bitmap.createBitmap(bitmap, bitmap
						.getWidth() / 2 - side / 2, bitmap.getHeight() / 2 - side / 2,
						side, side);
				bitmap = BitmapUtil.getResizedBitmap(mNewBitmap, widthDevice,
						SizeScaleType.WIDTH);
			}

			// A null bitmap skips cropping and is passed to the view unchanged.
			imageAware.setImageBitmap(bitmap);
		} catch (Exception e) {
			// Any exception while cropping or scaling is only logged, and the view is then left
			// without the new image.
			Log.d("Exception in AboutView.java",
					e.toString());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Respects EXIF orientation, caches in memory and on disk, and decodes as RGB_565 (two
		// bytes per pixel); displayer(this) routes the result through display.
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).displayer(this)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// adverts must be present: its image path is appended to the storage URL below.
		adverts = (Adverts) getArguments().getSerializable(KEY_ITEM_ADVERTS);

		imvWoofMain = (ImageView) findViewById(R.id.imvWoofMain);
		
		ImageLoader.getInstance().displayImage(Const.getStorageUrl() + adverts.image,
				imvWoofMain, options, new ImageLoadingListener() {

					// Shared by the four callbacks and null until onLoadingStarted assigns it.
					public TransparentProgressDialog dialog;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The dialog is created here. The failure, completion and cancel callbacks
						// dismiss it.
						dialog = new TransparentProgressDialog(context,
								R.drawable.loading_spinner_icon);
						// The dialog cannot be cancelled by the user; only the failure, completion
						// or cancel callbacks close it.
						dialog.setCancelable(false);
						dialog.setTitle("Loading Image..");
						dialog.show();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Uses the context saved in onCreateView.
						Toast.makeText(context,
								"Problem occurred while loading image",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// display() has put the cropped picture on the view
						dialog.dismiss();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						dialog.dismiss();
					}
				});
		// Tapping the image opens a fixed web address in onClick.
		imvWoofMain.setOnClickListener(this);
	}

	@Override
	public int getFrameContainer() {
		// findViewById(R.id.imvWoofMain) relies on this layout containing the image view.
		return R.layout.fragment_about_main;
	}

	@Override
	public void onClick(View v) {
		// Only the main image is handled; other ids fall through to the empty default.
		switch (v.getId()) {
		case R.id.imvWoofMain:
			// ACTION_VIEW with an http URI lets the system choose an app, usually a browser, to
			// open it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.brand.example"));
			startActivity(browserIntent);
			break;

		default:
			break;
		}
	}

}
