/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse
 * (play-services-location): the result of a successful settings check (SettingsClient beside it).
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
