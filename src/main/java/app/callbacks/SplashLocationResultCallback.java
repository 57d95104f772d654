/*
 * Receives location fixes while the splash screen is up and decides where the app goes next. On
 * the first non-null location it stops further updates and stores the fix on the activity, then
 * branches on the is_logged_in preference. For a logged-in driver, it posts the stored mobile
 * number to fetch a booking reference, and SplashBookingCallback handles the reply. Otherwise it
 * clears all stored preferences, stops LocationUpdatesService if it is running, and opens the
 * login screen after a one-second delay.
 */
package app.callbacks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.android.volley.Request;

import common.util.LogHelper;

import app.net.ApiClient;
import app.net.RideJsonParser;
import app.net.RiderPreferences;

import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.SplashScreenActivity;
import in.fenbenix.service.LocationUpdatesService;

import java.util.HashMap;

public class SplashLocationResultCallback extends LocationCallback {
    public final SplashScreenActivity activity;

    public SplashLocationResultCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        // For a null result only a log line is written; no request or navigation follows from it.
        if (locationResult == null) {
            Log.i(SplashScreenActivity.TAG, "Location = NULL");
        } else {
            //noinspection ConstantConditions
            for (Location location : locationResult.getLocations()) {
                // Null entries are skipped, and only the first non-null entry runs the branch below.
                if (location != null) {

                    // Updates are removed before any other work so that later fixes do not start
                    // the flow again. Both fields are checked first because removal needs the
                    // client and the registered callback.
                    if (activity.fusedLocationClient != null && activity.locationCallback != null) {
                        activity.fusedLocationClient.removeLocationUpdates(activity.locationCallback);
                    }
                    Log.i(SplashScreenActivity.TAG, "onSuccess() called with: location = [" + location + "]");

                    // The entry taken from this result is stored on the activity and handed to
                    // SplashBookingCallback.
                    activity.location = location;

                    if (RiderPreferences.preferences.getBoolean("is_logged_in", false)) {
                        // The intent and a fresh Bundle are only prepared on the activity here;
                        // this class does not start them.
                        activity.pendingIntent = new Intent(activity.context, DashboardActivity.class);
                        activity.savedInstanceState = new Bundle();
                        String mobileNo;
                        // If the stored user data cannot be parsed, mobileNo falls back to "", and
                        // the request below is still sent with that empty value.
                        try {
                            activity.userData = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
                            mobileNo = activity.userData.mobileNo;
                        } catch (Exception e) {
                            e.printStackTrace();
                            mobileNo = "";
                        }

                        HashMap<String, String> headers = LogHelper.logAndCreateMap(SplashScreenActivity.TAG, "mRequestBody: ",
                                "Authorization", "Basic <BASIC_AUTH_TOKEN>");

                        HashMap<String, String> mRequestBody = LogHelper.createMap("DriverMobileNo", mobileNo);

                        // The response is handled by SplashBookingCallback, together with the
                        // location read above.
                        ApiClient.postForm(activity.context, "https://ops.example/DriverAppAPI/API/DriverApp/GetBkRefNo", Request.Method.POST, mRequestBody, headers, new SplashBookingCallback(activity, location));

                    } else {
                        // commit writes synchronously, so preferences are already cleared before
                        // the service check and the navigation that follow.
                        RiderPreferences.editor.clear();
                        RiderPreferences.editor.commit();
                        boolean serviceStarted = false;
                        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        // Running services are matched by class name, and Integer.MAX_VALUE asks
                        // for the whole list so the service is not missed by a cap.
                        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                            if (LocationUpdatesService.class.getName().equals(service.service.getClassName())) {
                                serviceStarted = true;
                                break;
                            }
                        }
                        if (serviceStarted) {
                            activity.stopService(new Intent(activity.getApplicationContext(), LocationUpdatesService.class));
                        }

                        // new Handler() binds to the calling thread's looper, and navigateToLogin
                        // runs there after 1000 ms.
                        new Handler().postDelayed(activity::navigateToLogin, 1000);
                    }
                    // Leaving the loop here makes sure at most one location from a result drives
                    // the flow.
                    break;
                }
            }
        }
    }
}
