/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices
 * (play-services-location), a device service Robolectric lacks. It keeps only the members the app
 * calls: the fused location client and the settings client, both fed by
 * android.location.LocationManager (see FusedLocationProviderClient and SettingsClient beside it).
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
