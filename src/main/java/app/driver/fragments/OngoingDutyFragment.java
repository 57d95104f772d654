/*
 * Shows the driver's single ongoing booking and starts its journey. onAttach stores the context
 * and the parsed driver data. onResume then requests the ongoing booking by mobile number and
 * shows either the booking's fields or the empty text. The Start button posts StartJourney with
 * the reference of the booking that was shown. On success it opens InstructionsBottomSheet with
 * the parsed journey details and corporate instructions as its arguments.
 */
package app.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.journey.model.CodeLabel;
import app.journey.model.DutyInfo;
import app.net.ApiClient;
import app.net.AppUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import app.net.response.ResponseListener;

import in.fenbenix.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Ongoing tab: the driver's ongoing booking from OngoingBooking, with its VIP and fragile marks.
 * Start sends StartJourney and shows the reply's instructions in InstructionsBottomSheet.
 */
public class OngoingDutyFragment extends Fragment {
    /**
     * Used as the log tag for every reply and error in this fragment.
     */
    public static final String TAG = OngoingDutyFragment.class.getSimpleName();

    /**
     * Set in onAttach and passed to every request.
     */
    public Context context;
    /**
     * Parsed in onAttach; its mobileNo goes into both the OngoingBooking and the StartJourney
     * requests.
     */
    public CodeLabel userData;
    /**
     * Holds the booking from the latest OngoingBooking reply; startJourney reads its bkRefNo.
     */
    public DutyInfo ongoingDuty;
    public LinearLayout dutyLayout;
    public TextView guestName, corporateName, dutyPackage, paxContact, reporting, reportingAddress,
            destination, instructions, bookingRef, bookedCategory, vipMark, fragileMark, emptyText;
    public Button startButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ongoing_duty, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        dutyLayout = view.findViewById(R.id.ll_ongoing_duty);
        guestName = view.findViewById(R.id.tv_ongoing_guest_name);
        corporateName = view.findViewById(R.id.tv_ongoing_corporate_name);
        dutyPackage = view.findViewById(R.id.tv_ongoing_duty_package);
        paxContact = view.findViewById(R.id.tv_ongoing_pax_contact);
        reporting = view.findViewById(R.id.tv_ongoing_reporting);
        reportingAddress = view.findViewById(R.id.tv_ongoing_reporting_address);
        destination = view.findViewById(R.id.tv_ongoing_destination);
        instructions = view.findViewById(R.id.tv_ongoing_instructions);
        bookingRef = view.findViewById(R.id.tv_ongoing_booking_ref);
        bookedCategory = view.findViewById(R.id.tv_ongoing_booked_category);
        vipMark = view.findViewById(R.id.tv_ongoing_vip);
        fragileMark = view.findViewById(R.id.tv_ongoing_fragile);
        emptyText = view.findViewById(R.id.tv_ongoing_empty);
        startButton = view.findViewById(R.id.btn_start_duty);

        // Nothing shows until the reply decides between the booking and the empty text.
        dutyLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        // startJourney uses the booking set by the reply to the request made in onResume.
        startButton.setOnClickListener(v -> startJourney());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, so coming back from the journey screens refreshes what is
        // shown.
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestBody.put("Mobile", userData.mobileNo);
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/OngoingBooking", Request.Method.POST, mRequestBody, mRequestHeaders, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A failed reply still shows its message and then falls through to the empty
                    // text below, because IsSuccess is checked again there.
                    if (!jsonObject.getBoolean("IsSuccess")) {
                        showMessage(jsonObject.getString("Msg"));
                    }
                    // Parsed even when the reply failed, so ongoingDuty is always replaced by
                    // whatever the parser makes of the latest reply.
                    ongoingDuty = RideJsonParser.parseOngoingBooking(response);
                    // No booking under Car_App_Bk_Ongoing leaves bkRefNo empty: the empty text shows.
                    if (jsonObject.getBoolean("IsSuccess") && !TextUtils.isEmpty(ongoingDuty.bkRefNo)) {
                        showDuty(ongoingDuty);
                    } else {
                        dutyLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the views keep whatever visibility they
                    // had, which after onViewCreated means both stay hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onErrorResponse: " + error);
                // The error text is shown, and the views keep their last state.
                showMessage(error);
            }
        });
    }

    public void showDuty(DutyInfo duty) {
        guestName.setText("Guest : " + duty.guestName);
        corporateName.setText("Corporate : " + duty.corporateName);
        dutyPackage.setText("Package : " + duty.dutyPackage);
        paxContact.setText("Contact : " + duty.paxContact);
        // The server's timestamp, in the form yyyy-MM-dd'T'HH:mm:ss, is shown day first with a
        // short month name. The first pattern is the input and the second is the output.
        reporting.setText("Reporting : " + AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm:ss", duty.reportingDatetime));
        reportingAddress.setText("Pickup : " + duty.reportingAddress);
        destination.setText("Destination : " + duty.destination);
        instructions.setText("Instructions : " + duty.splInstruction);
        bookingRef.setText("Booking Ref : " + duty.bkRefNo);
        bookedCategory.setText("Category : " + duty.bookedCategory);
        // Both marks are set on every call, so a mark from an earlier booking does not linger.
        vipMark.setVisibility(duty.isVip ? View.VISIBLE : View.GONE);
        fragileMark.setVisibility(duty.isFragile ? View.VISIBLE : View.GONE);
        // The empty text is hidden before the layout is shown, so only one of the two is visible
        // at a time.
        emptyText.setVisibility(View.GONE);
        dutyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The reply's journey details and corporate instructions go to InstructionsBottomSheet.
     */
    public void startJourney() {
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        HashMap<String, String> mRequestBody = new HashMap<>();
        // The reference of the booking shown by the last OngoingBooking reply.
        mRequestBody.put("BKHDRRefNo", ongoingDuty.bkRefNo);
        mRequestBody.put("MobileNo", userData.mobileNo);
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/StartJourney", Request.Method.POST, mRequestBody, mRequestHeaders, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("IsSuccess")) {
                        Bundle args = new Bundle();
                        // Both parsers read the same full reply string.
                        args.putSerializable("oStartJourneyDetails", RideJsonParser.parseStartJourneyDetails(response));
                        args.putSerializable("lstCorporateInstruction", RideJsonParser.parseCorporateInstructions(response));
                        InstructionsBottomSheet bottomSheet = new InstructionsBottomSheet();
                        bottomSheet.setArguments(args);
                        // Shown through the child fragment manager, so the sheet belongs to this
                        // fragment.
                        bottomSheet.show(getChildFragmentManager(), InstructionsBottomSheet.class.getSimpleName());
                    } else {
                        // When IsSuccess is false, the server's Msg is shown and no sheet opens.
                        showMessage(jsonObject.getString("Msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onErrorResponse: " + error);
                // A transport error only shows its message, and no sheet opens.
                showMessage(error);
            }
        });
    }

    public void showMessage(String message) {
        // Anchored to the Start button, so it needs the view to exist.
        Snackbar.make(startButton, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Parsed here, before onResume runs, because onResume needs userData.mobileNo.
        userData = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
    }
}
