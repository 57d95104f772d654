/*
 * Lets a driver pick a from date and a to date, checks the range, and posts it with the driver's
 * mobile number to fetch a duty history shown in a list. Both date fields share one calendar and
 * one dateListener slot. Each field's click installs its own listener, and updateDate validates
 * and fills the field. The search button sends the request, and DutyHistoryResponseListener writes
 * the result back into dutyList, recyclerView and errorText, or reports through showMessage.
 * onAttach must run first, since it sets the context and userData that the view setup and the
 * search use.
 */
package app.driver.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.android.volley.Request;

import app.journey.model.BookingHistoryItem;
import app.journey.model.CodeLabel;
import app.net.ApiClient;
import app.net.AppUtils;
import app.net.ItemSpacingDecoration;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import common.util.LogHelper;
import app.ui.widget.CenterSnapHelper;

import in.fenbenix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DutyHistoryFragment extends Fragment {
    /**
     * Shared by both pickers, so each dialog opens on the day last picked in either field, and
     * updateDate formats whatever day it holds.
     */
    public final Calendar calendar = Calendar.getInstance();
    public Context context;
    public RiderPreferences session;
    /**
     * Replaced, not just refilled, by the response listener after a successful search.
     */
    public ArrayList<BookingHistoryItem> dutyList = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public CodeLabel userData;
    public EditText fromDateInput;
    public EditText toDateInput;
    /**
     * Overwritten on every date field click, so it always targets the field whose dialog is open.
     */
    public DatePickerDialog.OnDateSetListener dateListener;
    public MaterialTextView errorText;
    public ImageView searchButton;


    /**
     * parent_layout must be present in this fragment's layout. The action label may be empty.
     * Once the driver has left the screen, there is no view and nothing is shown.
     */
    public final void showMessage(String message, String action) {
        if (getView() == null) return;
        Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.parent_layout), message, Snackbar.LENGTH_SHORT).setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action only dismisses the snackbar.
            }
        });
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        searchButton = view.findViewById(R.id.img_search_records);
        fromDateInput = view.findViewById(R.id.edt_duty_from_dt);
        toDateInput = view.findViewById(R.id.edt_duty_to_dt);
        errorText = view.findViewById(R.id.txt_error);
        recyclerView = view.findViewById(R.id.recycler_duty_history);

        // The list and the error text both stay hidden until a search response decides which one
        // to show.
        errorText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        fromDateInput.setOnClickListener(v -> {

            // Picking a new from date clears the to date, because the to date is only checked
            // against the from date at the moment it is picked.
            toDateInput.setText("");
            dateListener = (datePicker, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateDate(fromDateInput);
            };

            DatePickerDialog fromTime = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Dates after the present moment cannot be chosen.
            fromTime.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromTime.show();
        });
        toDateInput.setOnClickListener(v -> {
            // A to date can only be picked once a from date exists, because updateDate measures
            // the range from it.
            if (!AppUtils.isBlank(fromDateInput.getText().toString().trim())) {
                dateListener = (datePicker, year, month, day) -> {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    updateDate(toDateInput);
                };

                DatePickerDialog toTime = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                toTime.getDatePicker().setMaxDate(System.currentTimeMillis());
                toTime.show();
            } else {
                Snackbar.make(getView().findViewById(R.id.parent_layout), "Please enter from date first.", Snackbar.LENGTH_LONG).show();
            }
        });

        layoutManager = new LinearLayoutManager(context.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(24, LinearLayoutManager.VERTICAL));

        CenterSnapHelper snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        searchButton.setOnClickListener(v -> {
            boolean flag = false;
            String fromDate = fromDateInput.getText().toString().trim();
            String toDate = toDateInput.getText().toString().trim();
            // Both fields must be filled. Otherwise a short message names the first missing one
            // and nothing is sent.
            if (TextUtils.isEmpty(fromDate)) {
                showMessage("Please select From Date", "");
            } else if (TextUtils.isEmpty(toDate)) {
                showMessage("Please select To Date", "");
            } else {
                flag = true;
            }

            if (flag) {
                // userData is parsed in onAttach. Its mobileNo is the mobile number sent with the
                // search.
                String mobile = userData.mobileNo;
                HashMap<String, String> headers = LogHelper.createMap("Authorization",
                        "Basic YOUR_BASIC_AUTH_CREDENTIALS");
                // The field texts are sent unchanged as FromDate and ToDate.
                HashMap<String, String> params = new HashMap<>();
                params.put("Mobile", mobile);
                params.put("FromDate", fromDate);
                params.put("ToDate", toDate);
                Log.e("DutyHistoryFragment", "fetchFilterData: APi https://api.fleetops.example/DriverAppAPI/API/DriverApp/DriverStatusHistory");
                // The outcome is handled by DutyHistoryResponseListener, which holds this fragment
                // and updates its list and messages.
                ApiClient.postForm(context , "https://api.fleetops.example/DriverAppAPI/API/DriverApp/DriverStatusHistory", Request.Method.POST, params, headers, new DutyHistoryResponseListener(this));
            }
        });

    }

    /**
     * Fills a date field from the shared calendar. The from field is written directly. The to
     * field is written only when it falls zero to thirty days after the from field; otherwise a
     * snackbar asks for a valid date and the field keeps its old text.
     */
    public final void updateDate(EditText editText) {
        // equals compares the given field with the two stored fields to choose a branch, and any
        // other EditText is ignored.
        if (editText.equals(fromDateInput)) {
            editText.setText(AppUtils.formatShortDate(calendar.getTime().toString()));
        } else if (editText.equals(toDateInput)) {
            try {
                String fromDate = fromDateInput.getText().toString().trim();
                // The picked day is formatted and then parsed back in the same way as the from
                // text, so both sides are compared as whole days in one format.
                String toDate = AppUtils.formatShortDate(calendar.getTime().toString());
                // Locale.ENGLISH makes the month abbreviations parse the same way whatever the
                // device language is.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
                Date fromDay = null;
                Date toDay = null;

                int diff = 0;
                boolean missing = false;
                try {
                    fromDay = sdf.parse(fromDate);
                    toDay = sdf.parse(toDate);
                    missing = fromDay == null || toDay == null;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // After a parse failure the null dates make this throw, which the outer catch swallows.
                if (!missing) {
                    // The millisecond gap is divided by one day and truncated. A 30-day gap gives
                    // 30 and is accepted, while a 31-day gap is refused. A to date before the from
                    // date gives a negative value, which is refused too.
                    diff = (int) ((toDay.getTime() - fromDay.getTime()) / DateUtils.DAY_IN_MILLIS);
                }
                if (diff >= 0 && diff < 31) {
                    editText.setText(AppUtils.formatShortDate(calendar.getTime().toString()));
                } else {
                    Snackbar.make(getView().findViewById(R.id.parent_layout), "Please enter valid Date.", Snackbar.LENGTH_LONG).show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_duty_history, container, false);
    }

    /**
     * Runs before the view exists, so context, session and userData are ready for onViewCreated
     * and the search click.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        session = new RiderPreferences(context);
        userData = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
