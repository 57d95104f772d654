/*
 * Handles the reply to a send-OTP request on the forgot-password screen. On success it opens
 * OtpActivity carrying the mobile number; otherwise it shows the server's message or an error in a
 * snackbar.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;

import in.fenbenix.activities.ForgetPasswordActivity;
import in.fenbenix.activities.OtpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordCallback implements ResponseListener {
    public final ForgetPasswordActivity forgetPasswordActivity;
    /**
     * Number the OTP was requested for, forwarded to OtpActivity under the key MOBILE.
     */
    public final String mobile;

    public ForgetPasswordCallback(ForgetPasswordActivity forgetPasswordActivity,String mobile) {
        this.forgetPasswordActivity = forgetPasswordActivity;
        this.mobile = mobile;
    }

    @Override
    public void onSuccess(String response) {
        // Re-enabled first, before any parsing, so the button is usable again after every reply,
        // whether it succeeds, is refused or fails to parse.
        forgetPasswordActivity.sendOtpButton.setEnabled(true);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    // The OTP goes to the driver's phone; the server checks it with the new password.
                    Intent intent = new Intent(forgetPasswordActivity.context, OtpActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MOBILE",mobile);
                    intent.putExtras(bundle);
                    forgetPasswordActivity.startActivity(intent);
                    // The forgot-password screen is not finished, so Back from the OTP screen
                    // returns here.
                    forgetPasswordActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    forgetPasswordActivity.showSnackbar(jsonObject.getString("Msg"),"");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                forgetPasswordActivity.showSnackbar("Error Occurred.","");
            }
        } else {
            forgetPasswordActivity.showSnackbar("Empty User Response Data.","");
        }
    }

    @Override
    public void onError(String error) {
        // Re-enabled on network errors too, which lets the user retry.
        forgetPasswordActivity.sendOtpButton.setEnabled(true);
        Log.e("ForgetPasswordActivity", "onErrorResponse: " + error);
        if (error != null) {
            forgetPasswordActivity.showSnackbar(error,"");
        }
    }
}
