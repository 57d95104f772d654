/*
 * Lets the driver pick a report date. A tap on the date field opens a date picker that starts on
 * the day held in calendar, and the picked value comes back through DateFieldListener, which is
 * given this fragment. The picker needs context, which onAttach sets before any view exists.
 */
package app.driver.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.fenbenix.R;

import java.util.Calendar;

/**
 * The report step. Its date field opens a date picker, and DateFieldListener writes the picked
 * date into calendar, reportDate and the field.
 */
public class ReportFragment extends Fragment {
    public Context context;
    /**
     * Holds the moment the fragment was made, so the first picker opens on today.
     */
    public Calendar calendar = Calendar.getInstance();
    public EditText reportDateField;
    public String reportDate;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        reportDateField = view.findViewById(R.id.et_report_date);

        reportDateField.setOnClickListener(v -> {
            // Calendar.MONTH is zero-based, as the picker expects, so the month passes through
            // unchanged.
            DatePickerDialog dialog = new DatePickerDialog(context, new DateFieldListener(this),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
