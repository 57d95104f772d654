/*
 * Time picker dialog whose minute spinner moves in five-minute steps. The constructor hands the
 * base dialog a null listener and the minute divided by 5. onAttachedToWindow then finds the
 * platform's internal time picker and minute spinner by reflection and narrows the spinner to 12
 * entries, and onClick scales the chosen index back up before calling the stored listener.
 * Example: minute 37 opens at index 7, shown as 35, and confirming reports 35.
 */
package app.ui.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import in.fenbenix.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The minute spinner shows 00, 05 … 55, so spinner index i stands for minute i * 5. Where the
 * spinner cannot be changed, the picker keeps whole minutes and minuteStep stays 1.
 */
public class MinuteTimePickerDialog extends TimePickerDialog{

    public final OnTimeSetListener listener;
    public TimePicker timePicker;
    public int minuteStep = 1;
    public MinuteTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context,R.style.style_time_picker_dialog, null, hourOfDay, minute / 5, is24HourView);
        this.listener = listener;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            Class<?> internalIds = Class.forName("com.android.internal.R$id");
            Field timePickerField = internalIds.getField("timePicker");
            timePicker = findViewById(timePickerField.getInt(null));
            Field minuteField = internalIds.getField("minute");
            NumberPicker minutePicker = timePicker.findViewById(minuteField.getInt(null));
                minutePicker.setMinValue(0);
                // Indices 0 to 11 give exactly the 12 labels built below.
                minutePicker.setMaxValue(11);
                List<String> displayedValues = new ArrayList<>();
                for(int i=0; i<60; i+=5) {
                    displayedValues.add(String.format("%02d", i));
                }
                minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                minuteStep = 5;
            } catch (Exception e) {
            // Example for this fallback: minute 37 left the picker at minute 7, which becomes 35
            // while minuteStep stays 1.
            e.printStackTrace();
            // The picker shows the index the constructor gave as a minute: back to real minutes.
            if (timePicker != null) timePicker.setCurrentMinute(timePicker.getCurrentMinute() * 5);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons other than these two do nothing here.
        if (which == BUTTON_NEGATIVE) {
            cancel();
        } else if (which == BUTTON_POSITIVE) {
            if (listener != null && timePicker != null) {
                listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * minuteStep);
            }
        }
    }


    public void updateTime(int hour, int minute){
        timePicker.setCurrentHour(hour);
        // Converts to the spinner's index scale, e.g. 50 becomes 10 with the five-minute spinner;
        // timePicker is only set once the dialog is attached.
        timePicker.setCurrentMinute(minute/minuteStep);
    }
}
