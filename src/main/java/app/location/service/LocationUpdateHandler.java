/*
 * Turns a server time reply into the timestamp of one location point and, unless a send is already
 * in flight, queues that point and posts the whole queue. The shared state is the service's
 * lastUpdateTime and lastLocationTime and the pending batch stored in RiderPreferences. Each point
 * is appended to the stored JSON list, which is written back before sending so it outlives a
 * failed call. UpdateResponseListener empties that list once the server reports success.
 */
package app.location.service;

import android.location.Location;
import android.util.Log;

import common.util.LogHelper;

import app.location.listener.ServerDateListener;
import app.journey.model.CodeLabel;
import app.journey.model.JourneyInfo;
import app.net.AppUtils;
import app.driver.utils.LocationUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;

import in.fenbenix.service.LocationUpdatesService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationUpdateHandler implements ServerDateListener {
    /**
     * The fix captured when the handler was created; its coordinates are what gets sent, whenever
     * the server date arrives.
     */
    public final Location location;
    public final RiderPreferences pollingState;
    public final LocationUpdatesService service;
    public final CodeLabel userData;

    public LocationUpdateHandler(LocationUpdatesService service, RiderPreferences pollingState, CodeLabel userData, Location location) {
        this.service=service;
        this.pollingState=pollingState;
        this.userData=userData;
        this.location=location;
    }

    @Override
    public void onNewServerDate(String serverDate) {

        LogHelper.logWithTag("onNewLocation: severDate : ", serverDate, LocationUpdatesService.TAG);

        try {
            // The literal "-1" selects the local fallback; any other value is treated as a server
            // time in the yyyy-MM-dd'T'HH:mm:ss pattern.
            if (serverDate.equalsIgnoreCase("-1")) {
                // no server date: use the last location time plus five minutes
                Date newDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a", Locale.ENGLISH);
                try {
                    newDate = sdf.parse(service.lastLocationTime);
                    if (newDate != null) {
                        long millis = AppUtils.parseMillis(sdf.format(newDate), "dd/MMM/yyyy HH:mm:ss a");
                        // Adds 60 * 1000 * 5 = 300000 ms, so a stored time of 10:00:00 becomes
                        // 10:05:00.
                        newDate = new Date(millis + (60 * 1000 * 5));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                service.lastUpdateTime = sdf.format(newDate);
            } else {
                service.lastUpdateTime = AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy HH:mm:ss a", serverDate);
            }
            // Copying the result into lastLocationTime makes the next "-1" fallback count five
            // minutes from this point rather than from an older one.
            service.lastLocationTime = service.lastUpdateTime;
            Log.e(LocationUpdatesService.TAG, "onNewLocation: severDateT : " + service.lastUpdateTime);
            AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime() + "\tget_server_date : " + service.lastUpdateTime + "\tIs_Updating : " + pollingState.isUpdating());

            // While a send is in progress this point is skipped entirely; UpdateResponseListener
            // clears the flag in both onSuccess and onError.
            if (!pollingState.isUpdating()) {
                String input = "";

                boolean isGPSEnabled = LocationUtils.isLocationEnabled(service);
                List<JourneyInfo> list = new ArrayList<>();
                JourneyInfo locInfo = new JourneyInfo();
                // Only the coordinates depend on whether location is enabled: when it is off, both
                // are sent as "0.0" with locationEnabled false, while time, ids and battery are
                // filled the same way.
                if (isGPSEnabled) {
                    locInfo.mobileNo = userData.mobileNo;
                    locInfo.latitude = String.valueOf(location.getLatitude());
                    locInfo.longitude = String.valueOf(location.getLongitude());
                    locInfo.dateTime = service.lastUpdateTime;
                    locInfo.driverId = String.valueOf(userData.driverId);
                    locInfo.battery = String.valueOf(LocationUtils.getBatteryPercentage(service));
                    locInfo.locationEnabled = isGPSEnabled;

                } else {
                    locInfo.mobileNo = userData.mobileNo;
                    locInfo.latitude = String.valueOf(0.0);
                    locInfo.longitude = String.valueOf(0.0);
                    locInfo.dateTime = service.lastUpdateTime;
                    locInfo.driverId = String.valueOf(userData.driverId);
                    locInfo.battery = String.valueOf(LocationUtils.getBatteryPercentage(service));
                    locInfo.locationEnabled = isGPSEnabled;
                }

                list.clear();
                // An empty stored string means nothing is pending, so the request holds just this
                // point; otherwise the pending points are parsed back and this one is appended,
                // e.g. two unsent points plus this one give a three-element JSON array.
                if (pollingState.getLastLocation().equalsIgnoreCase("")) {
                    list.add(locInfo);
                    input = AppUtils.toJson(list);
                    AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime() + "\tPolling_Req : " + input + "\tEMPTY_LAST_LOC : ");

                    // Stored before the request so that, if the server does not confirm, the next
                    // call resends these points together with the new one.
                    RiderPreferences.setLastLocation(input);

                    LocationUpdatesService.sendLocationToServer(service, service, pollingState, input);
                } else {
                    List<JourneyInfo> prevTransactionInfoList = RideJsonParser.parsePollingTransactions(pollingState.getLastLocation());
                    list.addAll(prevTransactionInfoList);
                    list.add(locInfo);
                    input = AppUtils.toJson(list);
                    AppUtils.appendToLog("TrackerApp.log", "\nTIME : " + AppUtils.currentDateTime() + "\tPolling_Req : " + input + "\tEMPTY_LAST_LOC : ");
                    RiderPreferences.setLastLocation(input);
                    LocationUpdatesService.sendLocationToServer(service, service, pollingState, input);

                }

            }

        } catch (Exception e) {
            // Any exception thrown above stops the method here, with only a stack trace printed.
            e.printStackTrace();
        }

    }
}
