/*
 * Gates app start on location access. onCreate checks the runtime permissions and, when any is
 * missing, requests them under code 1000; onRequestPermissionsResult then continues at
 * checkLocationSettings once the first grant comes back. checkLocationSettings asks the settings
 * client whether a balanced-power request can be met. On success it starts fused location updates
 * delivered to SplashLocationResultCallback; on a resolvable failure it opens the system dialog
 * under code 101, whose answer arrives in onActivityResult. A refusal at either step hides the
 * progress bar and shows the error layout, whose retry button recreates the activity.
 */
package in.fenbenix.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.material.snackbar.Snackbar;

import common.util.LogHelper;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.android.volley.Request;

import app.callbacks.SplashLocationResultCallback;
import app.callbacks.SplashJourneyCallback;
import app.callbacks.SplashStatusLocationCallback;
import app.journey.model.CodeLabel;
import app.net.ApiClient;
import app.net.RiderPreferences;

import in.fenbenix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Log tag for this class, also passed to LogHelper in fetchStatus.
     */
    public static final String TAG = SplashScreenActivity.class.getSimpleName();

    public Context context;
    public ProgressBar progressBar;
    public LinearLayout locationErrorLayout;
    public RiderPreferences session;
    public CodeLabel userData;
    public Bundle savedInstanceState;

    public FusedLocationProviderClient fusedLocationClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;

    public Intent pendingIntent;

    public Location location;

    /**
     * Static, so code holding only the activity can call it; the snackbar anchors on parent_layout
     * and the action lambda is empty, so tapping the action only dismisses it.
     */
    public static void showSnackbar(SplashScreenActivity activity, String message, String actionName) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.parent_layout), message, Snackbar.LENGTH_SHORT);
        snackbar.setAction(actionName, view -> {
        });
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // setStatusBarColor exists from API 21 on, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.white));
        }


        // Kept in a field because the anonymous listeners and the static fetch helpers reach the
        // activity's context through it.
        context = this;
        session = new RiderPreferences(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        progressBar = findViewById(R.id.progress_bar);
        locationErrorLayout = findViewById(R.id.ll_location_error);
        AppCompatButton btnLocationRetry = findViewById(R.id.btn_retry_location);
        // Retry runs the permission and location settings checks again from the start.
        btnLocationRetry.setOnClickListener(v -> recreate());

        // Starting state: the spinner shows while checks run, and each failure path below swaps it
        // for the error layout.
        progressBar.setVisibility(View.VISIBLE);
        locationErrorLayout.setVisibility(View.GONE);
        // From R on, background location is only granted when asked for alone (the dashboard does) and shared storage not at all.
        boolean legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
        // On API 30 and up, only coarse and fine location must be granted; below that, background
        // location and both storage permissions are also required. For example, on API 29 with
        // location granted but storage denied, the request branch runs.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (!legacy || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            checkLocationSettings();
        } else {
            // Runtime requests only exist from M on, so below it this branch makes no request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code 1000 is matched in onRequestPermissionsResult; coarse location is first in
                // both arrays, and that first entry is the one the handler checks.
                ActivityCompat.requestPermissions(this, legacy ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            }
        }
    }

    public void checkLocationSettings() {
        // A fresh request is built on each call because onActivityResult calls this method again;
        // updates come every 1000 ms, or as fast as every 200 ms.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(200L);

        ArrayList<LocationRequest> listLocationRequest = new ArrayList<>();
        if (this.locationRequest != null) {
            listLocationRequest.add(this.locationRequest);

        }
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(listLocationRequest).build();
        Task<LocationSettingsResponse> settingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

        // Runs on the main-thread executor, so Looper.myLooper() below is the main looper and
        // updates arrive on the main thread; unlike the failure listener, it is not tied to the
        // activity's lifecycle.
        settingsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<LocationSettingsResponse>() {

            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // requestLocationUpdates needs a granted location permission; here fine or coarse
                // alone is enough.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The callback gets this activity so it can act on the location results.
                    locationCallback = new SplashLocationResultCallback(SplashScreenActivity.this);
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

                }


            }
        });

        // failure listener bound to this activity
        settingsTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure() called with: e = [" + e + "]");

                // Only failures the user can resolve in a system dialog are handled; any other
                // failure is just logged, and the spinner stays up.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(SplashScreenActivity.this, 101);  // Intent with intent results

                    } catch (IntentSender.SendIntentException sendIntentException) {
                        // ignored
                    }
                }
            }
        });
    }

    /**
     * The clear-task flags leave login as the only activity in a new task, and finish removes the
     * splash screen as well.
     */
    public void navigateToLogin() {
        Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        //below method is used for to over riding  activity transition
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 is the location settings resolution started in checkLocationSettings.
        if (requestCode == 101) {
            Log.e(TAG, "onActivityResult: 101 GET :  ");
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                Log.e(TAG, "onActivityResult: 101 SUCCESS :  " + result);
                // The user turned location on, so the check runs again, now succeeds and starts
                // updates.
                checkLocationSettings();
            }
            // Declining leaves the error layout, whose retry button recreates the activity and
            // repeats every check.
            if (resultCode == RESULT_CANCELED) {
                Log.e(TAG, "onActivityResult: 101 CANCELLED :  ");
                progressBar.setVisibility(View.GONE);
                locationErrorLayout.setVisibility(View.VISIBLE);

            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            // Only the first result, coarse location, decides the outcome. An empty array, which
            // comes from an interrupted request, counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                checkLocationSettings();
            } else {
                Toast.makeText(SplashScreenActivity.this, "This app requires location permission to be granted", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                locationErrorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the booking reference as BKHDRRefNo; the response goes to
     * SplashStatusLocationCallback, which carries the reference and the location. The header and
     * parameter maps come from LogHelper, given the same key and value pairs that
     * fetchOpeningDetails puts into its maps by hand.
     */
    public static void fetchStatus(SplashScreenActivity activity, String bookingRefNo, Location location) {
        HashMap<String, String> mRequestHeaders = LogHelper.logAndCreateMap(TAG, "mRequestBody: ", "Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

        /**Api parameters **/
        HashMap<String, String> mRequestParams = LogHelper.createMap("BKHDRRefNo", bookingRefNo);

        ApiClient.postForm(activity.context, "https://api.example/DriverAppAPI/API/DriverApp/GetStatus", Request.Method.POST, mRequestParams, mRequestHeaders, new SplashStatusLocationCallback(activity, bookingRefNo, location));
    }

    /**
     * The status is not sent; it only reaches SplashJourneyCallback. An exception while building
     * or sending the request is printed and swallowed, so no callback runs.
     */
    public static void fetchOpeningDetails(SplashScreenActivity activity, String bookingRefNo, String status, Location location) {
        try {
            Log.e(TAG, "mRequestBody: ");
            HashMap<String, String> mRequestHeaders = new HashMap<>();
            mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

            /**Api parameters **/
            HashMap<String, String> mRequestParams = new HashMap<>();
            mRequestParams.put("BKHDRRefNo",bookingRefNo);


            ApiClient.postForm(activity.context,"https://api.example/DriverAppAPI/API/DriverApp/OpeningDetails",Request.Method.POST, mRequestParams,mRequestHeaders,new SplashJourneyCallback(activity,status));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
