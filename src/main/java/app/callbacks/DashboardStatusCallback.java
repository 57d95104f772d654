/*
 * Routes the dashboard on a booking's status reply. Statuses OPENING, GSO and GSC lead to a
 * details request for the same booking number, passing the status along. Any other or missing
 * status restarts DashboardActivity as a fresh task. Refusals, bad JSON and empty replies show a
 * snackbar.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;

import in.fenbenix.activities.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardStatusCallback implements ResponseListener {
    public final DashboardActivity dashboardActivity;
    /**
     * Booking number the status was requested for. It is reused for the details request because
     * the reply itself is only read for Status.
     */
    public final String bookingRefNo;

    public DashboardStatusCallback(DashboardActivity dashboardActivity,String bookingRefNo) {
        this.dashboardActivity = dashboardActivity;
        this.bookingRefNo = bookingRefNo;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    String bookingRefStatus = jsonObject.getString("Status");
                    // matches needs the whole string to equal one of the three codes, ignoring
                    // case. For example, gso passes, while GSO1 or OPEN goes to the restart path.
                    if(bookingRefStatus == null || bookingRefStatus.isEmpty() || bookingRefStatus.equalsIgnoreCase("null") || !bookingRefStatus.matches("(?i)OPENING|GSO|GSC")){
                        Intent intent = new Intent(dashboardActivity.context, DashboardActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the current task, so the restarted
                        // dashboard is the only screen and Back does not return to this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        dashboardActivity.startActivity(intent);
                        dashboardActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        dashboardActivity.finish();
                    }
                    else {
                        // Only one of these three checks can hold, and the status is passed in
                        // upper case whatever case the server used.
                        if (bookingRefStatus.equalsIgnoreCase("OPENING")) {
                            DashboardActivity.fetchOpeningDetails(dashboardActivity,this.bookingRefNo,"OPENING");
                        }
                        if (bookingRefStatus.equalsIgnoreCase("GSO")) {
                            DashboardActivity.fetchOpeningDetails(dashboardActivity,this.bookingRefNo,"GSO");
                        }
                        if (bookingRefStatus.equalsIgnoreCase("GSC")) {
                            DashboardActivity.fetchOpeningDetails(dashboardActivity,this.bookingRefNo,"GSC");
                        }
                    }
                }else {
                    DashboardActivity.showSnackbar(dashboardActivity,jsonObject.getString("Msg"),"");
                }
                } catch(JSONException e){
                    e.printStackTrace();
                    DashboardActivity.showSnackbar(dashboardActivity,"Error Occurred.","");
                }
            }else {
                DashboardActivity.showSnackbar(dashboardActivity,"Empty User Response Data.","");
            }
        }

    @Override
    public void onError(String error) {
        Log.e(DashboardActivity.TAG, "onErrorResponse: " + error);
        if (error != null) {
            DashboardActivity.showSnackbar(dashboardActivity,error,"");
        }
    }
}
