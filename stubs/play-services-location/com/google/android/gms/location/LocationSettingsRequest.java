/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest
 * (play-services-location) and its Builder: the location requests a settings check is made for.
 * Only the members the app calls; the check reads no request, so none is kept.
 */
package com.google.android.gms.location;

import java.util.Collection;

public class LocationSettingsRequest {

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
