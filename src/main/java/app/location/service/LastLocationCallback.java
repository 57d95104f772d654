package app.location.service;

import android.location.Location;
import android.util.Log;

import d.c.a.a.i.g;

import in.fenbenix.service.LocationUpdatesService;

public class LastLocationCallback implements d.c.a.a.i.c_2<Location> {
    public final LocationUpdatesService service;

    @Override
    public void a(g<Location> task) {
        // lastLocation is replaced only when d() is true and b() is non-null. Otherwise it keeps
        // its previous value and a warning is logged.
        if (task.d() && task.b() != null) {
            service.lastLocation = task.b();
        } else {
            Log.w(LocationUpdatesService.TAG, "Failed to get location.");
        }
    }

    public LastLocationCallback(LocationUpdatesService locationUpdatesService) {

        this.service = locationUpdatesService;
    }
}
