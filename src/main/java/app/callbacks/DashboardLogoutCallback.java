/*
 * Finishes a logout once the server confirms it: the location service is stopped, every stored
 * preference is wiped, and LoginActivity replaces the dashboard. A refusal opens an error dialog
 * instead of a snackbar, and network errors are only logged.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;
import app.net.RiderPreferences;
import app.net.AppUtils;

import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.LoginActivity;

import org.json.JSONObject;

public class DashboardLogoutCallback implements ResponseListener {
    public final DashboardActivity dashboardActivity;

    public DashboardLogoutCallback(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onSuccess(String response) {
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    DashboardActivity.showSnackbar(dashboardActivity,jsonObject.getString("Msg"),"");
                    //logout functionality
                    Log.e(DashboardActivity.TAG, "onSuccess: User exit");
                    // The service is stopped here because the dashboard that holds it finishes a
                    // few lines below.
                    dashboardActivity.locationService.stop();
                    // clear removes every key, including the login flag and any stored user data;
                    // nothing is written until commit.
                    RiderPreferences.editor.clear();
                    RiderPreferences.editor.commit();
                    dashboardActivity.startActivity(new Intent(dashboardActivity.context, LoginActivity.class));
                    dashboardActivity.finish();
                } else{
                    String errMsg = jsonObject.getString("Msg");
                    AppUtils.showDialog(dashboardActivity.context, "Error Occurred", "" + errMsg, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DashboardActivity.showSnackbar(dashboardActivity,e.getMessage().toString(),"");
            }
        }
    }

    @Override
    public void onError(String error) {
        Log.e(DashboardActivity.TAG, "onErrorResponse: " + error);
    }
}
