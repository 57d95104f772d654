/*
 * Acts on a booking-status reply during the splash screen. OPENING, GSO or GSC leads to a details
 * request for the same booking number, carrying the status and the Location given at construction.
 * Anything else opens the dashboard as a new task and finishes the splash. Refusals, bad JSON and
 * empty replies show a snackbar on the splash screen.
 */
package app.callbacks;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import app.net.response.ResponseListener;

import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.SplashScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashStatusLocationCallback implements ResponseListener {
    public final SplashScreenActivity splashActivity;
    public final String bookingRefNo;
    /**
     * Location supplied by the caller; it is not read here, only passed on to fetchOpeningDetails
     * with the status.
     */
    public final Location location;

    public SplashStatusLocationCallback(SplashScreenActivity splashActivity,String bookingRefNo,Location location) {
        this.splashActivity = splashActivity;
        this.bookingRefNo = bookingRefNo;
        this.location = location;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    String bookingRefStatus = jsonObject.getString("Status");
                    // getString returns a JSON null as the text null, which is caught here. A
                    // value such as CLOSED fails the whole-string, case-insensitive match and also
                    // goes to the dashboard.
                    if(bookingRefStatus == null || bookingRefStatus.isEmpty() || bookingRefStatus.equalsIgnoreCase("null") || !bookingRefStatus.matches("(?i)OPENING|GSO|GSC")){
                        Intent intent = new Intent(splashActivity.context, DashboardActivity.class);
                        // The new task replaces the splash, so Back from the dashboard does not
                        // reopen it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        splashActivity.startActivity(intent);
                        splashActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        splashActivity.finish();
                    }
                    else {
                        // The three checks are exclusive, and the code sent on is always upper
                        // case, whatever casing the server used.
                        if (bookingRefStatus.equalsIgnoreCase("OPENING")) {
                            SplashScreenActivity.fetchOpeningDetails(splashActivity,this.bookingRefNo,"OPENING",location);
                        }
                        if (bookingRefStatus.equalsIgnoreCase("GSO")) {
                            SplashScreenActivity.fetchOpeningDetails(splashActivity,this.bookingRefNo,"GSO",location);
                        }
                        if (bookingRefStatus.equalsIgnoreCase("GSC")) {
                            SplashScreenActivity.fetchOpeningDetails(splashActivity,this.bookingRefNo,"GSC",location);
                        }
                    }
                }else {
                    SplashScreenActivity.showSnackbar(splashActivity,jsonObject.getString("Msg"),"");
                }
                } catch(JSONException e){
                    e.printStackTrace();
                    SplashScreenActivity.showSnackbar(splashActivity,"Error Occurred.","");
                }
            }else {
            SplashScreenActivity.showSnackbar(splashActivity,"Empty User Response Data.","");
            }
        }

    @Override
    public void onError(String error) {
        Log.e(SplashScreenActivity.TAG, "onErrorResponse: " + error);
        // A null error is logged but not shown.
        if (error != null) {
            SplashScreenActivity.showSnackbar(splashActivity,error,"");
        }
    }
}
