package in.fenbenix.service;

import static in.fenbenix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.net.ApiClient;
import app.net.AppUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import backend.DriverBackend;
import in.fenbenix.R;
import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.LoginActivity;
import in.fenbenix.activities.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private static final String MOBILE = "9876500001";
    /**
     * The pattern LocationUpdatesService stamps times with; the stamp sent as Insertdatetime must
     * parse with it.
     */
    private static final String PATTERN = "dd/MMM/yyyy HH:mm:ss a";
    private DriverBackend server;
    private LocationUpdatesService service;
    private DashboardActivity dash;

    @Before
    public void setUp() {
        server = startServer();
        // Hosted before login so the dashboard binds to this very instance, which the tests then
        // read and set directly.
        service = hostLocationService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openDashboard() {
        grantPermissions();
        dash = logIn(MOBILE, "pass1");
        // Binding finishes on a later looper turn, so the test waits until the dashboard holds
        // this service.
        idleUntil(() -> dash.serviceBound && dash.locationService == service);
    }

    /**
     * The stored JSON of entries not yet accepted by the server; "" once a send succeeds.
     */
    private String backlog() {
        return service.prefs.getLastLocation();
    }

    /**
     * Counts posts, not entries: one post can carry several backlog entries.
     */
    private int polls(DriverBackend s) {
        return (int) s.calls().stream().filter("DriverPolling"::equals).count();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void locationReachesServerAndTrackerLog() throws Exception {
        openDashboard();
        giveLocation(28.6139, 77.209);
        // Waiting for the pending mark to clear as well makes sure the response listener has run
        // before the backlog is checked.
        idleUntil(() -> server.polledLocations().size() == 1 && !service.prefs.isUpdating());
        Map<String, String> e = server.polledLocations().get(0);
        assertEquals("101", e.get("MD_ID"));
        assertEquals(MOBILE, e.get("MobileNO"));
        assertEquals("28.6139", e.get("Lattitide"));
        assertEquals("77.209", e.get("Longitude"));
        assertEquals("true", e.get("Status"));
        assertNotNull(e.get("Battery"));
        new SimpleDateFormat(PATTERN, Locale.ENGLISH).parse(e.get("Insertdatetime"));
        assertEquals(28.6139, service.lastLocation.getLatitude(), 1e-9);
        assertEquals("", backlog());
        for (String name : new String[]{"Autorider.log", "F11C22M.log", "TrackerApp.log"}) {
            assertTrue(name, new File(AppUtils.logFolder(), name).exists());
        }
        String log = new String(Files.readAllBytes(new File(AppUtils.logFolder(), "TrackerApp.log").toPath()));
        assertTrue(log.contains("Polling_Req") && log.contains("SUCCESS_IN_API"));
    }

    @Test
    public void failedSendKeepsBacklogAndNextResendsBoth() {
        openDashboard();
        // Nothing listens on port 1 here, so the post fails; the queue is dropped as startServer
        // does.
        System.setProperty("fenbenix.server", "http://127.0.0.1:1");
        ApiClient.requestQueue = null;
        // A preset time that the kept entry is expected to be stamped from, five minutes later.
        service.lastLocationTime = "16/Dec/2026 10:00:00 AM";
        giveLocation(12.5, 77.5);
        idleUntil(() -> !backlog().isEmpty() && !service.prefs.isUpdating());
        List<app.journey.model.JourneyInfo> kept = RideJsonParser.parsePollingTransactions(backlog());
        assertEquals(1, kept.size());
        assertEquals("16/Dec/2026 10:05:00 AM", kept.get(0).dateTime);

        // Only the address is restored; the second location's post carries the kept entry and the
        // new one together, so one poll holds two entries.
        System.setProperty("fenbenix.server", server.url());
        giveLocation(13.5, 78.5);
        idleUntil(() -> polls(server) == 1 && !service.prefs.isUpdating());
        List<Map<String, String>> sent = server.polledLocations();
        assertEquals(2, sent.size());
        assertEquals("12.5", sent.get(0).get("Lattitide"));
        assertEquals("13.5", sent.get(1).get("Lattitide"));
        assertEquals("", backlog());
    }

    @Test
    public void pendingSendHoldsEntryBackAndGpsOffSendsZeros() {
        openDashboard();
        // Marks a send as pending. The next location is then neither queued nor posted, yet
        // lastUpdateTime is still set, which is what the wait watches.
        RiderPreferences.setUpdating(true);
        service.lastUpdateTime = "";
        giveLocation(10.0, 20.0);
        idleUntil(() -> !service.lastUpdateTime.isEmpty());
        assertEquals("", backlog());
        assertEquals(0, polls(server));

        RiderPreferences.setUpdating(false);
        // With GPS off an entry is still sent, but with zero coordinates and Status false.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        giveLocation(10.0, 20.0);
        idleUntil(() -> server.polledLocations().size() == 1);
        Map<String, String> e = server.polledLocations().get(0);
        assertEquals("0.0", e.get("Lattitide"));
        assertEquals("0.0", e.get("Longitude"));
        assertEquals("false", e.get("Status"));
    }

    @Test
    public void splashSettingsOffStartsResolutionThenGoesOn() {
        grantPermissions();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        // With GPS off the splash asks for a result with code 101 and also opens the location
        // settings; after RESULT_OK and a position it goes on to login.
        assertEquals(101, asked.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        idle();
        giveLocation(28.6, 77.2);
        nextScreen(splash, LoginActivity.class);
    }

    @Test
    public void dashboardPermissionPrompts() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        dash = logIn(MOBILE, "pass1");
        // Permissions are not granted, so the dashboard asks with code 34; a denial offers a
        // snackbar whose action opens this app's details screen.
        assertEquals(34, shadowOf(dash).getLastRequestedPermission().requestCode);
        String[] perms = shadowOf(dash).getLastRequestedPermission().requestedPermissions;
        dash.onRequestPermissionsResult(34, perms, new int[]{PackageManager.PERMISSION_DENIED});
        clickSnackbarAction();
        Intent settings = shadowOf(dash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:in.fenbenix", settings.getDataString());

        // When a rationale should be shown, requestLocationPermissions asks nothing at first and
        // only the snackbar action repeats the request.
        for (String p : perms) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        Object asked = shadowOf(dash).getLastRequestedPermission();
        dash.requestLocationPermissions();
        assertSame(asked, shadowOf(dash).getLastRequestedPermission());
        clickSnackbarAction();
        assertNotSame(asked, shadowOf(dash).getLastRequestedPermission());
        assertEquals(34, shadowOf(dash).getLastRequestedPermission().requestCode);

        grantPermissions();
        // Once granted, GPS is still off, so the dashboard asks for the settings change with code
        // 101 before binding.
        dash.onRequestPermissionsResult(34, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(101, shadowOf(dash).getNextStartedActivityForResult().requestCode);
        giveLocation(28.6, 77.2);
        idleUntil(() -> dash.serviceBound && dash.locationService == service);
    }

    /**
     * The clicked bar is removed so the next wait finds a new snackbar's action, not this stale
     * one.
     */
    private void clickSnackbarAction() {
        idleUntil(() -> dash.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        View action = dash.findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        View bar = (View) action.getParent().getParent();
        ((ViewGroup) bar.getParent()).removeView(bar);
    }
}
