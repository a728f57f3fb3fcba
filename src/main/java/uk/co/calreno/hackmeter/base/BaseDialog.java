/*
 * Dialog base whose constructor sets the content from getLayoutId() before any subclass
 * constructor body runs, so that method must not rely on subclass fields. The dialog is its own
 * click listener, and by default a click dismisses it.
 */
package uk.co.calreno.hackmeter.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's dialogs: the layout of getLayoutId() is set before the subclass looks up its
 * views, and a button click closes the dialog.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private View.OnClickListener onClickListener;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The title must be removed before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    public Activity getActivity() {
        return activity;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
