/*
 * Runs the driver's main screen: a drawer layout whose fragments are stacked into root_view, a
 * toolbar menu button that opens and closes the drawer, and the location, push-token and logout
 * handling around them. onCreate sets up logging, location access and the drawer, then picks the
 * first fragment from the launching intent's extras. Location work goes from a permission request
 * or a settings check to fetchLastLocation, and on to binding LocationUpdatesService, whose
 * connection starts its updates. A drawer tap only builds a task and hands it to the drawer
 * fragment. Static helpers take the activity as an argument and post form requests whose replies
 * go to the callback classes.
 */
package in.fenbenix.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.android.volley.Request;

import app.callbacks.DashboardBookingCallback;
import app.callbacks.DashboardFragmentCallback;
import app.callbacks.DashboardLogoutCallback;
import app.callbacks.DashboardStatusCallback;
import app.driver.fragments.DrawerToggle;
import app.driver.fragments.DutyDetailsFragment;
import app.driver.fragments.DutyHistoryFragment;
import app.driver.fragments.DutyTabsFragment;
import app.driver.fragments.NotificationFragment;
import app.driver.fragments.ProfileFragment;
import app.location.listener.ServerDateListener;
import app.journey.model.CodeLabel;
import app.journey.model.JourneyDetails;
import app.net.response.ResponseListener;
import app.net.ApiClient;
import app.net.AppUtils;
import app.driver.utils.LocationUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;

import in.fenbenix.R;
import in.fenbenix.fragments.NavigationDrawerFragment;
import in.fenbenix.service.LocationUpdatesService;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the drawer fragment's item-click listener; its shared-preference change callback has
 * an empty body.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationDrawerFragment.OnDrawerItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Used as the log tag and also as the tag and back-stack name of the home, duty-tabs and
     * notification fragments.
     */
    public static final String TAG = DashboardActivity.class.getSimpleName();

    /**
     * Holds the latest task built by onItemClick; the same runnable is also stored on the drawer
     * fragment.
     */
    public Runnable pendingFragmentTask;
    public FragmentManager fragmentManager;
    public NavigationDrawerFragment navigationDrawerFragment;
    public DrawerLayout drawerLayout;
    public View navigationDrawerView;

    /**
     * Static, so the last back-press time is shared by every instance of this activity and
     * outlives a recreation within the same process.
     */
    public static long lastBackPressTime;

    /**
     * Created in onCreate and used by fetchLastLocation to read the provider's last known fix.
     */
    public FusedLocationProviderClient fusedLocationClient;

    /**
     * Lets code that holds only the activity push the home fragment; each call adds a new one on
     * top of whatever is already shown.
     */
    public static void openHome(DashboardActivity activity) {
        activity.showHomeFragment();
    }

    public Context context;
    public RiderPreferences preferenceHelper;
    public Toolbar toolbar;
    /**
     * Driver id read from the stored login metadata; it stays 0 when parsing fails, and
     * updateFcmToken then sends that 0 as md_id.
     */
    public int mdId = 0;
    public ImageView menuButton, logoImage;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    public LocationReceiver locationReceiver;
    /**
     * Parsed from the stored user metadata in onCreate; it stays null if parsing throws, and the
     * drawer actions that read it wrap the access in try blocks.
     */
    public CodeLabel driverDetails;
    /**
     * Last fix from fusedLocationClient; null when the provider has none.
     */
    public Location lastLocation;
    /**
     * Filled from the launching intent only when its extras carry oStartJourneyDetails, then
     * passed on to the duty-tabs fragment.
     */
    public JourneyDetails journeyDetails;
    /**
     * A non-empty value from the intent selects the duty-tabs fragment instead of the home
     * fragment.
     */
    public String status = "";

    @Override
    public void onBackPressed() {
        // The count decides whether Back pops a fragment or starts the exit check. With only the
        // home fragment on the stack the count is 1, so a press falls through to the double-press
        // test.
        int size = getSupportFragmentManager().getBackStackEntryCount();
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (size > 1) {
                super.onBackPressed();
                return;
            } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                // Exit needs two presses within 2000 ms: a press at 10000 ms shows the toast and
                // stores 10000; a second at 11500 ms passes because 12000 > 11500, while one at
                // 12500 ms only shows the toast again.
                finish();
            } else {
                Toast.makeText(getBaseContext(), "Press again to exit!", Toast.LENGTH_SHORT).show();
            }
            // Stored after either branch, so every press that reaches this point restarts the
            // two-second window.
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        // With the drawer open, Back only closes it and leaves the back stack and the timer
        // untouched.
        this.drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any registration, because onResume registers this instance and onPause
        // unregisters the same one.
        locationReceiver = new LocationReceiver();
        setContentView(R.layout.activity_dashboard);
        context = this;
        preferenceHelper = new RiderPreferences(this);
        try {
            // Creates the two log files that the appendToLog calls below write to; a failure to
            // create them is only printed.
            AppUtils.createLogFile("Autorider.log");
            AppUtils.createLogFile("F11C22M.log");
        } catch (IOException e) {
            e.printStackTrace();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);


        // Asks for permissions when the stored flag says updates are wanted but the three location
        // permissions are not all held.
        if (LocationUtils.isRequestingLocationUpdates(this) && !hasLocationPermissions()) {
            requestLocationPermissions();
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, permissions are requested, or, if already held, requestLocationUpdates
        // runs the settings check that can offer to turn location on. With GPS on, the service is
        // bound straight away.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!hasLocationPermissions()) {
                requestLocationPermissions();
            } else {
                requestLocationUpdates();
            }
        } else {
            // BIND_AUTO_CREATE creates the service if it is not running; serviceConnection then
            // starts its location updates and sets serviceBound.
            bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }


        try {
            // Any exception here, such as a missing or unparsable stored value, leaves
            // driverDetails null and mdId at 0, and the log lines after the parse are skipped.
            driverDetails = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
            AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tPREF LOGIN_RES : stored");
            mdId = driverDetails.driverId;
            AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tPREF MD_ID : " + mdId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The listener is tied to this activity, so the Tasks API drops it if the activity
            // stops before the token arrives.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken", newToken);
                    AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tFCM Token : " + newToken);
                    // The token is sent only when the stored one is empty or differs, compared
                    // case-insensitively. It is stored once the server has taken it, so a failed
                    // update is sent again on a later launch.
                    if (RiderPreferences.preferences.getString("fcm_token", "").equalsIgnoreCase("") || !newToken.equalsIgnoreCase(RiderPreferences.preferences.getString("fcm_token", ""))) {
                        updateFcmToken(newToken);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        menuButton = toolbar.findViewById(R.id.toolbar_img_menu_btn);
        logoImage = toolbar.findViewById(R.id.toolbar_img_logo);
        menuButton.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.VISIBLE);
        if (menuButton.getVisibility() == View.VISIBLE) {
            menuButton.setOnClickListener((v) -> this.onBackPressed());
        }

        fragmentManager = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationDrawerView = findViewById(R.id.fragment_navigation_drawer);
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // Attach the drawer layout and its toggle to the navigation drawer fragment.
        navigationDrawerFragment.containerView = navigationDrawerFragment.getActivity().findViewById(R.id.fragment_navigation_drawer);
        navigationDrawerFragment.drawerLayout = drawerLayout;
        DrawerToggle drawerToggle = new DrawerToggle(navigationDrawerFragment, navigationDrawerFragment.getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        navigationDrawerFragment.drawerToggle = drawerToggle;
        navigationDrawerFragment.drawerLayout.addDrawerListener(drawerToggle);
        // Posted to the drawer layout so the toggle syncs after onCreate returns and the view is
        // attached.
        navigationDrawerFragment.drawerLayout.post(NavigationDrawerFragment::syncDrawerToggle);
        // Drawer taps come back to onItemClick below.
        navigationDrawerFragment.itemClickListener = this;

        // This listener replaces the one set just above, so the menu button toggles the drawer
        // instead of acting as Back.
        menuButton.setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(navigationDrawerView)) {
                drawerLayout.closeDrawer(navigationDrawerView, true);
            } else {
                drawerLayout.openDrawer(navigationDrawerView, true);
            }
        });

        try {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                // Both extras are optional. Without Status the home fragment is shown even if
                // journey details arrived.
                if (data.containsKey("oStartJourneyDetails")) {
                    journeyDetails = (JourneyDetails) data.getSerializable("oStartJourneyDetails");
                }
                if (data.containsKey("Status")) {
                    status = data.getString("Status");
                }
                if (!status.equalsIgnoreCase("")) {
                    // Adds the duty-tabs fragment after 200 ms and passes it the journey details
                    // and the status as arguments.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = new DutyTabsFragment();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Bundle args = new Bundle();
                            args.putSerializable("oStartJourneyDetails", journeyDetails);
                            args.putString("Status", status);
                            fragment.setArguments(args);
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Fragments are added, not replaced, so earlier ones stay beneath in
                            // root_view and Back uncovers them.
                            transaction.add(R.id.root_view, fragment, TAG);
                            transaction.addToBackStack(TAG);
                            transaction.commit();
                            // Applies the commit at once so the back-stack count that
                            // onBackPressed reads is already current.
                            fragmentManager.executePendingTransactions();
                        }
                    }, 200);
                } else {
                    showHomeFragment();
                }
            } else {
                showHomeFragment();
            }
        } catch (Exception e) {
            // An exception while reading the extras is only printed, and then no first fragment is
            // added.
            e.printStackTrace();

        }

        String stringExtra = getIntent().getStringExtra("fragment");
        // The 500 ms delay is longer than the 200 ms one above, so a notification fragment
        // requested by the intent lands on top of the duty tabs. The transaction is committed only
        // for that extra.
        new Handler().postDelayed(() -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (stringExtra != null && stringExtra.equals("notificationFragment")) {
                transaction.add(R.id.root_view, new NotificationFragment(), TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }, 500);

    }

    /**
     * Reads the provider's last known fix. A non-null fix binds the location service; a null one
     * shows a snackbar whose Retry action calls this method again.
     */
    public void fetchLastLocation() {
        Task<Location> locationTask = fusedLocationClient.getLastLocation();

        locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                Log.e(TAG, "onSuccess() called with: location = [" + location + "]");
                lastLocation = location;
                Log.e("MapsActivity", "onSuccess() called with: location = [" + location + "]");
                if (lastLocation != null) {
                    bindService(new Intent(DashboardActivity.this.context, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    Snackbar.make(findViewById(R.id.parent_layout), "Unable to fetch location", Snackbar.LENGTH_LONG)
                            .setAction("Retry", view -> fetchLastLocation()).show();
                }
            }
        });
    }


    /**
     * Adds a DutyDetailsFragment under TAG and pushes it onto the back stack.
     * executePendingTransactions makes it take effect before the method returns.
     */
    public final void showHomeFragment() {
        DutyDetailsFragment fragment = new DutyDetailsFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.root_view, fragment, TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }


    @Override
    public void onPause() {
        // Unregisters the receiver and clears the flag with a synchronous commit, so the next
        // onResume reads false and registers again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        RiderPreferences.editor.putBoolean("isReceiver", false);
        RiderPreferences.editor.commit();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag says the receiver is registered: set here, cleared in onPause, where it is
        // unregistered.
        if (!RiderPreferences.preferences.getBoolean("isReceiver", false)) {
            // Listens for the service's broadcast action; LocationReceiver reads the location
            // extra from each broadcast.
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));
            RiderPreferences.editor.putBoolean("isReceiver", true);
            RiderPreferences.editor.commit();
            Log.e(TAG, "onResume: MyBroadcast : New Registered");
        } else {
            Log.e(TAG, "onResume: MyBroadcast : Registered");
        }
        // Asks for the server's date and time. The callback derives the time rounded up to the
        // next five minutes and only logs it.
        LocationUtils.fetchServerDatetime(context, new ServerDateListener() {
            @Override
            public void onNewServerDate(String serverDate) {
                String matchEndTime = "";
                try {
                    AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy", serverDate);
                    // Keeps the HH:mm part of the server value, which is split into hour and
                    // minute below.
                    matchEndTime = AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "HH:mm", serverDate);
                    String[] timeSet = matchEndTime.split(":");
                    String minuteSet = timeSet[timeSet.length - 1];

                    // Round the minutes up to the next multiple of five.
                    if (Integer.parseInt(minuteSet) % 5 != 0) {
                        // At most four increments are ever needed: minute 37 goes to 38, 39 and 40
                        // and stops, so a 14:37 value gives 14:40. A minute already at a multiple
                        // of five, such as 05, keeps its original text.
                        for (int step = 0; step < 5; step++) {
                            minuteSet = String.valueOf(Integer.parseInt(minuteSet) + 1);
                            if (Integer.parseInt(minuteSet) % 5 == 0) {
                                break;
                            }
                        }
                    }

                    // A minute that rounds up to 60 wraps the hour: 14:58 passes 59 and 60 and
                    // becomes 15:0, and 23:58 becomes 00:0.
                    if (Integer.parseInt(minuteSet) >= 60) {
                        minuteSet = "0";
                        if (Integer.parseInt(timeSet[0]) >= 23) {
                            timeSet[0] = "00";
                        } else {
                            timeSet[0] = String.valueOf(Integer.parseInt(timeSet[0]) + 1);
                        }
                    }
                    matchEndTime = timeSet[0] + ":" + minuteSet;
                } catch (Exception e) {
                    // A parse or format failure is printed, and the log line then shows whatever
                    // matchEndTime held when the exception was thrown.
                    e.printStackTrace();
                }

                Log.e(TAG, "serverDateFetched: Time: " + matchEndTime);


            }

        });
    }

    @Override
    public void onStop() {
        // Unbinds only after a connection was made, because unbindService throws for a connection
        // that is not registered.
        if (serviceBound) {
            // Unbind from the service.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    // Code to manage Service lifecycle.
    public LocationUpdatesService locationService = null;
    public boolean serviceBound = false;
    /**
     * The same connection object is used for every bind and for the unbind in onStop, which is
     * what lets unbindService match it.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service returning its LocalBinder, whose service field holds
            // the running instance.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.service;
            // Updates start as soon as the service connects, whichever path did the binding.
            locationService.requestLocationUpdates();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this only when the connection is lost unexpectedly, not on
            // unbindService, which is why onStop clears serviceBound itself.
            locationService = null;
            serviceBound = false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 is not the code requestLocationPermissions uses. A grant restarts the updates;
        // a denial shows a toast and closes the activity.
        if (requestCode == 1000) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (locationService != null) {
                    locationService.requestLocationUpdates();
                }
                requestLocationUpdates();
            } else {
                Toast.makeText(getApplicationContext(), "This app requires location permission to be granted", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Code 34 matches requestLocationPermissions. A grant restarts updates on a bound service
        // and reruns the settings check. A denial keeps the activity open and shows an indefinite
        // snackbar whose action opens the app's settings screen.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (locationService != null) {
                    locationService.requestLocationUpdates();
                }
                requestLocationUpdates();
            } else {
                // Permission denied.
                Snackbar.make(findViewById(R.id.drawer_layout), R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens the details screen for the fixed package "in.fenbenix".
                        Uri uri = Uri.fromParts("package", "in.fenbenix", null);
                        intent.setData(uri);
                        // NEW_TASK starts the settings screen in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
            }
        }
    }


    /**
     * Receives the broadcasts registered in onResume and reads the location extra from each one.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location");
        }
    }

    /**
     * Sends the token together with the driver id. Only a reply whose IsSuccess is true stores the
     * token as fcm_token, and onCreate compares against that stored value on the next launch.
     */
    public final void updateFcmToken(String fcmToken) {
        Log.e(TAG, "updateToken");
        AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tFCM UPDATE Token : " + fcmToken);
        try {
            HashMap<String, String> mapHeader = new HashMap<>();
            mapHeader.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
            HashMap<String, String> mapParams = new HashMap<>();
            mapParams.put("md_id", String.valueOf(mdId));
            mapParams.put("DriverFCM", fcmToken);
            AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tFCM PARAMS : md_id" + mdId);
            // Posts md_id and DriverFCM to the update endpoint; the reply comes back on the
            // listener below.
            ApiClient.postForm(DashboardActivity.this.getApplicationContext(), "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/UpdateDriverFCM", Request.Method.POST, mapParams, mapHeader, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    Log.e(TAG, response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A false IsSuccess is logged nowhere and keeps no token. A missing key
                        // throws JSONException, which is caught.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            Log.e(TAG, "onSuccess: token sent : " + jsonObject.getString("Msg"));
                            RiderPreferences.editor.putString("fcm_token", fcmToken);
                            RiderPreferences.editor.commit();
                            AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tFCM UPDATE SUCCESS Token : " + fcmToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String response) {
                    // An error reply is only logged, so the stored token stays unchanged and the
                    // next launch sends the new token again.
                    Log.e(TAG, "onErrorResponse: " + response);
                    AppUtils.appendToLog("F11C22M.log", "\nTIME : " + AppUtils.currentDateTime() + "\t\t\tFCM UPDATE ERROR Token : " + fcmToken);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Nothing here runs the task; it is only stored on the drawer fragment's pendingAction
        // field. Inside these lambdas, this still refers to the activity, which the callbacks
        // receive.
        pendingFragmentTask = () -> {
            Fragment fragment = null;
            // Position 0 posts the driver's mobile number to ask for a booking reference. If
            // driverDetails is null, the resulting exception is caught and an empty string is
            // sent.
            if (position == 0) { // book a ride

                String mobileNumber = "";
                try {
                    mobileNumber = driverDetails.mobileNo;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HashMap<String, String> mRequestHeaders = new HashMap<>();
                Log.e(TAG, "mRequestBody: ");
                HashMap<String, String> mRequestBody = new HashMap<>();
                mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
                mRequestBody.put("DriverMobileNo", mobileNumber);
                // The reply goes to DashboardBookingCallback, which receives the activity.
                ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/GetBkRefNo", Request.Method.POST, mRequestBody, mRequestHeaders, new DashboardBookingCallback(this));

            } else if (position == 1) { //profile
                // Positions 1 to 3 only choose a fragment, which is added at the end of the task.
                fragment = new ProfileFragment();
            } else if (position == 2) { // ride history
                fragment = new DutyHistoryFragment();
            } else if (position == 3) {
                fragment = new NotificationFragment();
            } else if (position == 4) { // sign out

                // Position 4 shows a confirmation dialog; only its Logout button posts the logout
                // request, and Cancel just dismisses it.
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View promptView = layoutInflater.inflate(R.layout.item_dialog, null);

                TextView tvDialogTitle = promptView.findViewById(R.id.tvDialogTitle);
                TextView tvDialogDesc = promptView.findViewById(R.id.tvDialogDesc);
                ImageView imgStatusIcon = promptView.findViewById(R.id.imgStatusIcon);
                Button btnOk = promptView.findViewById(R.id.btnOk);
                Button btnCancel = promptView.findViewById(R.id.btnCancel);
                btnOk.setText("Logout");
                btnCancel.setText("Cancel");
                btnCancel.setVisibility(View.VISIBLE);
                imgStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_logout));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptView);
                alertDialogBuilder.setCancelable(true);
                final AlertDialog dialog = alertDialogBuilder.create();
                // Transparent, so only the inflated layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();

                tvDialogTitle.setText("Logout");
                tvDialogDesc.setText("Are you sure you want to logout ?");
                btnCancel.setOnClickListener((v) -> dialog.dismiss());
                btnOk.setOnClickListener((v) -> {
                    try {
                        Log.e(TAG, "mRequestBody: ");
                        HashMap<String, String> mRequestHeaders = new HashMap<>();
                        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
                        HashMap<String, String> mRequestBody = new HashMap<>();
                        // A null driverDetails throws here. The catch skips the request, and the
                        // dialog still closes.
                        mRequestBody.put("DriverMobileNo", driverDetails.mobileNo);

                        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/Logout", Request.Method.POST, mRequestBody, mRequestHeaders, new DashboardLogoutCallback(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                });
            }
            // Only positions 1 to 3 set a fragment. Positions 0 and 4, and any other position, add
            // nothing here.
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // These fragments are tagged with their class name, while the home and duty-tabs
                // fragments use TAG.
                transaction.add(R.id.root_view, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(fragment.getClass().getSimpleName());
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        };
        navigationDrawerFragment.pendingAction = pendingFragmentTask;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * True only when coarse, fine and background location are all granted. If any one is missing,
     * onCreate requests permissions.
     */
    public final boolean hasLocationPermissions() {
        int coarsePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int backgroundPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return (coarsePermission == PackageManager.PERMISSION_GRANTED && finePermission == PackageManager.PERMISSION_GRANTED && backgroundPermission == PackageManager.PERMISSION_GRANTED);
    }

    public final void requestLocationUpdates() {
        // This request is used only for the settings check: high accuracy with a 1000 ms interval
        // and an 800 ms fastest interval.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(800);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();

        Task<LocationSettingsResponse> settingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest);

        // Runs on success and on failure alike, so fetchLastLocation is called 3000 ms later
        // whatever the check found.
        settingsTask.addOnCompleteListener(task -> {
            Log.e(TAG, new StringBuilder().append("onComplete() called with: task = [").append(task.isComplete()).append("]").toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchLastLocation();
                }
            }, 3000);
        });
        // Tied to the activity, so it is dropped once the activity stops. A resolvable failure
        // shows the system dialog for changing location settings, with request code 101.
        settingsTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.e(TAG, "onFailure() called with: e = [" + exception + "]");
                if (exception instanceof ResolvableApiException) {
                    ResolvableApiException apiException = (ResolvableApiException) exception;
                    try {
                        apiException.startResolutionForResult(DashboardActivity.this, 101);
                    } catch (IntentSender.SendIntentException e) {
                        // The settings dialog could not be shown; nothing else to do.
                    }
                }
            }
        });
    }


    public final void requestLocationPermissions() {
        // From R on, background location is granted only when asked for alone, once foreground
        // access is held.
        String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                : AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The rationale is shown only when every permission asked for reports it. Otherwise the
        // request goes out directly.
        boolean shouldProvideRationale = true;
        // The rationale flag is the AND over all requested permissions. If fine location reports a
        // rationale but coarse does not, the result is false and the request goes out without the
        // snackbar.
        for (String permission : permissions) {
            shouldProvideRationale = shouldProvideRationale && ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar.make(findViewById(R.id.drawer_layout), R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(DashboardActivity.this,
                                    permissions,
                                    34);
                        }
                    }).show();
        } else {
            Log.i(TAG, "Requesting permission");
            // The answer arrives in onRequestPermissionsResult with code 34.
            ActivityCompat.requestPermissions(DashboardActivity.this,
                    permissions,
                    34);
        }
    }


    /**
     * Posts the booking reference as BKHDRRefNo; DashboardStatusCallback receives the activity and
     * the same reference. Unlike fetchOpeningDetails, this method does not catch exceptions.
     */
    public static void fetchStatus(DashboardActivity dashboardActivity, String refNo) {
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        Log.e(TAG, "mRequestBody: ");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        mRequestBody.put("BKHDRRefNo", refNo);
        ApiClient.postForm(dashboardActivity.context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/GetStatus", Request.Method.POST, mRequestBody, mRequestHeaders, new DashboardStatusCallback(dashboardActivity, refNo));
    }

    /**
     * Posts the booking reference and passes the status to DashboardFragmentCallback together with
     * the activity; any exception is only printed.
     */
    public static void fetchOpeningDetails(DashboardActivity dashboardActivity, String refNo, String status) {
        try {
            HashMap<String, String> mRequestHeaders = new HashMap<>();
            Log.e(TAG, "mRequestBody: ");
            HashMap<String, String> mRequestBody = new HashMap<>();
            mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
            mRequestBody.put("BKHDRRefNo", refNo);
            ApiClient.postForm(dashboardActivity.context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/OpeningDetails", Request.Method.POST, mRequestBody, mRequestHeaders, new DashboardFragmentCallback(dashboardActivity, status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbar(DashboardActivity dashboardActivity, String errorMsg, String actionText) {
        // Anchors a short snackbar to the drawer layout of the given activity.
        Snackbar snackbar = Snackbar.make(dashboardActivity.findViewById(R.id.drawer_layout), errorMsg, Snackbar.LENGTH_SHORT);
        // The action only dismisses the snackbar.
        snackbar.setAction(actionText, view -> {});
        snackbar.show();
    }
}
