package in.fenbenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.LoginActivity;
import in.fenbenix.service.LocationUpdatesService;
import backend.DriverBackend;

/** What the tests share: the backend stand-in on a free port, the host's part (permissions, a location, the next screen), waiting for replies. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts a fresh backend stand-in and points the app's requests at it. */
    public static DriverBackend startServer() {
        DriverBackend server = DriverBackend.start(0);
        System.setProperty("fenbenix.server", server.url());
        ApiClient.requestQueue = null;
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley and Glide answer on their own threads, then post to the main looper: run it, and its clock, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The permissions the app asks for, granted as the user would. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Robolectric binds a service only when told: the host hands the app the real LocationUpdatesService's binder. */
    public static LocationUpdatesService hostLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocationUpdatesService.class);
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LocationUpdatesService.class), service.onBind(intent));
        return service;
    }

    /** The device reports a position. */
    public static void giveLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Logs the driver in on the login screen with "remember me" ticked, and returns the screen the app opens then. */
    public static DashboardActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edtPass)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        return nextScreen(login, DashboardActivity.class);
    }

    /** Waits for the activity to start another screen, then creates that screen as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextScreen(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
