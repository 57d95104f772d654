/*
 * Opens a time picker for the release fragment and stores the chosen time as releaseTime, shown in
 * timeField. The date part comes from the fragment's calendar, which the date picker sets earlier.
 */
package app.driver.fragments;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import app.ui.widget.MinuteTimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerClickListener implements View.OnClickListener {
    public final ReleaseFragment fragment;

    public TimePickerClickListener(ReleaseFragment releaseFragment) {
        this.fragment = releaseFragment;
    }

    @Override
    public void onClick(View view) {
        // The dialog starts at the current hour and minute, not at a time picked before.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new MinuteTimePickerDialog(this.fragment.context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                Calendar instance = Calendar.getInstance();
                // The year, month and day are copied from the date already picked.
                instance.set(Calendar.YEAR, fragment.calendar.get(Calendar.YEAR));
                instance.set(Calendar.MONTH, fragment.calendar.get(Calendar.MONTH));
                instance.set(Calendar.DAY_OF_MONTH, fragment.calendar.get(Calendar.DAY_OF_MONTH));
                instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
                instance.set(Calendar.MINUTE, minuteOfHour);
                // Hours and minutes are zero-padded to two digits, so hour 9 and minute 5 give
                // 09:05.
                fragment.releaseTime = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minuteOfHour);
                fragment.timeField.setText(fragment.releaseTime);
            }
        }, hour, minute, true);
        dialog.setTitle("Select Time");
        dialog.show();
    }
}
