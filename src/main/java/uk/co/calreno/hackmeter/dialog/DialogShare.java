/*
 * Shows a share popup with a title and four buttons (Facebook, Twitter, email, cancel). The
 * constructor wires every button to this dialog's onClick, which passes the click to BaseDialog
 * and then to the listener given by the caller. The setters only relabel buttons or swap their
 * ids, so the caller's listener can tell them apart.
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

public class DialogShare extends BaseDialog {

    private SherlockFragment fragment;
    private View.OnClickListener onClickListener;

    private final Button btnShareFacebook ;
    private final Button btnShareTwitter ;
    private final Button btnShareEmail ;
    private final Button btnShareCancel ;
    private final TextView title ;
    public DialogShare(Activity context, SherlockFragment fragment, View.OnClickListener onClick) {
        super(context);
        this.fragment = fragment;
        this.onClickListener = onClick;

        btnShareFacebook = (Button) findViewById(R.id.btnShareFacebook);
        btnShareTwitter = (Button) findViewById(R.id.btnShareTwitter);
        btnShareEmail = (Button) findViewById(R.id.btnShareEmail);
        btnShareCancel = (Button) findViewById(R.id.btnShareCancel);
        // Listeners are set here, so each button forwards clicks even if its setter is never
        // called; the button's id is then its layout id.
        btnShareCancel.setOnClickListener(this);
        btnShareEmail.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);

        title = (TextView) findViewById(R.id.tvShareTitle);
        // Default heading until setTitle is called; setTitle passes its argument straight to the
        // view with no null check.
        title.setText("Share Via");

        App.fontManager.setTypefaceByView(title, btnShareFacebook, btnShareTwitter, btnShareEmail, btnShareCancel);
    }


    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setButtonFacebook(int id, String title) {
        // A nonzero id replaces the layout id that the caller's listener would otherwise see; with
        // 0 only the text changes, and the listener from the constructor stays.
        if (id != 0) {
            btnShareFacebook.setId(id);
            btnShareFacebook.setOnClickListener(this);
        }
        btnShareFacebook.setText(title);
    }

    public void setButtonTwitter(int id, String title) {
        if (id != 0) {
            btnShareTwitter.setId(id);
            btnShareTwitter.setOnClickListener(this);
        }
        btnShareTwitter.setText(title);
    }

    public void setButtonEmail(int id, String title) {
        if (id != 0) {
            btnShareEmail.setId(id);
            btnShareEmail.setOnClickListener(this);
        }
        btnShareEmail.setText(title);
    }

    public void setButtonCancel(int id, String title) {
        if (id != 0) {
            btnShareCancel.setId(id);
            btnShareCancel.setOnClickListener(this);
        }
        btnShareCancel.setText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void onClick(View v) {
        // BaseDialog's handling runs before the outside listener, which may be null.
        super.onClick(v);
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
