/*
 * Stand-in for the DatePicker backport (a modified copy, not served by any registry): it hands on
 * to the platform DatePicker.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final android.widget.DatePicker picker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner picker gets no attrs, so XML attributes never reach it, unlike the backport,
        // which reads them itself.
        picker = new android.widget.DatePicker(context);
        addView(picker);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        picker.init(year, monthOfYear, dayOfMonth, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
                if (listener != null) {
                    listener.onDateChanged(DatePicker.this, year, month, day);
                }
            }
        });
    }

    public void setMinDate(long minDate) {
        picker.setMinDate(minDate);
    }

    public void setMaxDate(long maxDate) {
        picker.setMaxDate(maxDate);
    }

    @SuppressWarnings("deprecation")
    public void setCalendarViewShown(boolean shown) {
        picker.setCalendarViewShown(shown);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
