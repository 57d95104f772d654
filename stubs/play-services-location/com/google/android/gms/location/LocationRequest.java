/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest
 * (play-services-location): the priority and intervals the app asks for, with the real constants.
 * Only the members the app calls; nothing reads the values, so none is kept.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
