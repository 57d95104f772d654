/*
 * Static helpers shared by the location code. The updates flag lives in default shared preferences
 * under KEY_REQUESTING_LOCATION_UPDATES. The server time comes from an asynchronous form post and
 * reaches the caller only through ServerDateListener. Location state and battery level are read on
 * the spot from system services.
 */
package app.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.HashMap;

import app.location.listener.ServerDateListener;
import app.net.ApiClient;
import app.net.response.ResponseListener;

/**
 * Location and device helpers: the stored "updates requested" flag, the server's date and time,
 * whether location is on, and the battery level.
 */
public class LocationUtils {

    public static final String TAG = "LocationUtils";
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * Reads false until setRequestingLocationUpdates has stored a value.
     */
    public static boolean isRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    /**
     * Hands the server's "yyyy-MM-dd'T'HH:mm:ss" date time to the listener, or "-1" when the
     * reply has none or the request fails.
     */
    public static void fetchServerDatetime(Context context, final ServerDateListener listener) {
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        // The endpoint takes an empty form; only the Authorization header is sent.
        HashMap<String, String> mRequestBody = new HashMap<>();
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/GetServerDatetime", Request.Method.POST, mRequestBody, mRequestHeaders, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Stays "-1" unless IsSuccess is true and ServerDatetime is present and non-empty;
                // a reply without an IsSuccess key throws, is caught, and also yields "-1".
                String serverDate = "-1";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("IsSuccess") && !jsonObject.isNull("ServerDatetime")
                            && !TextUtils.isEmpty(jsonObject.getString("ServerDatetime"))) {
                        serverDate = jsonObject.getString("ServerDatetime");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after the try in every case, so each success reply calls the listener
                // exactly once.
                listener.onNewServerDate(serverDate);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onErrorResponse: " + error);
                listener.onNewServerDate("-1");
            }
        });
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; a missing service counts as off.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static int getBatteryPercentage(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer maths truncates: level 45 of scale 50 gives 90, and level 1 of scale 3 gives
            // 33.
            if (level >= 0 && scale > 0) {
                return level * 100 / scale;
            }
        }
        // Used when the broadcast is missing or its extras are unusable; the capacity property is
        // already a percentage, and 0 is returned when the service is absent.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
    }
}
