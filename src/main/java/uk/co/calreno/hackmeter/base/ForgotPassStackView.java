/*
 * Forgot-password screen: the send button checks the address with EmailVerifier and checks the
 * connection, then POSTs the address to users/recover with this fragment as the callback. A
 * progress dialog shows while the request runs, and both callbacks dismiss it. Success goes back
 * to the previous screen; an error shows the server's message. The title bar acts as a back
 * button.
 */
package uk.co.calreno.hackmeter.base;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.validation.EmailVerifier;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import org.json.JSONObject;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.util.MyEditText;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;

/**
 * Forgot password: sends the e-mail address to the server, which mails the user a way to set a
 * new password.
 */
public class ForgotPassStackView extends LoginNestedFragment implements View.OnClickListener,
        HttpCallback<BaseModel> {

    private MyEditText email;
    private ImageView errorEmail;
    private TransparentProgressDialog pd;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_forgot_pass;
    }

    @Override
    public String getActionBarTitle() {
        return "Forgot password";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        email = (MyEditText) findViewById(R.id.input_email);
        email.setHint("Email Address");
        email.inputType(true, false, false);
        email.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        errorEmail = (ImageView) findViewById(R.id.error_email);
        setUpViewClickListener(this, R.id.ab_title, R.id.btn_send);
        App.fontManager.setTypefaceByView(email.getMyEditText(), email.getHint(), findViewById(R.id.ab_title));
        // Created once, so the same dialog is shown and dismissed for every request.
        pd = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        pd.setTitle("Loading...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_title:
                getMainActivity().onBackPressed();
                break;
            case R.id.btn_send:
                // A new verifier on each click reads the text as it is now.
                boolean valid = new EmailVerifier(email.getMyEditText(), "Email").verify();
                // The error icon follows the latest check and hides again once the address passes.
                errorEmail.setVisibility(valid ? View.GONE : View.VISIBLE);
                if (!valid) {
                    showToast(getString(R.string.invalid_email));
                } else if (!getMainActivity().isInternetConnected()) {
                    Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
                } else {
                    pd.show();
                    RestClient request = new RestClient(getMainActivity(), Const.buildUrl("users/recover"),
                            RequestMethod.POST, null, this);
                    // Trimmed like the verifier's check, so surrounding spaces never reach the
                    // server.
                    request.addParam("email", email.getText().trim());
                    request.runRequest();
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(BaseModel result) {
        pd.dismiss();
        showToast(getString(R.string.text_forgot_sent));
        // Leaves the form once the server has accepted the request.
        getMainActivity().onBackPressed();
    }

    @Override
    public void onHttpError(Response response) {
        pd.dismiss();
        try {
            // The error body is read as JSON with an errors string: for example, {"errors":"Email
            // not found"} shows Email not found. A null message, a body that is not JSON or any
            // other shape falls back to the connection message.
            showToast(new JSONObject(response.message).getString("errors"));
        } catch (Exception e) {
            showToast(getString(R.string.msg_sign_in_internet));
        }
    }
}
