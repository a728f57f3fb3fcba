/*
 * Stand-in for the DatePicker backport (a modified copy, not served by any registry): it hands on
 * to the platform DatePicker.
 */
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a date picker; "Set" reports the picked date.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callback;

    public DatePickerDialog(Context context, OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.callback = callback;
        datePicker = new DatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, "Set", this);
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    /** the dialog's title, kept when the picked date changes */
    public void setCustomTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            datePicker.clearFocus();
            callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
