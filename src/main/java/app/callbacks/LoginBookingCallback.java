/*
 * Decides where login goes after the booking-number lookup. With no booking number, or when the
 * server refuses, the dashboard opens as a new task and the login screen finishes. With a number,
 * a status request for it is started and login stays open until that reply arrives. Parse errors
 * and empty replies leave the user on the login screen with a message.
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

public class LoginBookingCallback implements ResponseListener {
    public final LoginActivity loginActivity;

    public LoginBookingCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    String bookingRefNo = jsonObject.getString("Bkrefno");
                    // An empty value, a missing value, or the text null (how getString renders a
                    // JSON null) all mean there is no open booking.
                    if (bookingRefNo == null || bookingRefNo.isEmpty() || bookingRefNo.equalsIgnoreCase("null")) {
                        Intent intent = new Intent(loginActivity.context, DashboardActivity.class);
                        // Clearing the task drops the login screen from the back stack, so Back
                        // from the dashboard does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginActivity.startActivity(intent);
                        loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        loginActivity.finish();
                    } else {
                        LoginActivity.requestStatus(loginActivity, bookingRefNo);
                    }
                } else {
                    // A refusal is not a stop: the message is shown and the user still lands on
                    // the dashboard.
                    LoginActivity.showMessage(loginActivity, jsonObject.getString("Msg"), "");
                    Intent intent = new Intent(loginActivity.context, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginActivity.startActivity(intent);
                    loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    loginActivity.finish();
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
