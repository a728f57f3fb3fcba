/*
 * Yes/no confirmation dialog with a fixed title and default content from a string resource, which
 * setContent can replace. Every click dismisses it. A listener registered on the base dialog then
 * receives the click; with no listener, only the no button acts, by pressing back on the
 * fragment's activity.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogConfirm extends BaseDialog {

	private SherlockFragment fragment;

	public DialogConfirm(Activity context, SherlockFragment fragment) {
		super(context);
		this.fragment = fragment;
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText("Notification");
		content = (TextView) findViewById(R.id.dialog_content);
		content.setText(context.getString(R.string.text_confirm_cancel_register));
		App.fontManager.setTypefaceByView(title, content);
	}


	/**
	 * Declared below the constructor but assigned inside it, so setContent works on any
	 * constructed instance.
	 */
	private TextView content;

	public void setContent(String con) {
		content.setText(con);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_confirm;
	}

	@Override
	public void onClick(View v) {
		// Dismissal happens before delegation, so the listener runs with the dialog already
		// closed.
		dismiss();
		if (getOnClickListener() != null) {
			getOnClickListener().onClick(v);
		} else {
			if (v.getId() == R.id.btn_no) {
				fragment.getActivity().onBackPressed();
			}
		}
	}
}
