/*
 * Shows a profile popup with a square image sized from the screen width, four text fields and
 * three buttons (hack, profile, cancel). The constructor reads the device width, builds
 * image-loader options that name this dialog as the displayer, looks up the views and sizes the
 * image view. setImageBitmap starts an asynchronous load whose result comes back through display,
 * which scales the bitmap to that same square. A button forwards clicks only after a setter gives
 * it a nonzero id; each click goes first to BaseDialog's onClick and then to the listener passed
 * in.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogProfile extends BaseDialog implements BitmapDisplayer{

    private SherlockFragment fragment;
    private View.OnClickListener onClickListener;


    private DisplayImageOptions options;

    private ImageView image;
    private TextView tvName;
    private TextView tvHackName;
    private TextView tvTime;
    private TextView tvDistance;
    private Button btnHack;
    private Button btnProfile;
    private Button btnCancel;
    // fraction of the device width used for the square profile image
    private double rate = .3;
    /**
     * Square size used by display; widthDevice is read once in the constructor and rate is fixed,
     * so these always match the image view's layout size.
     */
    private int width;
    private int height;
    private int widthDevice;
    public DialogProfile(Activity context, SherlockFragment fragment, View.OnClickListener onClick) {
        super(context);
        this.fragment = fragment;
        this.onClickListener = onClick;
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;

        // Images are cached in memory and on disc, rotated by their EXIF data, decoded as RGB_565
        // (two bytes per pixel, no alpha) and handed to this class's display method instead of the
        // loader's default displayer.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(this)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        image 		= (ImageView) findViewById(R.id.image);

        tvName 	= (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvHackName = (TextView) findViewById(R.id.tvHackTitle);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        btnHack = (Button) findViewById(R.id.btnHack);
        btnProfile = (Button) findViewById(R.id.btnProfile);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        App.fontManager.setTypefaceByView(tvName, tvDistance, tvTime, tvHackName, btnCancel, btnHack, btnProfile);
        // Makes the image view a square of widthDevice times rate; on a 1080-pixel-wide screen
        // that is round(324.0) = 324 pixels each side.
        image.getLayoutParams().height = (int)Math.round(widthDevice * rate);
        image.getLayoutParams().width = (int)Math.round(widthDevice * rate);
    }

    public void setImageBitmap(String imgUrl) {
        ImageLoader.getInstance().displayImage(imgUrl, image, options);
    }


    public void setTitle(String title) {

        // A null title leaves the text from the layout or an earlier call in place; the other text
        // setters follow the same rule.
        if (title != null) {
            tvName.setText(title);
        }
    }

    public void setHackName(String HackName) {
        if (HackName != null)
            tvHackName.setText(HackName);
    }


    public void setTime(String time) {
        if (time != null)
            tvTime.setText(time);
    }

    public void setDistance(String distance) {
        if (distance != null)
            tvDistance.setText(distance);
    }

    public void setProfile(int id, String title) {
        // Only a nonzero id replaces the button's layout id and attaches the click handler; with 0
        // the constructor has set no listener on this button, so only its text changes.
        if (id != 0) {
            btnProfile.setId(id);
            btnProfile.setOnClickListener(this);
        }
        btnProfile.setText(title);
    }

    public void setHack(int id, String title) {
        if (id != 0){
            btnHack.setId(id);
            btnHack.setOnClickListener(this);
        }
            btnHack.setText(title);
    }

    public void setCancel(int id, String title) {
        if (id != 0){
            btnCancel.setId(id);
            btnCancel.setOnClickListener(this);
        }
            btnCancel.setText(title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_profile;
    }


    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A null bitmap displays nothing. Otherwise the bitmap is scaled without filtering to the
        // image view's square, for example 216 by 216 on a 720-pixel-wide screen, before it is set
        // on the target.
        if (bitmap != null){
            width = (int)Math.round(widthDevice * rate);
            height = (int)Math.round(widthDevice * rate);
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            imageAware.setImageBitmap(newBitmap);
        }
    }
}
