/*
 * Three-button filter dialog with a settable title and button labels. Every button click goes to
 * the base dialog's handler and then to the listener given at construction. Callers can give each
 * button their own view id so that listener can tell the buttons apart.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogFilter extends BaseDialog {

	private SherlockFragment fragment;
	private final Button btn_near_me;
	private final Button btn_friend_rides;
	private final Button btn_cancel;
	private final TextView title;

	/**
	 * May be null, in which case only the base dialog's click handling runs.
	 */
	private View.OnClickListener onClickListener;

	public DialogFilter(Activity context, SherlockFragment fragment, View.OnClickListener onClickListener) {
		super(context);
		this.fragment = fragment;
		this.onClickListener = onClickListener;

		btn_near_me = (Button) findViewById(R.id.btnFilterNearMe);
		btn_friend_rides = (Button) findViewById(R.id.btnFilterFriend);
		btn_cancel = (Button) findViewById(R.id.btnFilterCancel);

		btn_near_me.setOnClickListener(this);
		btn_friend_rides.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		title = (TextView) findViewById(R.id.dialog_title);
		title.setText("Filter");
		App.fontManager.setTypefaceByView(title, btn_near_me, btn_friend_rides, btn_cancel);
	}

    public void setTitle(String text) {
        this.title.setText(text);
    }

	/**
	 * An id of 0 keeps the layout id and changes only the label. Any other id replaces the view
	 * id, so the outer listener sees the caller's id instead of the layout one. The same pattern
	 * applies to the friend and cancel buttons.
	 */
	public void setButtonNearMe(int id, String value) {
		if (id != 0) {
			btn_near_me.setId(id);
			btn_near_me.setOnClickListener(this);
		}
		btn_near_me.setText(value);
	}

	public void setButtonFriend(int id, String value) {
		if (id != 0) {
			btn_friend_rides.setId(id);
			btn_friend_rides.setOnClickListener(this);
		}
		btn_friend_rides.setText(value);
	}

	public void setButtonCancel(int id, String value) {
		if (id != 0) {
			btn_cancel.setId(id);
			btn_cancel.setOnClickListener(this);
		}
		btn_cancel.setText(value);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_filter;
	}

	@Override
	public void onClick(View v) {
		// The base handling runs before the caller's listener, for every button.
		super.onClick(v);
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}
}
