/*
 * Shows a single-button message dialog from the dialog_error layout, with title and content set by
 * the caller, and forwards the button's click to BaseDialog and then to the caller's listener.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogWith1Button extends BaseDialog {

    private View.OnClickListener onClickListener;

    private Button btn_ok;

    public DialogWith1Button(Activity context,
                             View.OnClickListener onClick) {
        super(context);
        this.onClickListener = onClick;

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        App.fontManager.setTypeFace(btn_ok);

    }

    public void setTitle(String title) {
        // The title and content views are looked up on each call rather than kept in fields, and
        // the typeface is applied again each time the text is set.
        TextView addViewPhoto = (TextView) findViewById(R.id.dialog_title);
        addViewPhoto.setText(title);
        App.fontManager.setTypeFace(addViewPhoto);
    }

    public void setButton(String title) {
        btn_ok.setText(title);
    }

    public void setContent(String content){
        TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_content.setText(content);
        App.fontManager.setTypeFace(dialog_content);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_error;
    }

    @Override
    public void onClick(View v) {
        // BaseDialog's handling runs first; with a null listener, only that runs.
        super.onClick(v);
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

}
