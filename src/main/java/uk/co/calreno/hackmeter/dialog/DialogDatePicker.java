/*
 * Date picker dialog that opens on the current date and, on set, stores the chosen date as
 * day-month-year text in the public date field, then dismisses. Cancel only dismisses.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;

public class DialogDatePicker extends BaseDialog implements View.OnClickListener {
    /**
     * Field initializers run after the BaseDialog constructor returns and before the constructor
     * body, so these view lookups need the layout to exist by then.
     */
    DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
    Calendar calendarCurrent = Calendar.getInstance();
    public String date;
    int d, m, y;
    private Button btn_date_set = (Button) findViewById(R.id.btn_date_set);
    private Button btn_date_cancel = (Button) findViewById(R.id.btn_date_cancel);
    /**
     * Today's date from Calendar, with the month zero-based as both Calendar and the picker's init
     * expect.
     */
    int dd, mm, yyyy;


    public DialogDatePicker(Activity context, Fragment fragment) {
        super(context);
        datePicker.setCalendarViewShown(false);
        dd = calendarCurrent.get(Calendar.DATE);
        mm = calendarCurrent.get(Calendar.MONTH);
        yyyy = calendarCurrent.get(Calendar.YEAR);

        btn_date_cancel.setOnClickListener(this);
        btn_date_set.setOnClickListener(this);

        // The change listener is empty; the selection is read only when the set button is pressed.
        datePicker.init(yyyy, mm, dd, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker ddatePicker, int year, int monthOfYear, int dayOfMonth) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return super.getOnClickListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_date_set:

                Log.i("abc", "def");
                d = datePicker.getDayOfMonth();
                // The picker's month is zero-based, so index 2 becomes 3. Nothing is zero-padded,
                // so day 5 with month index 2 gives text starting 5-3-.
                m = datePicker.getMonth() + 1;
                y = datePicker.getYear();
                // Callers read this after dismissal; it stays null if the dialog was cancelled or
                // set was never pressed.
                date = d + "-" + m + "-" + y;
                dismiss();
                break;
            case R.id.btn_date_cancel:
                dismiss();
                break;
        }
    }
}
