/*
 * Error dialog whose title and content text are set through setTile and setContent; each call also
 * applies the app font to that view. The one-argument constructor sends the OK button to the base
 * dialog's click handling. The two-argument constructor instead dismisses and presses back on the
 * activity.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogError extends BaseDialog {

	public DialogError(Activity context) {
		super(context);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}
	
	public void setTile(String title) {
		TextView content = (TextView) findViewById(R.id.dialog_title);
		content.setText(title);
		App.fontManager.setTypeFace(content);
	}
	
	public void setContent(String content) {
		TextView content2 = (TextView) findViewById(R.id.dialog_content);
		content2.setText(content);
		App.fontManager.setTypeFace(content2);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_error;
	}

    /**
     * The handleClick value is never read: any call to this constructor gets the dismiss-then-back
     * behaviour on OK.
     */
    public DialogError(final Activity context, boolean handleClick) {
        super(context);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                context.onBackPressed();
            }
        });
    }
}
