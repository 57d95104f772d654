/*
 * Handles a date chosen for the release fragment. It writes the year, month and day into the
 * fragment's shared calendar, then stores the date as releaseDate and shows it in dateField.
 */
package app.driver.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.net.AppUtils;

import java.util.Calendar;

public class DutyTimeDateListener implements DatePickerDialog.OnDateSetListener {
    public final ReleaseFragment fragment;

    public DutyTimeDateListener(ReleaseFragment releaseFragment) {
        this.fragment = releaseFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.fragment.calendar.set(Calendar.YEAR, year);
        this.fragment.calendar.set(Calendar.MONTH, month);
        this.fragment.calendar.set(Calendar.DAY_OF_MONTH, day);
        // The Date text form is parsed back into day, month abbreviation and year text, so the
        // hour and minute in the calendar are not part of it.
        String date = AppUtils.reformatDate("EEE MMM dd HH:mm:ss zzz yyyy",
                "dd/MMM/yyyy", fragment.calendar.getTime().toString());
        try {
            fragment.releaseDate = date;
            fragment.dateField.setText(fragment.releaseDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
