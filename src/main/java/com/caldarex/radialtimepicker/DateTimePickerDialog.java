/*
 * Builds a dialog with a date picker held between a minimum and a maximum and a time picker, and
 * reports both when the done button is pressed. newInstance creates it and sets the title, the
 * date bounds and the starting time. The caller may then attach its own handler to the live button
 * before showing the dialog. A click on done dismisses the dialog and passes the picker values to
 * the listener.
 */
package com.caldarex.radialtimepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.minedor.plaan.R;

/**
 * Picks a date between two bounds and a time of day; the live button is handed to the caller.
 * The date is reported as year, month (1 to 12) and day of month.
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the values read on done. The month is already shifted to 1 to 12, and the hour
     * comes as the time picker gives it, 0 to 23.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTimePickerDialog dialog, int year, int month, int day, int hour, int minute);
    }

    private final OnDateTimeSetListener listener;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    /**
     * Private so that instances come only from newInstance, which fills the pickers. The layout
     * must contain date_picker_picker, time_picker and done_button.
     */
    private DateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.radial_date_time_picker_dialog);
        datePicker = (DatePicker) findViewById(R.id.date_picker_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        findViewById(R.id.done_button).setOnClickListener(this);
    }

    public static DateTimePickerDialog newInstance(Context context, OnDateTimeSetListener listener, long minDate,
                                                   long maxDate, int hourOfDay, int minute, boolean is24Hour,
                                                   String title) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(context, listener);
        dialog.setTitle(title);
        dialog.datePicker.setMinDate(minDate);
        dialog.datePicker.setMaxDate(maxDate);
        dialog.timePicker.setIs24HourView(is24Hour);
        dialog.timePicker.setHour(hourOfDay);
        dialog.timePicker.setMinute(minute);
        return dialog;
    }

    /**
     * radial_live_bt gets the caller's listener directly. The dialog adds nothing of its own to
     * that click and does not dismiss on it.
     */
    public void setOnLiveClickListener(View.OnClickListener onLiveClickListener) {
        findViewById(R.id.radial_live_bt).setOnClickListener(onLiveClickListener);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first. The pickers still hold their values, which are read right afterwards.
        dismiss();
        if (listener != null) {
            // DatePicker months run 0 to 11, so 1 is added: a picked March comes back as 2 and is
            // reported as 3.
            listener.onDateTimeSet(this, datePicker.getYear(), datePicker.getMonth() + 1,
                    datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
        }
    }
}
