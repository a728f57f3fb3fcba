/*
 * Drives the registration form: onActivityCreated wires the inputs, restores the birth date from a
 * Register draft held in the IManager singleton, and shows the disciplines checked in the shared
 * RiderType list. A tap on register runs validate(), copies the fields into a new Register with
 * onSetupData(), and posts it as JSON; onHttpSuccess or onHttpError then close the progress
 * dialog. Before opening RiderTypeStackView, the draft is stored in IManager, and onPause/onResume
 * keep the typed text across that trip. onBack asks before discarding a partly filled form, and
 * clearing wipes both the draft and the checked disciplines.
 */
package uk.co.calreno.hackmeter.base;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.calnorix.templateproject.validation.EmailVerifier;
import com.calnorix.templateproject.validation.RequiredVerifier;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.Register;
import uk.co.calreno.hackmeter.model.RiderType;
import uk.co.calreno.hackmeter.util.MyEditText;
import uk.co.calreno.hackmeter.util.MyPasswordTransformationMethod;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.VerifierBuilder;
import uk.co.calreno.hackmeter.v2.base.AnimationType;

public class RegisterStackView extends LoginNestedFragment implements View.OnClickListener, HttpCallback<BaseModel> {


	private MyEditText input_name;
	private MyEditText input_email;
	private MyEditText input_password;
	private MyEditText input_confirm;
	private MyEditText input_location;
	private MyEditText input_about;
	private TextView input_discipline;
	private TextView input_date;

	private ImageView error_name;
	private ImageView error_email;
	private ImageView error_password;
	private ImageView error_confirm;
	private ImageView error_location;

	/**
	 * Date shown to the user; onSetupData converts it to DATE_SERVER before sending, e.g.
	 * "05/03/2001" becomes "2001/03/05".
	 */
	private String DATE_USER = "dd/MM/yyyy";
	private String DATE_SERVER = "yyyy/MM/dd";

	/**
	 * Snapshot of the edit fields taken in onPause and written back in onResume; date and
	 * discipline are not part of it.
	 */
	private String strName;
	private String strEmail;
	private String strPassword;
	private String strConfirmPassword;
	private String strLocation;
	private String strAbout;
	/**
	 * Stays false until the first onPause, so onResume on first display does not overwrite the
	 * fields with nulls.
	 */
	private boolean isDataCaptured = false;

	@Override public int getContentViewId() {
		return R.layout.fragment_register;
	}

	@Override public String getActionBarTitle() {
		return "Register";
	}

	private DatePickerDialog dialog;

	private TransparentProgressDialog progress;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViewById(R.id.titleRegister).setOnClickListener(this);

		// Only the listed ids get the custom typeface, so a new input needs its id added here.
		App.fontManager.setTypefaceById(_root, R.id.input_about, R.id.input_date,
				R.id.input_discipline, R.id.input_email, R.id.input_location, R.id.input_name,
				R.id.input_pass, R.id.input_pass_confirm);

		findViewById(R.id.btn_register).setOnClickListener(this);

		input_about = (MyEditText) findViewById(R.id.input_about);
		input_about.setHint(getResources().getString(R.string.res_about));
		input_about.inputType(false, false, false);
		input_about.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		input_password = (MyEditText) findViewById(R.id.input_pass);
		input_password.setHint(getResources().getString(R.string.res_password));
		input_password.inputType(false, true, false);
		input_password.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		input_confirm = (MyEditText) findViewById(R.id.input_pass_confirm);
		input_confirm.setHint(getResources().getString(R.string.res_confirm));
		input_confirm.inputType(false, true, false);
		input_confirm.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		input_location = (MyEditText) findViewById(R.id.input_location);
		input_location.setHint(getResources().getString(R.string.res_location));
		input_location.inputType(false, false, true);
		input_location.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		input_discipline = (TextView) findViewById(R.id.input_discipline);

		input_date = (TextView) findViewById(R.id.input_date);
		input_date.setHint(getResources().getString(R.string.res_date));

		input_email = (MyEditText) findViewById(R.id.input_email);
		input_email.setHint(getResources().getString(R.string.res_email));
		input_email.inputType(true, false, false);
		input_email.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		input_name = (MyEditText) findViewById(R.id.input_name);
		input_name.setHint(getResources().getString(R.string.res_name));
		input_name.inputType(false, false, true);
		input_name.getMyEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		error_email = ((ImageView) findViewById(R.id.error_email));
		error_location = ((ImageView) findViewById(R.id.error_location));
		error_name = ((ImageView) findViewById(R.id.error_name));
		error_password = ((ImageView) findViewById(R.id.error_pass));
		error_confirm = ((ImageView) findViewById(R.id.error_pass_confirm));

		// Both password fields use the custom transformation, so confirm text is masked the same
		// way as the password.
		input_confirm.getMyEditText().setTransformationMethod(new MyPasswordTransformationMethod());
		input_password.getMyEditText().setTransformationMethod(new MyPasswordTransformationMethod());

		findViewById(R.id.btn_descipline).setOnClickListener(this);
		findViewById(R.id.btn_date).setOnClickListener(this);

		// Restores only the date; the placeholder text or an empty value left by a cleared draft
		// is skipped, so the hint stays visible.
		if (IManager.getInstance().get(Register.class) != null) {
			Register register = IManager.getInstance().get(Register.class);
			if (register.date_of_birth != null && !TextUtils.isEmpty(register.date_of_birth)
					&& !register.date_of_birth.equals(getResources().getString(R.string.res_date))) {
				Log.i(RegisterStackView.class.getName(),
						"onActivityCreated (line 90): ----------> :" + register + " "
								+ register.date_of_birth);
				input_date.setText(
						DateTimeUtil.convertFormat(register.date_of_birth, DATE_SERVER, DATE_USER));
			}
		}
		updateRider();
	}

	/**
	 * Hides each given error icon; validate calls it first so icons from an earlier attempt don't
	 * linger.
	 */
	private void clearError(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the names of checked disciplines with "<br>" and shows them as HTML, one per line,
	 * e.g. checked "A" and "B" give "A<br>B". If nothing is checked, the current text is kept.
	 */
	private void updateRider() {
		RiderType entity = IManager.getInstance().get(RiderType.class);
		if (entity != null) {
			if (entity.list != null) {
				String strValue = "";

				for (int i = 0; i < entity.list.size(); i++) {
					if (entity.list.get(i).isChecked()) {
						strValue += entity.list.get(i).name + "<br>";
					}
				}

				if (strValue.trim().length() != 0) {
					// Drops the trailing "<br>" (4 characters) left by the loop.
					if (strValue.endsWith("<br>")) {
						strValue = strValue.substring(0, strValue.length() - 4);
					}
					input_discipline.setGravity(Gravity.LEFT);
					input_discipline.setText(Html.fromHtml(strValue));
				}
			}
		}
	}

	/**
	 * Returns true only when every required field is filled, the email passes its check, both
	 * passwords match and the password meets the pattern; each failure shows the matching error
	 * icon and a toast.
	 */
	private boolean validate() {
		clearError(error_confirm, error_email, error_location, error_name, error_password);

		VerifierBuilder builder = new VerifierBuilder();

		RequiredVerifier nameVerifier = new RequiredVerifier(input_name.getMyEditText(), "Name");
		EmailVerifier emailVerifier = new EmailVerifier(input_email.getMyEditText(), "Email");
		RequiredVerifier passVerifier =
				new RequiredVerifier(input_password.getMyEditText(), "Password");
		RequiredVerifier passwordConfirmVerifier =
				new RequiredVerifier(input_confirm.getMyEditText(), "Password Confirm");
		RequiredVerifier locationVerifier =
				new RequiredVerifier(input_location.getMyEditText(), "Location");

		builder.registerVerifier(nameVerifier);
		builder.registerVerifier(emailVerifier);
		builder.registerVerifier(passVerifier);
		builder.registerVerifier(passwordConfirmVerifier);
		builder.registerVerifier(locationVerifier);

		// The builder reports the verifier that failed and an error code; the code 0 and 3 cases
		// get toasts in the else branch.
		if (builder.verify()) {
			if(input_password.getText().toString().equals(input_confirm.getText().toString())){

				String input_text = input_password.getText().toString();
				// Requires 6 to 32 characters, at least one digit and one lowercase letter, no
				// whitespace, and only letters and digits, e.g. "abc123" passes, "ABC123" fails
				// for lacking a lowercase letter.
				String regex = "(?=^.{6,32}$)(?=(?:.*?\\d){1})(?=.*[a-z])(?!.*([!@#$%&*()_+=|<>?{}\\\\[\\\\]~-]))(?!.*\\s)[0-9a-zA-Z]*$";
				if (!(input_text.matches(regex))) {
					error_password.setVisibility(View.VISIBLE);
					error_confirm.setVisibility(View.VISIBLE);
					showToast(getString(R.string.text_register_error_message));
					return false;
				}
				else {
					return true;
				}


			}
			else{
				// Mismatched passwords fall through to the final return false.
				error_password.setVisibility(View.VISIBLE);
				Toast.makeText(getMainActivity(), "Password is not match.", 0).show();
			}
		} else {
			// builder.getErrorCode() tells what the error is,
			// builder.getVerifier() which verifier failed
			RequiredVerifier verifier = builder.getVerifier();
				// Compares by identity against the verifiers built above to mark the field that
				// failed.
				if (verifier == nameVerifier) {
					error_name.setVisibility(View.VISIBLE);
				} else if (verifier == emailVerifier) {
					error_email.setVisibility(View.VISIBLE);
				} else if (verifier == passVerifier) {
					error_password.setVisibility(View.VISIBLE);
				} else if (verifier == passwordConfirmVerifier) {
					error_confirm.setVisibility(View.VISIBLE);
				} else if (verifier == locationVerifier) {
					error_location.setVisibility(View.VISIBLE);
				}

			if (builder.getErrorCode() == 0) {
				Toast.makeText(getMainActivity(), getString(R.string.required_value), 0).show();
			} else if (builder.getErrorCode() == 3) {
				Toast.makeText(getMainActivity(), getString(R.string.invalid_email), 0).show();
			}
		}
		return false;
	}

	/**
	 * Copies the form into the given Register, trimming each value. The discipline text shown
	 * through Html.fromHtml comes back with newlines for "<br>", so it is split on "\n"; the
	 * placeholder text leaves disciplines unset.
	 */
	public void onSetupData(Register register) {
		register.about_me = input_about.getText().toString().trim();
		register.date_of_birth = input_date.getText().toString().trim();
		register.email = input_email.getText().toString().trim();
		register.location = input_location.getText().toString().trim();
		register.name = input_name.getText().toString().trim();
		register.password = input_password.getText().toString().trim();

		String str = input_discipline.getText().toString().trim();
		if (str.contains("\n")) {
			register.disciplines = str.split("\n");
		} else if (str.contains("<br>")) {
			register.disciplines = str.split("<br>");
		} else if (!TextUtils.isEmpty(str) && !str.equals(getString(R.string.res_discipline))) {
			register.disciplines = new String[]{str};
		}


		String date = input_date.getText().toString().trim();
		// Overwrites the raw date set above with the server format; the placeholder becomes an
		// empty string.
		if (!TextUtils.isEmpty(date) && !date.equals(getResources().getString(R.string.res_date))) {
			register.date_of_birth = DateTimeUtil.convertFormat(date, DATE_USER, DATE_SERVER);
		} else if (date.equals(getResources().getString(R.string.res_date))) {
			register.date_of_birth = "";
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titleRegister:
				getMainActivity().onBackPressed();
				break;

			case R.id.btn_register:
				// Nothing is sent unless validate passes, and the user has already seen why.
				if (!validate())
					return;

				if (!getMainActivity().isInternetConnected()) {
					Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), 0)
							.show();
				} else {
					Register data = new Register();
					onSetupData(data);

					// Closes any spinner still open from an earlier tap before creating a new one.
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}

					progress = new TransparentProgressDialog(getMainActivity(),
							R.drawable.loading_spinner_icon);
					progress.setTitle("Loading...");
					progress.setCanceledOnTouchOutside(true);
					progress.show();

					// This fragment is the callback, so the reply arrives in onHttpSuccess or
					// onHttpError.
					RestClient request = new RestClient(getMainActivity(),
							Const.buildUrl("register"), RequestMethod.POST, null, this);
					request.setJSONString(data.toJsonObject(null));
					request.runRequest();
				}
				break;

			case R.id.btn_descipline:
				// Stores the current draft in IManager before leaving, so onActivityCreated can
				// restore the date when this screen is shown again.
				Register data = new Register();
				onSetupData(data);
				IManager.getInstance().put(Register.class, data);

				showNext(new RiderTypeStackView(), AnimationType.Horizontal, true);
				break;

			case R.id.btn_date:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// The picker opens on today and setMaxDate blocks future dates.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());

				dialog = new DatePickerDialog(getMainActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Month from the picker is zero-based, hence +1; getTextNum pads
								// to two digits, e.g. 5 March 2001 gives "05/03/2001", matching
								// DATE_USER.
								input_date.setText(getTextNum(dayOfMonth) + "/"
										+ getTextNum(monthOfYear + 1) + "/" + year);
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));

				dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

				dialog.setCustomTitle("Pick a date");
				dialog.setTitle("Pick a date");

				dialog.show();

				break;
		}
	}

	/**
	 * Pads 0 to 9 with a leading zero, e.g. 7 gives "07" and 12 stays "12".
	 */
	private String getTextNum(int num) {
		return num < 10 ? "0" + num : "" + num;
	}

	@Override public void onHttpSuccess(BaseModel result) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		// A reply whose message contains "errors" counts as a failure; only the taken-email case
		// gets a toast.
		if (((HttpCallback.Response) result).message.contains("errors")) {
			if(((HttpCallback.Response) result).message.contains("The email has already been taken.")){
				showToast("The email has already been taken.");
			}
		}
		else if (result != null) {
			showToast("successful!");
			showToast("Thank you for registering your account with the Track My Hack application.");
			showToast(getResources().getString(R.string.text_register_email));

			// After success, resetFields clears the form and the checked disciplines, then the
			// screen closes.
			resetFields();

			getMainActivity().onBackPressed();
		}

	}

	@Override public void onHttpError(HttpCallback.Response responseStatus) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * If any field differs from empty or its placeholder, back is consumed (returns true) and a
	 * confirmation dialog is shown instead.
	 */
	@Override public boolean onBack() {
		if (!TextUtils.isEmpty(input_name.getText())
				|| !TextUtils.isEmpty(input_email.getText())
				|| !TextUtils.isEmpty(input_password.getText())
				|| !TextUtils.isEmpty(input_confirm.getText())
				|| !TextUtils.isEmpty(input_location.getText())
				|| !input_date.getText().equals(getResources().getString(R.string.res_date))
				|| !input_discipline.getText().equals(getResources().getString(R.string.res_discipline))
				|| !TextUtils.isEmpty(input_about.getText())) {
			dialogWith2Buttons = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {

				@Override public void onClick(final View v) {
					switch (v.getId()) {
						case R.id.btn_ok:
							Log.i(RegisterStackView.class.getName(),
									"onClick (line 308): ----------> :" + 1111);
							// Stores an emptied Register so a later visit restores no old date,
							// and unchecks every discipline so updateRider shows none.
							Register data = new Register();

							input_name.setText("");
							input_email.setText("");
							input_confirm.setText("");
							input_password.setText("");
							input_location.setText("");
							input_date.setText(getResources().getString(R.string.res_date));
							data.date_of_birth = "";
							input_discipline.setText(getString(R.string.res_discipline));
							input_about.setText("");
							onSetupData(data);
							IManager.getInstance().put(Register.class, data);
							RiderType entity = IManager.getInstance().get(RiderType.class);
							if (entity == null || entity.list == null) {
								getMainActivity().onBackPressed();
								return;
							}
							for (int i = 0; i < entity.list.size(); i++) {
								if (entity.list.get(i).isChecked()) {
									entity.list.get(i).setChecked(false);
								}
							}

							getMainActivity().onBackPressed();
							break;
					}

				}
			});
			dialogWith2Buttons.setCancelable(false); // disable outside touch event
			dialogWith2Buttons.setTitle("Notification");
			dialogWith2Buttons.setContent(getString(R.string.text_register));
			dialogWith2Buttons.setButtonLeft(R.id.btn_ok, "Yes");
			dialogWith2Buttons.setButtonRight(R.id.btn_no, "No");
			dialogWith2Buttons.show();


			return true;
		} else
			return super.onBack();
	}

	@Override public void onPause() {
		super.onPause();
		// Fields are read here so onResume can refill them when the fragment comes back.
		strName = input_name.getText();
		strEmail = input_email.getText();
		strPassword = input_password.getText();
		strConfirmPassword = input_confirm.getText();
		strLocation = input_location.getText();
		strAbout = input_about.getText();
		isDataCaptured = true;
	}

	@Override public void onResume() {
		super.onResume();
		if (isDataCaptured) {
			input_name.setText(strName);
			input_email.setText(strEmail);
			input_password.setText(strPassword);
			input_confirm.setText(strConfirmPassword);
			input_location.setText(strLocation);
			input_about.setText(strAbout);
		}
	}

	DialogWith2Buttons dialogWith2Buttons;

	/**
	 * Clears the inputs, restores the date and discipline placeholders, and unchecks shared
	 * disciplines; unlike the onBack dialog, it does not replace the Register draft in IManager.
	 */
	private void resetFields(){
		input_name.setText("");
		input_email.setText("");
		input_confirm.setText("");
		input_password.setText("");
		input_location.setText("");
		input_date.setText(getResources().getString(R.string.res_date));
		input_discipline.setText(getString(R.string.res_discipline));
		input_about.setText("");
		RiderType entity = IManager.getInstance().get(RiderType.class);
		if (entity != null) {
			if (entity.list != null) {
				for (int i = 0; i < entity.list.size(); i++) {
					if (entity.list.get(i).isChecked()) {
						entity.list.get(i).setChecked(false);
					}
				}
			}
		}
	}
}
