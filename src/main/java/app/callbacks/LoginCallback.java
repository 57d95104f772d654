/*
 * Handles the login reply. Each call first resets a log file on external storage and notes that
 * the reply arrived. On success it stores the remember-me flag and the raw reply in
 * RiderPreferences, parses the driver data into loginActivity.userData, and starts the
 * booking-number lookup for that driver's mobile number. A refusal, bad JSON or an empty reply
 * shows a message and stops there.
 */
package app.callbacks;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;
import app.net.AppUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;

import in.fenbenix.activities.LoginActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallback implements ResponseListener {
    public final LoginActivity loginActivity;

    public LoginCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Makes sure the log file exists before it is truncated below; a failure is only
            // printed, and the next steps still run.
            AppUtils.createLogFile("F11C22M.log");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            String storagePath = Environment.getExternalStorageDirectory().toString();
            File file = new File(storagePath + "/.Autorider_Log");
            File logFile = new File(file, "F11C22M.log");
            // append=false opens the file for overwrite, so writing an empty string empties it and
            // each login starts a fresh log.
            FileWriter fileWriter = new FileWriter(logFile.getAbsoluteFile(), false);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            bw.write("");
            bw.close();
        } catch (IOException e) {
            Log.e("Logger", "File write failed: " + e.toString());
        }
        AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\t" + "LOGIN RES : received");
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    if (loginActivity.rememberMeCheckBox.isChecked()) {
                        // With remember-me unchecked the flag is still written, as false, so an
                        // earlier true does not survive this login.
                        RiderPreferences.editor.putBoolean("is_logged_in", true);
                    } else {
                        RiderPreferences.editor.putBoolean("is_logged_in", false);
                    }
                    RiderPreferences.editor.commit();
                    // Login SP
                    RiderPreferences.editor.putString("userMetaData", response);
                    RiderPreferences.editor.commit();
                    loginActivity.userData = RideJsonParser.parseDriverResponse(response);
                    // userData is set first because its mobile number keys the next request.
                    LoginActivity.requestBkRefNo(loginActivity, loginActivity.userData.mobileNo);
                } else {
                    LoginActivity.showMessage(loginActivity, jsonObject.getString("Msg"), "");
                }
                // Runs for refusals too, so the log records whether any user metadata is stored
                // after this reply, but not its contents.
                AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\t" + "LOGIN PREF LOGIN_RES : " + (RiderPreferences.getUserMetaData().isEmpty() ? "none" : "stored"));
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
