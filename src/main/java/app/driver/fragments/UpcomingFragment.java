/*
 * Shows the driver's upcoming bookings. onAttach keeps the context and reads the stored driver
 * reply into userData. onViewCreated binds the list and the empty text and hides both. Every
 * onResume posts the driver's mobile number as a form, parses the bookings in the reply, and shows
 * either the list or the empty text. A failed request, or a reply marked unsuccessful, shows its
 * message in a Snackbar.
 */
package app.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.adapters.UpcomingAdapter;
import app.journey.model.CodeLabel;
import app.journey.model.Duty;
import app.net.ApiClient;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import app.net.response.ResponseListener;

import in.fenbenix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Upcoming tab: the driver's upcoming bookings from UpcomingBookings, or a text saying there are
 * none.
 */
public class UpcomingFragment extends Fragment {
    public static final String TAG = UpcomingFragment.class.getSimpleName();

    public Context context;
    public CodeLabel userData;
    /**
     * Each successful parse replaces the list instead of adding to it, so repeated resumes do not
     * pile up duplicates.
     */
    public ArrayList<Duty> upcomingList = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_upcoming);
        emptyText = view.findViewById(R.id.tv_upcoming_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Both stay hidden until the reply decides which one to show.
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the tab fetches the list again; userData must
        // already be set, which onAttach does first.
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestBody.put("Mobile", userData.mobileNo);
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/UpcomingBookings", Request.Method.POST, mRequestBody, mRequestHeaders, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An unsuccessful reply only adds the Msg Snackbar; parsing still goes on, so
                    // whatever list the reply holds is shown too. If Msg is absent the
                    // JSONException lands in the catch and the screen stays as it was.
                    if (!jsonObject.getBoolean("IsSuccess")) {
                        Snackbar.make(recyclerView, jsonObject.getString("Msg"), Snackbar.LENGTH_SHORT).show();
                    }
                    upcomingList = RideJsonParser.parseUpcomingBookings(response);
                    if (upcomingList.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A fresh adapter per reply carries the new list.
                        recyclerView.setAdapter(new UpcomingAdapter(context, upcomingList));
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onErrorResponse: " + error);
                // error is the text ApiClient.errorListener built from the reply body or the
                // Volley error.
                Snackbar.make(recyclerView, error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        userData = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
    }
}
