/*
 * Robolectric tests for the flows before the dashboard: the splash launch, log in, forgotten
 * password with OTP, password update and log out, all against a DriverBackend started for each
 * test. Screens are driven by typing into fields and clicking by id, and results are read from the
 * intents the screens start, the app's shared preferences, the backend's call log and state, and
 * the snackbar texts. told() both waits for a snackbar and removes it, so each message must be
 * taken in the order the screen shows it. The callback classes are also called directly with
 * empty, failed and error replies to check the message each one shows.
 */
package in.fenbenix.activities;

import static in.fenbenix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.callbacks.*;
import app.journey.model.JourneyDetails;
import app.net.AppUtils;
import app.net.response.ResponseListener;
import backend.DriverBackend;
import in.fenbenix.R;
import in.fenbenix.service.LocationUpdatesService;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private DriverBackend server;

    @Before
    public void setUp() {
        server = startServer();
        grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        // The preference file is read by name, so assertions see exactly what the app committed or
        // cleared.
        return RuntimeEnvironment.getApplication().getSharedPreferences("auto_riders_preference", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the snackbar, then takes it down: Material keeps a snackbar queued behind another only weakly, and a GC would lose it. */
    private static void told(Activity a, String text) {
        View[] found = new View[1];
        // found is a one-slot array so the lambda can keep the matching view for after the wait.
        idleUntil(() -> (found[0] = shows(a.getWindow().getDecorView(), text)) != null);
        // The snackbar text sits in the content layout, whose parent is the snackbar itself;
        // removing that also stops its text from matching a later told().
        View bar = (View) found[0].getParent().getParent();
        ((ViewGroup) bar.getParent()).removeView(bar);
        idle();
    }

    private static View shows(View v, String text) {
        // Only snackbar text views count here, and the match is on the whole text, not a part of
        // it.
        if (v.getId() == com.google.android.material.R.id.snackbar_text && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shows(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent next(Activity a) {
        Intent[] n = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next start, and this loop waits until one is there.
        idleUntil(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        return n[0];
    }

    private static void assertDuty(Intent i, String status, String ref) {
        assertEquals(DashboardActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(status, i.getStringExtra("Status"));
        assertEquals(ref, ((JourneyDetails) i.getSerializableExtra("oStartJourneyDetails")).bkRefNo);
    }

    /**
     * Does not wait: callers check the reply through told() or next().
     */
    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtMobile, mobile);
        type(login, R.id.edtPass, password);
        click(login, R.id.btnLogin);
        return login;
    }

    private static Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The fix is given after setup, so the splash's move to the next screen waits on a
        // location.
        giveLocation(28.6139, 77.2090);
        return next(splash);
    }

    @Test
    public void launchLoggedOutClearsPrefsStopsServiceAndOpensLogin() {
        // Logged out, yet with leftover metadata that must be wiped.
        prefs().edit().putBoolean("is_logged_in", false).putString("userMetaData", "{\"Mobile\":\"9876500001\"}").commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), LocationUpdatesService.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The activity manager reports the location service as running, so the splash has
        // something to stop.
        shadowOf(am).setServices(Collections.singletonList(running));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        giveLocation(28.6139, 77.2090);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(splash).getNextStoppedService().getComponent().getClassName());
        // A logged-out launch makes no backend call.
        assertTrue(server.calls().isEmpty());
    }

    @Test
    public void deniedLocationShowsTheErrorAndRetryAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Both requested permissions are answered as denied.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, splash.progressBar.getVisibility());
        assertEquals(View.VISIBLE, splash.locationErrorLayout.getVisibility());
        // The permission request also shows up as a started intent with the platform's
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        grantPermissions();
        click(splash, R.id.btn_retry_location);
        idle();
        giveLocation(28.6139, 77.2090);
        // controller.get() is the same splash instance, and after the retry it goes on to log in
        // as usual.
        assertEquals(LoginActivity.class.getName(), next(controller.get()).getComponent().getClassName());
    }

    @Test
    public void launchLoggedInWithOpenDutyOpensItsTabs() {
        prefs().edit().putBoolean("is_logged_in", true).putString("userMetaData", "{\"IsSuccess\":true,\"Mobile\":\"9876500002\",\"DriverID\":102}").commit();
        assertDuty(launch(), "GSO", "BK1002");
        // A stored login skips DriverLogin, and the three lookups run in this order.
        assertEquals(Arrays.asList("GetBkRefNo", "GetStatus", "OpeningDetails"), server.calls());
    }

    @Test
    public void logInRemembersDriverAndOpensOpenDuty() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtMobile, "9876500001");
        type(login, R.id.edtPass, "pass1");
        // Remember-me is what makes the login persist in preferences.
        login.rememberMeCheckBox.setChecked(true);
        click(login, R.id.btnLogin);
        assertDuty(next(login), "OPENING", "BK1001");
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertTrue(prefs().getString("userMetaData", "").contains("9876500001"));
        assertTrue(server.loggedIn("9876500001"));
        assertEquals(Arrays.asList("DriverLogin", "GetBkRefNo", "GetStatus", "OpeningDetails"), server.calls());
        // The log on shared storage keeps no driver data.
        String log = new String(Files.readAllBytes(new File(AppUtils.logFolder(), "F11C22M.log").toPath()));
        assertTrue(log.contains("LOGIN RES"));
        assertFalse(log.contains("9876500001"));
    }

    @Test
    public void logInRulesEmptyFieldsAndWrongPassword() {
        // A password of a single space counts as empty.
        LoginActivity login = login("9876500001", " ");
        told(login, "All fields are necessary");
        // The empty-mobile attempt is not awaited; the call log checked below shows it made no
        // request.
        type(login, R.id.edtMobile, "");
        type(login, R.id.edtPass, "pass1");
        click(login, R.id.btnLogin);
        type(login, R.id.edtMobile, "9876500001");
        type(login, R.id.edtPass, "wrong");
        click(login, R.id.btnLogin);
        told(login, "Wrong password for mobile 9876500001");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the wrong-password attempt reached the server, and it neither logged the driver in
        // nor wrote the login flag.
        assertEquals(Collections.singletonList("DriverLogin"), server.calls());
        assertFalse(server.loggedIn("9876500001"));
        assertFalse(prefs().contains("is_logged_in"));
    }

    @Test
    public void forgottenPasswordThenLogInWithNewOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgotPassword);
        ForgetPasswordActivity forget = nextScreen(login, ForgetPasswordActivity.class);
        click(forget, R.id.btnSendOtp);
        told(forget, "Enter your mobile number");
        // Without a mobile, no OTP request is sent.
        assertTrue(server.calls().isEmpty());
        type(forget, R.id.edtMobile, "9876500003");
        click(forget, R.id.btnSendOtp);
        // The button stays disabled while the OTP request is pending and is enabled again once the
        // OTP screen opens.
        assertFalse(forget.sendOtpButton.isEnabled());
        OtpActivity otp = nextScreen(forget, OtpActivity.class);
        assertTrue(forget.sendOtpButton.isEnabled());
        // The code reaches the phone only; the server checks it with the new password.
        assertNull(otp.getIntent().getStringExtra("OTP"));
        click(otp, R.id.btnVerifyOtp);
        told(otp, "Invalid OTP");
        assertNull(shadowOf(otp).getNextStartedActivity());
        String code = server.otp("9876500003");
        // Picks a code that cannot equal the real one.
        type(otp, R.id.edtOtp, code.equals("0000") ? "1111" : "0000");
        click(otp, R.id.btnVerifyOtp);
        // A wrong code still opens the update screen, because the check happens only when the new
        // password is submitted.
        UpdatePasswordActivity wrong = nextScreen(otp, UpdatePasswordActivity.class);
        type(wrong, R.id.edtPass, "new3");
        type(wrong, R.id.edtPass1, "new3");
        click(wrong, R.id.btnSubmit);
        told(wrong, "Invalid OTP");
        assertEquals("pass3", server.password("9876500003"));
        // Kept so the later wait can tell a newly shown dialog apart from this one.
        Dialog failed = ShadowDialog.getLatestDialog();
        // The OTP screen is still alive behind the update screen and is used again.
        type(otp, R.id.edtOtp, code);
        click(otp, R.id.btnVerifyOtp);
        UpdatePasswordActivity update = nextScreen(otp, UpdatePasswordActivity.class);
        assertEquals("9876500003", update.mobile);
        type(update, R.id.edtPass, "new3");
        type(update, R.id.edtPass1, "new3");
        click(update, R.id.btnSubmit);
        idleUntil(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("new3", server.password("9876500003"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Pressing OK in the success dialog opens the login screen.
        LoginActivity again = nextScreen(update, LoginActivity.class);
        type(again, R.id.edtMobile, "9876500003");
        type(again, R.id.edtPass, "new3");
        click(again, R.id.btnLogin);
        // The new password logs in, and the driver's open duty opens.
        assertDuty(next(again), "GSC", "BK1003");
    }

    @Test
    public void updatePasswordRules() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePasswordActivity.class).putExtra("MOBILE", "9870000000");
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
        type(update, R.id.edtPass, "abc");
        click(update, R.id.btnSubmit);
        // A missing confirmation is refused first, then a mismatch, and neither reaches the
        // server.
        told(update, "All fields are necessary");
        type(update, R.id.edtPass1, "abd");
        click(update, R.id.btnSubmit);
        told(update, "Entered password does't match");
        assertTrue(server.calls().isEmpty());
        type(update, R.id.edtPass1, "abc");
        click(update, R.id.btnSubmit);
        // The button is disabled for the duration of the request.
        assertFalse(update.submitButton.isEnabled());
        told(update, "Unknown mobile 9870000000");
        assertTrue(update.submitButton.isEnabled());
        // The latest dialog is still showing after the failure.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callbacksTellEmptyAndFailedReplies() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each login-side callback is fed an empty reply, an error and an IsSuccess false reply,
        // in that order.
        ResponseListener[] loginSide = {new LoginCallback(login), new LoginBookingCallback(login), new LoginStatusCallback(login, "BK1"), new LoginJourneyCallback(login, "GSO")};
        for (ResponseListener l : loginSide) {
            l.onSuccess("");
            // An empty reply to the journey callback gives a generic error, while the others say
            // the user data is empty.
            told(login, l instanceof LoginJourneyCallback ? "Error Occurred." : "Empty User Response Data.");
            l.onError("down " + l.getClass().getSimpleName());
            told(login, "down " + l.getClass().getSimpleName());
            l.onSuccess("{\"IsSuccess\":false,\"Msg\":\"no " + l.getClass().getSimpleName() + "\"}");
            told(login, "no " + l.getClass().getSimpleName());
        }
        // Across all these replies, exactly one dashboard start happens, with no extras, and
        // nothing else is started.
        Intent afterBooking = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), afterBooking.getComponent().getClassName());
        assertNull(afterBooking.getExtras());
        assertNull(shadowOf(login).getNextStartedActivity());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash-side callbacks are built with null arguments and get only the empty and error
        // replies.
        ResponseListener[] splashSide = {new SplashBookingCallback(splash, null), new SplashStatusLocationCallback(splash, "BK1", null), new SplashJourneyCallback(splash, "GSO")};
        for (ResponseListener l : splashSide) {
            l.onSuccess("");
            told(splash, l instanceof SplashJourneyCallback ? "Error Occurred." : "Empty User Response Data.");
            l.onError("down " + l.getClass().getSimpleName());
            told(splash, "down " + l.getClass().getSimpleName());
        }

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Disabled by hand to check that an error enables it again.
        forget.sendOtpButton.setEnabled(false);
        new ForgetPasswordCallback(forget, "1").onError("offline");
        told(forget, "offline");
        assertTrue(forget.sendOtpButton.isEnabled());
        new ForgetPasswordCallback(forget, "1").onSuccess("{\"IsSuccess\":false,\"Msg\":\"Unknown mobile 1\"}");
        told(forget, "Unknown mobile 1");
        // A failed OTP request stays on the same screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void logOutAsksThenStopsServiceClearsPrefsAndOpensLogin() {
        LocationUpdatesService service = hostLocationService();
        DashboardActivity dash = logIn("9876500005", "pass5");
        // Waits until the dashboard is bound to the location service, so log out has a service to
        // stop.
        idleUntil(() -> dash.locationService != null);
        // Position 4 is Sign Out. Its action is stored as pendingAction and run here directly
        // instead of waiting for the drawer to close.
        dash.onItemClick(null, 4);
        dash.navigationDrawerFragment.pendingAction.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the confirmation and starts nothing; running the action again shows the
        // dialog anew.
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(dash).getNextStartedActivity());
        dash.navigationDrawerFragment.pendingAction.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent i = next(dash);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(server.loggedIn("9876500005"));
        // Log out calls the server exactly once.
        assertEquals(1, Collections.frequency(server.calls(), "Logout"));
        assertTrue(dash.isFinishing());
        int polled = server.polledLocations().size();
        // A fix after log out is neither kept by the service nor posted to the server.
        giveLocation(1.0, 2.0);
        idle();
        assertNull(service.lastLocation);
        assertEquals(polled, server.polledLocations().size());
    }
}
