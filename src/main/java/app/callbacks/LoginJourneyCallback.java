/*
 * Turns a successful journey-details reply on the login screen into a fresh dashboard task, then
 * finishes login. The dashboard receives the parsed JourneyDetails and the booking status as
 * extras. A refusal, bad JSON or an empty reply leaves the user on login with a message.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.journey.model.JourneyDetails;
import app.net.response.ResponseListener;
import app.net.RideJsonParser;

import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJourneyCallback implements ResponseListener {
    public final LoginActivity loginActivity;
    /**
     * Status of the booking the details belong to, passed unchanged as the Status extra.
     */
    public final String status;

    public LoginJourneyCallback(LoginActivity loginActivity, String status) {
        this.loginActivity = loginActivity;
        this.status = status;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    final JourneyDetails journeyDetails = RideJsonParser.parseStartJourneyDetails(response);

                    Intent intent = new Intent(loginActivity.context, DashboardActivity.class);
                    Bundle bundle = new Bundle();
                    // These are the same keys, oStartJourneyDetails and Status, that
                    // DashboardFragmentCallback puts in the DutyTabsFragment arguments.
                    // JourneyDetails must be Serializable for putSerializable.
                    bundle.putSerializable("oStartJourneyDetails", journeyDetails);
                    bundle.putString("Status", status);
                    intent.putExtras(bundle);
                    // Clearing the task removes login from the back stack before the dashboard
                    // opens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginActivity.startActivity(intent);
                    loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    loginActivity.finish();
                } else {
                    LoginActivity.showMessage(loginActivity, jsonObject.getString("Msg"), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LoginActivity.showMessage(loginActivity, "Error Occurred.", "");
            }
        } else {
            // An empty reply gets the same generic message as a parse error.
            LoginActivity.showMessage(loginActivity, "Error Occurred.", "");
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
