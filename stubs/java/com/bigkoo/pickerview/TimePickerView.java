// Stand-in for com.bigkoo.pickerview.TimePickerView, 2.x API (Android-PickerView, which no
// registry serves at that version). It hands on to the framework's own pickers: DatePickerDialog
// for YEAR_MONTH_DAY, TimePickerDialog (24-hour) for HOURS_MINS. Choosing a date or time calls
// OnTimeSelectListener.onTimeSelect with the set time changed to the choice.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private final Calendar time = Calendar.getInstance();
    private int startYear;
    private int endYear;
    private boolean cancelable = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    /** Limits the years that can be chosen, both ends included. */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    /** The framework pickers decide themselves whether their wheels wrap round. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the framework's DatePickerDialog or TimePickerDialog, unlike the library, which shows
     * its own wheel picker view.
     */
    public void show() {
        Dialog dialog;
        if (type == Type.HOURS_MINS) {
            dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    time.set(Calendar.MINUTE, minute);
                    selected();
                }
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        } else {
            DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    time.set(year, month, dayOfMonth);
                    selected();
                }
            }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
            if (startYear > 0 && endYear >= startYear) {
                Calendar bound = Calendar.getInstance();
                bound.clear();
                bound.set(startYear, Calendar.JANUARY, 1);
                datePicker.getDatePicker().setMinDate(bound.getTimeInMillis());
                bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
                datePicker.getDatePicker().setMaxDate(bound.getTimeInMillis());
            }
            dialog = datePicker;
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private void selected() {
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onTimeSelect(time.getTime());
        }
    }
}
