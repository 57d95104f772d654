/*
 * Handles the reply to a booking-number request made from the dashboard. With no booking it opens
 * the home screen, and with one it asks for that booking's status. A server refusal, bad JSON or
 * an empty reply ends in a snackbar on the same activity.
 */
package app.callbacks;

import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;

import in.fenbenix.activities.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardBookingCallback implements ResponseListener {
    /**
     * Activity whose static helpers are called with this reference; it is held for as long as the
     * request is pending.
     */
    public final DashboardActivity dashboardActivity;

    public DashboardBookingCallback(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    String bookingRefNo =  jsonObject.getString("Bkrefno");
                    // A JSON null comes back from getString as the text null, so it counts as no
                    // booking, the same as an empty value.
                    if(bookingRefNo == null || bookingRefNo.isEmpty() || bookingRefNo.equalsIgnoreCase("null")){
                        DashboardActivity.openHome(dashboardActivity);
                    }else {
                        DashboardActivity.fetchStatus(dashboardActivity, bookingRefNo);
                    }
                } else {
                    DashboardActivity.showSnackbar(dashboardActivity, jsonObject.getString("Msg"), "");
                    // After a server refusal the message is shown and the home fragment still
                    // loads, so the dashboard still gets its home view.
                    dashboardActivity.showHomeFragment();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DashboardActivity.showSnackbar(dashboardActivity, "Error Occurred.", "");
            }
        } else {
            DashboardActivity.showSnackbar(dashboardActivity, "Empty User Response Data.", "");
        }
    }

    @Override
    public void onError(String error) {
        Log.e(DashboardActivity.TAG, "onErrorResponse: " + error);
        if (error != null) {
            DashboardActivity.showSnackbar(dashboardActivity, error, "");
        }
    }
}
