/*
 * Handles the journey-details reply for a booking found from the splash screen. On success it
 * parses the details and adds them, with the status it was built with, to the activity's
 * savedInstanceState bundle. It then starts the activity's pendingIntent in a new task and
 * finishes the splash screen. Both the bundle and the intent must already exist on the activity
 * before this reply arrives; a failure only shows a snackbar.
 */
package app.callbacks;

import android.text.TextUtils;
import android.util.Log;

import app.journey.model.JourneyDetails;
import app.net.response.ResponseListener;
import app.net.RideJsonParser;

import in.fenbenix.activities.SplashScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashJourneyCallback implements ResponseListener {
    public final SplashScreenActivity splashActivity;
    /**
     * Forwarded under the key "Status", the same key DutyTabsFragment reads to choose its opening
     * tab.
     */
    public final String status;

    public SplashJourneyCallback(SplashScreenActivity splashActivity, String status) {
        this.splashActivity = splashActivity;
        this.status = status;
    }

    @Override
    public void onSuccess(String response) {
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    // The parser is given the whole response string again, not the JSONObject
                    // built above.
                    final JourneyDetails journeyDetails = RideJsonParser.parseStartJourneyDetails(response);

                    splashActivity.savedInstanceState.putSerializable("oStartJourneyDetails", journeyDetails);
                    splashActivity.savedInstanceState.putString("Status", status);
                    // Both keys must be put into the bundle before this line, because the extras
                    // are taken from the bundle here.
                    splashActivity.pendingIntent.putExtras(splashActivity.savedInstanceState);
                    splashActivity.pendingIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP|android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK|android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    splashActivity.startActivity(splashActivity.pendingIntent);
                    splashActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    splashActivity.finish();

                }else {
                    // No navigation follows a failed reply, so the splash screen stays with the
                    // message.
                    SplashScreenActivity.showSnackbar(splashActivity,jsonObject.getString("Msg"),"");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SplashScreenActivity.showSnackbar(splashActivity,"Error Occurred.","");
            }
        }else{
            SplashScreenActivity.showSnackbar(splashActivity,"Error Occurred.","");
        }
    }

    @Override
    public void onError(String error) {
        Log.e(SplashScreenActivity.TAG, "onErrorResponse: " + error);
        if (error != null) {
            SplashScreenActivity.showSnackbar(splashActivity,error,"");
        }
    }
}
