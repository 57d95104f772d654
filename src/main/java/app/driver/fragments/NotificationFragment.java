/*
 * Shows the driver's duty offers and sends the driver's answers to them. onAttach keeps the
 * context and parses the stored driver data, which every request then uses for the mobile number.
 * onResume and pull-to-refresh both call loadNotifications, which replaces the list and the
 * adapter on each reply. The adapter is given this fragment as its NotificationActionHandler, and
 * handleAction posts the answer and then reloads the list, so the shown rows follow the server.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.adapters.NotificationAdapter;
import app.journey.model.CodeLabel;
import app.journey.model.NotificationItem;
import app.net.ApiClient;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import app.net.response.ResponseListener;

import in.fenbenix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lists the duty offers from DriverNotifications. Accept and decline answer through
 * AcceptRejectDuty and reload the list; pulling down reloads it too.
 */
public class NotificationFragment extends Fragment implements NotificationActionHandler {
    public static final String TAG = NotificationFragment.class.getSimpleName();

    /**
     * Set in onAttach, and used by every request and by the adapter.
     */
    public Context context;
    /**
     * Parsed in onAttach; its mobileNo identifies the driver in every request.
     */
    public CodeLabel userData;
    /**
     * Replaced as a whole on each load, and handleAction indexes into it, so a position refers to
     * the last loaded list.
     */
    public ArrayList<NotificationItem> notifications = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_notification);
        recyclerView = view.findViewById(R.id.recycler_notification);
        emptyText = view.findViewById(R.id.tv_notification_empty);
        // Hidden until the first reply decides whether the list is empty.
        emptyText.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Pull to refresh is allowed only while the list is at its top.
        recyclerView.addOnScrollListener(new NotificationScrollListener(this));
        // A pull calls the same loader that onResume uses.
        refreshLayout.setOnRefreshListener(this::loadNotifications);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, so the list is fresh after the
        // driver leaves and comes back.
        loadNotifications();
    }

    public void loadNotifications() {
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestBody.put("Mobile", userData.mobileNo);
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/DriverNotifications", Request.Method.POST, mRequestBody, mRequestHeaders, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                // Stops the spinner whether the load came from a pull or from onResume.
                refreshLayout.setRefreshing(false);
                // The reply is a bare array of offers.
                notifications = RideJsonParser.parseDutyRecords(response);
                // A new adapter is built for each load instead of updating the old one, and this
                // fragment is passed as the handler for accept and decline.
                recyclerView.setAdapter(new NotificationAdapter(context, notifications, NotificationFragment.this));
                // The empty text shows only when there are zero offers.
                emptyText.setVisibility(notifications.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onErrorResponse: " + error);
                refreshLayout.setRefreshing(false);
                // On error, the previous list stays on screen.
                showMessage(error);
            }
        });
    }

    /**
     * Sends the driver's answer to the offer at position, then reloads the list.
     */
    @Override
    public void handleAction(int position, boolean accept) {
        // position is an index into notifications as it stood after the last load.
        NotificationItem item = notifications.get(position);
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestBody.put("Mobile", userData.mobileNo);
        mRequestBody.put("BKrefno", item.bkRefNo);
        // Sent as the text "true" or "false".
        mRequestBody.put("IsAccepted", String.valueOf(accept));
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/AcceptRejectDuty", Request.Method.POST, mRequestBody, mRequestHeaders, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    // A reply that is not JSON or has no Msg is only logged, and the reload below
                    // still runs.
                    showMessage(new JSONObject(response).getString("Msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reloads after any successful reply, so the offer's new state comes from the
                // server rather than being edited locally.
                loadNotifications();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onErrorResponse: " + error);
                // No reload happens on error, so the list keeps its current rows.
                showMessage(error);
            }
        });
    }

    public void showMessage(String message) {
        // Anchored to refreshLayout, so this needs the view to exist.
        Snackbar.make(refreshLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Parsed on each attach; loadNotifications reads userData.mobileNo and depends on this
        // having run first.
        userData = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
    }
}
