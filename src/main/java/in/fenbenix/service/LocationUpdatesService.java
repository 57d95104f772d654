package in.fenbenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.android.volley.Request;

import app.driver.utils.LocationUtils;
import app.journey.model.CodeLabel;
import app.location.service.LastLocationCallback;
import app.location.service.LocationUpdateHandler;
import app.location.service.UpdateResponseListener;
import app.net.ApiClient;
import app.net.RideJsonParser;
import app.net.RiderPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Tracks the driver's location. DashboardActivity binds it and calls requestLocationUpdates, which
 * also starts it, so it keeps running after the dashboard unbinds until stop() is called. Each
 * location is kept, broadcast to the dashboard and, once the server's date is known, handed to
 * LocationUpdateHandler, which queues it in the backlog and sends it with sendLocationToServer.
 */
public class LocationUpdatesService extends Service {
    public static final String TAG = LocationUpdatesService.class.getSimpleName();

    public static final String ACTION_BROADCAST = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";
    public static final String EXTRA_LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.location";

    public final IBinder binder = new LocalBinder();
    public RiderPreferences prefs;
    public FusedLocationProviderClient fusedLocationClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;

    public Location lastLocation;
    // Both in the pattern "dd/MMM/yyyy HH:mm:ss a" that LocationUpdateHandler reads and writes.
    public String lastLocationTime = "";
    public String lastUpdateTime = "";

    public class LocalBinder extends Binder {
        public LocationUpdatesService service = LocationUpdatesService.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new RiderPreferences(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onNewLocation(locationResult.getLastLocation());
            }
        };
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        fusedLocationClient.getLastLocation().addOnCompleteListener(new LastLocationCallback(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        LocationUtils.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Ends the updates and the service (logout and the logged-out launch).
     */
    public void stop() {
        Log.i(TAG, "Removing location updates");
        fusedLocationClient.removeLocationUpdates(locationCallback);
        LocationUtils.setRequestingLocationUpdates(this, false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Also reached through stopService (the logged-out launch), so the updates end here too.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    public void onNewLocation(Location location) {
        Log.i(TAG, "New location: " + location);
        lastLocation = location;
        if (TextUtils.isEmpty(lastLocationTime)) {
            lastLocationTime = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a", Locale.ENGLISH).format(new Date());
        }

        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        CodeLabel driver = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
        LocationUtils.fetchServerDatetime(this, new LocationUpdateHandler(this, prefs, driver, location));
    }

    /**
     * Marks a send as pending and posts the backlog (json as stored, {"lst_Car_App_Bk_Trans_Polling":[...]});
     * UpdateResponseListener clears the mark and, on IsSuccess true, the backlog.
     */
    public static void sendLocationToServer(LocationUpdatesService service, Context context, RiderPreferences prefs, String json) {
        Log.e(TAG, "mRequestBody: " + json);
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        HashMap<String, String> mRequestBody = new HashMap<>();
        try {
            mRequestBody.put("lst_Car_App_Bk_Trans_Polling", new JSONObject(json).getJSONArray("lst_Car_App_Bk_Trans_Polling").toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RiderPreferences.setUpdating(true);
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/DriverPolling", Request.Method.POST, mRequestBody, mRequestHeaders, new UpdateResponseListener(service, prefs));
    }
}
