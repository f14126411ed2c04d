/*
 * Stand-in for the Android-PickerView library, which no registry serves: the options of a time
 * picker.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar start;
    private boolean[] type;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The earliest moment that may be picked (none if null); the app passes no end. */
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        this.start = start;
        return this;
    }

    /** Shown as a dialog either way: Android's pickers are dialogs. */
    public TimePickerBuilder isDialog(boolean dialog) {
        return this;
    }

    /** Which of year, month, day, hours, minutes, seconds are picked. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, start, type[3] || type[4]);
    }
}
