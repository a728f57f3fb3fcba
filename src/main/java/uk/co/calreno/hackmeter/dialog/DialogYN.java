/*
 * Shows a yes/no confirm dialog from the dialog_confirm layout, with title and message fixed at
 * construction; it takes no outside listener, so a click is handled by BaseDialog's onClick.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogYN extends BaseDialog {

	private Fragment fragment;
	private TextView dialog_title;
	private TextView dialog_content;
	private Button btn_ok;
	private Button btn_no;
	private Activity context;
    public DialogYN(Activity context, Fragment fragment, String Title, String Content) {
        super(context);
		this.fragment = fragment;
		dialog_title = (TextView)findViewById(R.id.dialog_title);
		dialog_content = (TextView)findViewById(R.id.dialog_content);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_no = (Button)findViewById(R.id.btn_no);
		btn_ok.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		// Title and content come only from the constructor; this class has no setters to change
		// them later.
		dialog_title.setText(Title);
		dialog_content.setText(Content);
        // Only the two text views get the app typeface; the buttons keep the layout's font.
        App.fontManager.setTypeFace(dialog_content);
        App.fontManager.setTypeFace(dialog_title);
    }

    @Override
	protected int getLayoutId() {
		return R.layout.dialog_confirm;
	}

	@Override
	public void onClick(View v) {
        super.onClick(v);
		switch (v.getId()) {
			default:
				break;
		}
	}
}
