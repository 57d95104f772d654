/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationCallback
 * (play-services-location): receives the locations of FusedLocationProviderClient's updates.
 * Only the member the app overrides.
 */
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
