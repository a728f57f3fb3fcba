/*
 * A Dialog whose content is built in code: a vertical, centred layout holding the given drawable
 * as a spinner and a white title under it. It sits on a transparent window with no title bar. Each
 * show() starts a new endless one-second turn around the image's centre, and setTitle only changes
 * the caption.
 */
package uk.co.calreno.hackmeter.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A progress dialog on a transparent window: a turning spinner image and its title below.
 */
public class TransparentProgressDialog extends Dialog {

    private final ImageView spinner;
    private final TextView title;

    public TransparentProgressDialog(Context context, int spinnerDrawable) {
        super(context);
        // Window features must be requested before setContentView adds content, otherwise the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        spinner = new ImageView(context);
        spinner.setImageResource(spinnerDrawable);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        layout.addView(spinner);
        layout.addView(title);
        setContentView(layout);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void show() {
        super.show();
        // Pivots at 0.5 of the image's own size turn it around its middle, and LinearInterpolator
        // keeps the speed even through each turn.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        spinner.startAnimation(rotation);
    }
}
