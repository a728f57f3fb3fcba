/*
 * Dialog that shows the title passed to its constructor above an image view, leaving all click
 * handling to BaseDialog.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogDetail extends BaseDialog {
	Fragment fragment;
	TextView tvDetailTitle;
	ImageView imvDetail;
	public DialogDetail(Activity context, Fragment fragment, String Title) {
		super(context);
		this.fragment = fragment;
		tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
		imvDetail = (ImageView) findViewById(R.id.imvDetail);
		// Set once at construction; nothing here changes the title or fills the image view
		// afterwards.
		tvDetailTitle.setText(Title);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.dialog_detail;
	}
}
