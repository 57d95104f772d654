/*
 * Handles the reply to a location batch post. It always clears the in-flight flag, but empties the
 * stored pending batch only when the JSON reply has IsSuccess true; otherwise the points stay
 * queued for the next send.
 */
package app.location.service;

import android.text.TextUtils;
import android.util.Log;

import common.util.LogHelper;

import app.net.AppUtils;
import app.net.RiderPreferences;
import app.net.response.ResponseListener;

import in.fenbenix.service.LocationUpdatesService;

import org.json.JSONObject;

public class UpdateResponseListener implements ResponseListener {
    public final RiderPreferences pollingState;

    @Override
    public void onSuccess(String response) {

        // Cleared before parsing so that an unparsable reply still lets the next location update
        // send.
        RiderPreferences.setUpdating(false);
        try {
            if (!TextUtils.isEmpty(response)) {

                JSONObject jsonObject = new JSONObject(response);

                // getBoolean throws JSONException when the key is missing or not a boolean; that
                // lands in the catch below, which only logs and leaves the batch queued.
                if (jsonObject.getBoolean("IsSuccess")) {
                    Log.e(LocationUpdatesService.TAG, "onSuccess: updated to new location");
                    RiderPreferences.setLastLocation("");
                    AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime()
                            + "\tSUCCESS_IN_API : " + response + "\n------------------------------------API CALL ENDS----------------------------------");
                } else {
                    // A false result is only logged; the pending batch is kept.
                    AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime()
                            + "\tSUCCESS_IN_API : " + response + "\n------------------------------------API CALL ENDS----------------------------------");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime()
                    + "\tSUCCESS_CRASH_IN_API : " + e.getMessage() + "\nSUCCESS_CRASH_CAUSE_BY :" + e.getCause() +
                    "\n------------------------------------API CALL CRASH----------------------------------");

        }

    }

    @Override
    public void onError(String error) {

        // Same flag reset as onSuccess; the pending batch is untouched, so it is resent with the
        // next point.
        RiderPreferences.setUpdating(false);

        AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime() + "\tERROR_IN_API : " + error + "\n------------------------------------API CALL ENDS----------------------------------");

        LogHelper.logWithTag("onErrorResponse: ", error, LocationUpdatesService.TAG);

    }



    public UpdateResponseListener(LocationUpdatesService locationUpdatesService, RiderPreferences polling) {
        this.pollingState = polling;
    }
}
