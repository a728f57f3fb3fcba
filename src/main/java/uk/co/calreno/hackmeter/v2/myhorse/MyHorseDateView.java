/*
 * Screen for adding or editing one important date of a horse and sending it to a REST service. The
 * caller passes a Horse.Date as an argument. An id of 0 means a new entry and any other id means
 * an edit. The form starts with today's date, or with the stored date and title. Tapping the date
 * opens a picker, and saving checks the form, copies it into the date object and sends a POST or
 * PUT. The HTTP callbacks then hide the spinner, and a success leaves the screen. Going back
 * compares the form with its starting values to decide whether to ask before discarding changes.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.calnorix.templateproject.validation.RequiredVerifier;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.util.VerifierBuilder;
import uk.co.calreno.hackmeter.util.ViewUtil;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyHorseDateView extends NestedFragment implements View.OnClickListener, HttpCallback<BaseModel> {

    /**
     * Argument key that must hold a Horse.Date; onCreate reads it without a null check.
     */
    public static final String KEY_ITEM_DATE = "key_item_date";

    /**
     * Entry being added or edited; its title and date fields are overwritten from the form on
     * save.
     */
    private Horse.Date date;

    private TextView tvDate;
    private EditText tvTitle;

    private Button btnDateSave;

    private TransparentProgressDialog dialog;

    /**
     * Keeps the last picked day so the picker reopens on it; it starts at the current time.
     */
    private Calendar mCalendar;

    /**
     * Date text shown when the screen loaded, stored as "yyyy-MM-dd" so onBack can compare it for
     * new entries.
     */
    String originalDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = (Horse.Date) getArguments().getSerializable(KEY_ITEM_DATE);
    }

    @Override
    public String getActionBarTitle() {
        return date.id == 0 ? "Add An Important Date" : "Edit An Important Date";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UtilABTitle abTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        abTitle.setTitle();

        // Must run before the listeners are attached and originalDate is read, because it assigns
        // the view fields.
        setupView();

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        btnDateSave.setOnClickListener(this);
        tvDate.setOnClickListener(this);

        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading...");

        // Read after setupView, so it holds either today's date or the stored date in display
        // form.
        originalDate = tvDate.getText().toString().trim();
        originalDate = DateTimeUtil.convertFormat(originalDate,"dd MMMM yyyy", "yyyy-MM-dd");
    }

    private void setupView() {
        tvTitle = (EditText) findViewById(R.id.tvTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String currentDateandTime = sdf.format(new Date());
        // Today is the default and is replaced below when the entry already has a date.
        tvDate.setText(currentDateandTime);

        btnDateSave = (Button) findViewById(R.id.btnDateSave);

        App.fontManager.setTypefaceByView(tvDate, tvTitle);

        // Stored dates use "yyyy-MM-dd" and are converted to the "dd MMMM yyyy" display form.
        if (!TextUtils.isEmpty(date.date))
            ViewUtil.setTexNull(tvDate, DateTimeUtil.convertFormat(date.date, "yyyy-MM-dd", "dd MMMM yyyy"));

        ViewUtil.setTexNull(tvTitle, date.title);
    }

    private boolean validate() {
        // Save goes ahead only when both the title and date fields pass their required checks.
        VerifierBuilder builder = new VerifierBuilder();
        builder.registerVerifier(new RequiredVerifier(tvTitle, "tvTitle"));
        builder.registerVerifier(new RequiredVerifier(tvDate, "birthday"));
        return builder.verify();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDateSave:
                if (!validate()) {
                    // This local variable hides the progress dialog field inside this branch.
                    DialogError dialog = new DialogError(getActivity());
                    dialog.setTile(getString(R.string.text_track_my_hack));
                    dialog.setContent(getString(R.string.miss_infomation));
                    dialog.show();
                } else if (!getMainActivity().isInternetConnected()) {
                    Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    dialog.show();

                    // SET VALUE
                    date.title = tvTitle.getText().toString().trim();
                    String str = tvDate.getText().toString().trim();
                    // The request body carries the date as "yyyy/MM/dd", converted from the
                    // displayed text.
                    date.date = DateTimeUtil.convertFormat(str, "dd MMMM yyyy", "yyyy/MM/dd");

                    RestClient client;
                    // A non-zero id updates the record with PUT on "horses/{horse_id}/date/{id}".
                    // A new entry uses POST on "horses/{horse_id}/date". For example, horse_id 3
                    // and id 12 give "horses/3/date/12".
                    if(date.id != 0) {
                        String url = String.format(Const.buildAuthUrl("horses/%1$s/date/%2$s"), date.horse_id, date.id);
                        client = new RestClient(getMainActivity(), url,
                                RequestMethod.PUT, MDate.class, this);
                    } else {
                        String url = String.format(Const.buildAuthUrl("horses/%1$s/date"), date.horse_id);
                        client = new RestClient(getMainActivity(), url,
                                RequestMethod.POST, MDate.class, this);
                    }
                    client.addAuthen();
                    client.setShowLog(true);

                    // The whole Horse.Date is sent as Gson JSON, and the reply is parsed as MDate.
                    client.setJSONString(new Gson().toJson(date));
                    client.runRequest();
                }
                break;
        }
        // A separate switch handles taps on the date text.
        switch (v.getId()) {
            case R.id.tvDate:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        final DatePickerDialog pickerDialog = new DatePickerDialog(getMainActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Picker months are zero-based, so m is one-based for the "MM" to "MMMM"
                        // conversion; monthOfYear 2 gives m 3, the third month's name. The day is
                        // padded to two digits so the text matches the "dd MMMM yyyy" pattern that
                        // save and onBack parse.
                        int m = monthOfYear + 1;
                        mCalendar.set(year, monthOfYear, dayOfMonth);
                        tvDate.setText(String.format("%02d", dayOfMonth) + " " + DateTimeUtil.convertFormat("" + m, "MM", "MMMM") + " "
                                + year);
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // The positive button uses the dialog itself as listener, which hands the chosen date to
        // onDateSet.
        pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Set", pickerDialog);
        pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickerDialog.dismiss();
            }
        });
        pickerDialog.setCustomTitle("Pick a date");
        pickerDialog.setTitle("Pick a date");
        pickerDialog.show();
    }

    @Override public boolean onBack() {
        // Converted to "yyyy-MM-dd" so it can be compared with originalDate and the stored date.
        String currentDate = DateTimeUtil.convertFormat(tvDate.getText().toString().trim(), "dd MMMM yyyy", "yyyy-MM-dd");
        DialogWith2Buttons dialog = new DialogWith2Buttons(getMainActivity(), this, new View.OnClickListener() {

            @Override public void onClick(View view) {
                switch(view.getId()) {
                    // Only the Yes button leaves and discards edits; other button ids are ignored
                    // by this listener.
                    case R.id.btn_ok:
                        getMainActivity().onBackImidiate();
                        break;
                }
            }
        });
        dialog.setButtonLeft(R.id.btn_ok, "Yes");
        dialog.setButtonRight(R.id.btn_no, "No");
        dialog.setTitle(getString(R.string.text_track_my_hack));
        dialog.setContent(getString(R.string.text_exit_no_save));
        // For a new entry, the screen closes without asking only when the date is unchanged and
        // the title is still empty.
        if (date.id == 0) {
            if (originalDate.equals(currentDate) && TextUtils.isEmpty(tvTitle.getText())) {
                getMainActivity().onBackImidiate();
            } else
                dialog.show();
        } else {
            // For an existing entry, it closes directly only when the date and a non-empty title
            // both match the stored values.
            if (date.date.equals(currentDate) && date.title.equals(tvTitle.getText().toString().trim()) && !TextUtils.isEmpty(tvTitle.getText())) {
                getMainActivity().onBackImidiate();
            } else
                dialog.show();
        }
        // Returning true marks the back press as handled here, whichever path was taken.
        return true;
    }

    @Override
    public void onHttpSuccess(BaseModel response) {
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();

        // For an edit, the returned record replaces the local copy; for an add, the form is
        // cleared. The screen is left in both cases, even when the response is not an MDate.
        if(response != null && response instanceof MDate) {
            if(date.id != 0) {
                date = ((MDate) response).data;
            } else {
                clearForm(tvDate, tvTitle);
            }
        }
        getMainActivity().onBackImidiate();
    }

    @Override
    public void onHttpError(HttpCallback.Response response) {
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Status 422 is reported as a date that must be in the future; other errors only hide the
        // spinner.
        if (response != null && response.code == 422) {
            showToast("The date must be after the current date.");
        }
    }

    /**
     * Reply shape, with a code and the saved date record.
     */
    private class MDate extends BaseModel {
        public int code;

        public Horse.Date data;
    }

    @Override
    public int getFrameContainer() {
        // Layout resource used for this fragment's view.
        return R.layout.fragment_add_date;
    }
}
