/*
 * Handles the server reply to a password update for UpdatePasswordActivity. Both onSuccess and
 * onError first re-enable the activity's submit button, so a new attempt is possible whatever the
 * outcome. onSuccess reads IsSuccess from the JSON body: true opens a success dialog, and false
 * shows the server's Msg both in an error dialog and in a snackbar.
 */
package app.callbacks;

import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;

import in.fenbenix.activities.UpdatePasswordActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordUpdateCallback implements ResponseListener {

    public final UpdatePasswordActivity activity;

    public PasswordUpdateCallback(UpdatePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.submitButton.setEnabled(true);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws if "IsSuccess" is absent or not a boolean. That JSONException,
                // or one from "Msg", ends in an error snackbar.
                boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    // Only the success dialog is given true as its last argument; the error dialog
                    // below gets false.
                    UpdatePasswordActivity.showDialog(activity, "Success", "Password updated successfully. press Okay to login again ", true);
                } else {
                    UpdatePasswordActivity.showDialog(activity, "Error", "" + jsonObject.getString("Msg"), false);
                    activity.showSnackbar(jsonObject.getString("Msg"), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.showSnackbar("Error Occurred.", "");
            }
        } else {
            // An empty or null body is reported by its own snackbar, and no JSON parsing is
            // attempted.
            activity.showSnackbar("Empty User Response Data.", "");
        }
    }

    @Override
    public void onError(String error) {
        activity.submitButton.setEnabled(true);
        Log.e("UpdatePasswordActivity", "onErrorResponse: " + error);
        // A null error is only logged, and no snackbar is shown for it.
        if (error != null) {
            activity.showSnackbar(error, "");
        }
    }
}
