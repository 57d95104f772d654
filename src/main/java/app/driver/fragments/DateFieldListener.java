/*
 * Handles a date chosen in a picker for the report fragment. It writes the year, month and day
 * into the fragment's shared calendar, then stores that date as text and shows it.
 */
package app.driver.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.net.AppUtils;

import java.util.Calendar;

public class DateFieldListener implements DatePickerDialog.OnDateSetListener {
    public final ReportFragment fragment;

    public DateFieldListener(ReportFragment reportFragment) {
        this.fragment = reportFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.fragment.calendar.set(Calendar.YEAR, year);
        this.fragment.calendar.set(Calendar.MONTH, month);
        this.fragment.calendar.set(Calendar.DAY_OF_MONTH, day);
        // Calendar.getTime().toString() gives the Date text form, which is parsed back and
        // rewritten as day, month abbreviation and year.
        fragment.reportDate = AppUtils.reformatDate("EEE MMM dd HH:mm:ss zzz yyyy", "dd/MMM/yyyy", fragment.calendar.getTime().toString());
        fragment.reportDateField.setText(fragment.reportDate);
    }
}
