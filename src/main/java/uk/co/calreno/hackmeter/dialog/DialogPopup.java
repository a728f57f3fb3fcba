/*
 * Popup built on the one-button dialog that shows a profile image with time and distance text. The
 * image view is made square, with a side of 30% of the screen width, at construction. The dialog
 * is also the image loader's displayer, so each loaded bitmap passes through display and is scaled
 * to that side before being shown.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import uk.co.calreno.hackmeter.R;

public class DialogPopup extends DialogWith1Button implements BitmapDisplayer {
    /**
     * Fraction of screen width used for the image side; on a 1080-pixel-wide screen, 1080 × 0.3
     * rounds to 324 pixels.
     */
    private double rate = 0.3;
    private int widthDevice;
    private int width, height;
    private DisplayImageOptions options;

    private ImageView img;
    private TextView tvTime, tvDistance, tvName;

    public DialogPopup(Activity context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Passing this as displayer routes every bitmap loaded with these options into display
        // below. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(this)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        img = (ImageView) findViewById(R.id.img_profile);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDistance = (TextView) findViewById(R.id.tvDistance);

        // Sets the view to the same square side that display uses for scaling, so the view size
        // and bitmap size match.
        img.getLayoutParams().height = (int) Math.round((widthDevice * rate));
        img.getLayoutParams().width = (int) Math.round((widthDevice * rate));
    }

    /**
     * A nonzero id replaces the image view's id; imageId is the URI handed to ImageLoader, which
     * loads asynchronously with the options above.
     */
    public void setImageBitmap(int id, String imageId) {
        if (id != 0) {
            img.setId(id);
        }
        ImageLoader.getInstance().displayImage(imageId, img, options);
    }

    public void setTime(String time) {
        // A null value leaves the current text unchanged rather than clearing it.
        if (time != null) {
            tvTime.setText(time);
        }
    }

    public void setDistance(String distance) {
        if (distance != null) {
            tvDistance.setText(distance);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_popup;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (bitmap != null) {
            width = (int) Math.round((widthDevice * rate));
            height = (int) Math.round((widthDevice * rate));
            // Scales to exactly width by height without filtering, whatever the source aspect
            // ratio, so non-square images are stretched to fit. A null bitmap leaves the view
            // unchanged.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            imageAware.setImageBitmap(newBitmap);
        }
    }
}
