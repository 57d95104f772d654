/*
 * Reads a booking's status after login and picks the next step. OPENING, GSO or GSC starts a
 * details request for the stored booking number with that status. Any other, empty or null status
 * opens the dashboard as a new task and finishes login. Refusals, bad JSON and empty replies show
 * a message and leave login open.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;

import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatusCallback implements ResponseListener {
    public final LoginActivity loginActivity;
    /**
     * Booking number from the earlier lookup, carried here because the status reply is read only
     * for Status.
     */
    public final String bookingRefNo;

    public LoginStatusCallback(LoginActivity loginActivity, String bookingRefNo) {
        this.loginActivity = loginActivity;
        this.bookingRefNo = bookingRefNo;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    String bookingRefStatus = jsonObject.getString("Status");
                    // A whole-string, case-insensitive match: Gsc passes, while OPENED or an empty
                    // value falls through to the dashboard.
                    if (bookingRefStatus == null || bookingRefStatus.isEmpty() || bookingRefStatus.equalsIgnoreCase("null") || !bookingRefStatus.matches("(?i)OPENING|GSO|GSC")) {
                        Intent intent = new Intent(loginActivity.context, DashboardActivity.class);
                        // CLEAR_TASK plus NEW_TASK makes the dashboard the only screen of a fresh
                        // task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginActivity.startActivity(intent);
                        loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        loginActivity.finish();
                    } else {
                        if (bookingRefStatus.equalsIgnoreCase("OPENING")) {
                            // Each branch passes the upper-case code, so the details request sees
                            // OPENING, GSO or GSC even if the server sent lower case; at most one
                            // branch runs.
                            LoginActivity.requestOpeningDetails(loginActivity, this.bookingRefNo, "OPENING");
                        }
                        if (bookingRefStatus.equalsIgnoreCase("GSO")) {
                            LoginActivity.requestOpeningDetails(loginActivity, this.bookingRefNo, "GSO");
                        }
                        if (bookingRefStatus.equalsIgnoreCase("GSC")) {
                            LoginActivity.requestOpeningDetails(loginActivity, this.bookingRefNo, "GSC");
                        }

                    }
                } else {
                    LoginActivity.showMessage(loginActivity, jsonObject.getString("Msg"), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LoginActivity.showMessage(loginActivity, "Error Occurred.", "");
            }
        } else {
            LoginActivity.showMessage(loginActivity, "Empty User Response Data.", "");
        }
    }

    @Override
    public void onError(String error) {
        Log.e(LoginActivity.TAG, "onErrorResponse: " + error);
        if (error != null) {
            loginActivity.showSnackbar(error, "");
        }
    }
}
