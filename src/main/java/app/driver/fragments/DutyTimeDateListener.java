package app.driver.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import app.net.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes the picked date into the release fragment's calendar, its releaseDate and its date field.
 */
public class DutyTimeDateListener implements DatePickerDialog.OnDateSetListener {
    public final ReleaseFragment fragment;

    public DutyTimeDateListener(ReleaseFragment releaseFragment) {
        this.fragment = releaseFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only year, month and day change. The hour and minute already in the calendar are kept.
        this.fragment.calendar.set(Calendar.YEAR, year);
        this.fragment.calendar.set(Calendar.MONTH, month);
        this.fragment.calendar.set(Calendar.DAY_OF_MONTH, day);
        ReleaseFragment tm = this.fragment;
        EditText editText = tm.dateField;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy",
                Locale.US);
        // Date.toString() always uses the pattern "EEE MMM dd HH:mm:ss zzz yyyy". Parsing it with
        // that pattern yields the dd/MMM/yyyy text stored in releaseDate.
        String date = AppUtils.reformatDate("EEE MMM dd HH:mm:ss zzz yyyy",
                "dd/MMM/yyyy", tm.calendar.getTime().toString());
        try {
            tm.releaseDate = date;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(tm.releaseDate);
            editText.setText(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
