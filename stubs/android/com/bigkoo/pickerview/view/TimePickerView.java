/*
 * Stand-in for the Android-PickerView library, which no registry serves: Android's date picker
 * dialog, from the range's start (or today) and no earlier, followed by Android's time picker
 * when hours and minutes are asked for; then onTimeSelect(date, view), a time before the range's
 * start giving the start.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final boolean withTime;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar start,
                          boolean withTime) {
        this.context = context;
        this.listener = listener;
        this.start = start;
        this.withTime = withTime;
    }

    public void show() {
        Calendar initial = start != null ? (Calendar) start.clone() : Calendar.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(context, (dateView, year, month, day) -> {
            Calendar picked = (Calendar) initial.clone();
            picked.set(year, month, day);
            if (!withTime) {
                listener.onTimeSelect(picked.getTime(), dateView);
                return;
            }
            new TimePickerDialog(context, (timeView, hour, minute) -> {
                picked.set(Calendar.HOUR_OF_DAY, hour);
                picked.set(Calendar.MINUTE, minute);
                picked.set(Calendar.SECOND, 0);
                Calendar chosen = start != null && picked.before(start) ? start : picked;
                listener.onTimeSelect(chosen.getTime(), timeView);
            }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), true).show();
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (start != null) {
            dateDialog.getDatePicker().setMinDate(start.getTimeInMillis());
        }
        dateDialog.show();
    }
}
