/*
 * Shows a confirm dialog from the dialog_confirm layout with a title, a message and two buttons.
 * It starts with a default heading and the registration-cancel confirmation string, which the
 * setters can replace. Clicks on either button go to BaseDialog and then to the caller's listener.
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

public class DialogWith2Buttons extends BaseDialog {

    private Fragment fragment;
    private View.OnClickListener onClickListener;

    private final Button btn_ok;
    private final Button btn_no;
    private final TextView title;
    private final TextView content;

    public DialogWith2Buttons(Activity context, Fragment fragment,
                              View.OnClickListener onClick) {
        super(context);
        this.fragment = fragment;
        this.onClickListener = onClick;

        // Both buttons get the listener here, so clicks forward even before setButtonLeft or
        // setButtonRight is called.
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_no = (Button) findViewById(R.id.btn_no);
        btn_ok.setOnClickListener(this);
        btn_no.setOnClickListener(this);

        title 		= (TextView) findViewById(R.id.dialog_title);
        title.setText("Notification");

        content 	= (TextView) findViewById(R.id.dialog_content);
        content.setText(context.getString(R.string.text_confirm_cancel_register));

        App.fontManager.setTypefaceByView(title, content, btn_no, btn_ok);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    /**
     * Left maps to btn_ok and right to btn_no. A nonzero id replaces the layout id so the caller's
     * listener can tell which button was pressed; 0 keeps the layout id.
     */
    public void setButtonLeft(int id, String title) {
        if (id != 0) {
            btn_ok.setId(id);
            btn_ok.setOnClickListener(this);
        }
        btn_ok.setText(title);
    }

    public void setButtonRight(int id, String title) {
        if (id != 0) {
            btn_no.setId(id);
            btn_no.setOnClickListener(this);
        }
        btn_no.setText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void onClick(View v) {
        // BaseDialog handles the click first; the outside listener may be null.
        super.onClick(v);
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

}
