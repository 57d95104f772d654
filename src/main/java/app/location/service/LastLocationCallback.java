package app.location.service;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import in.fenbenix.service.LocationUpdatesService;

public class LastLocationCallback implements OnCompleteListener<Location> {
    public final LocationUpdatesService service;

    @Override
    public void onComplete(Task<Location> task) {
        // lastLocation is replaced only when isSuccessful() is true and getResult() is non-null. Otherwise it keeps
        // its previous value and a warning is logged.
        if (task.isSuccessful() && task.getResult() != null) {
            service.lastLocation = task.getResult();
        } else {
            Log.w(LocationUpdatesService.TAG, "Failed to get location.");
        }
    }

    public LastLocationCallback(LocationUpdatesService locationUpdatesService) {

        this.service = locationUpdatesService;
    }
}
