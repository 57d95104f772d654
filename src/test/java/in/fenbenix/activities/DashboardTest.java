/*
 * Robolectric tests for the driver dashboard, each run against a fresh DriverBackend and logged in
 * as a driver whose fixture data picks the path under test. The helpers find fragments by class,
 * search view trees for text, and draw frames on demand, so drawer slides, tab switches and list
 * loads finish before the assertions run. The tests cover the drawer's deferred row actions, the
 * home tabs, the booking shortcut, duty history date rules, notification accept and decline, the
 * FCM token upload, the location permission order and the double back press to exit. The drawer
 * row positions used throughout (0 book, 1 profile, 2 history, 4 sign out) match the five rows
 * checked in the first test.
 */
package in.fenbenix.activities;

import static in.fenbenix.TestSupport.grantPermissions;
import static in.fenbenix.TestSupport.hostLocationService;
import static in.fenbenix.TestSupport.idle;
import static in.fenbenix.TestSupport.idleUntil;
import static in.fenbenix.TestSupport.logIn;
import static in.fenbenix.TestSupport.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.driver.fragments.DutyDetailsFragment;
import app.driver.fragments.DutyHistoryFragment;
import app.driver.fragments.DutyHistoryResponseListener;
import app.driver.fragments.DutyTabsFragment;
import app.driver.fragments.NotificationFragment;
import app.driver.fragments.OngoingDutyFragment;
import app.driver.fragments.ProfileFragment;
import app.driver.fragments.ProfileResponseListener;
import app.driver.fragments.UpcomingFragment;
import app.journey.model.JourneyDetails;
import app.net.RiderPreferences;
import backend.DriverBackend;
import com.google.firebase.iid.FirebaseInstanceId;
import in.fenbenix.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Each driver has its own server fixture: D1 has a started duty, D4 has an ongoing duty,
     * upcoming and pending bookings and an open booking with no status, and D5 has no booking.
     */
    static final String D1 = "9876500001", D4 = "9876500004", D5 = "9876500005";
    /**
     * A new backend starts for each test and is stopped in tearDown, so state and the call log
     * never carry over from one test to the next.
     */
    DriverBackend server;

    @Before
    public void setUp() {
        server = startServer();
        grantPermissions();
        hostLocationService();
        // lastBackPressTime is static and lives as long as the JVM, so a press left over from an
        // earlier test could make the first press here count as the second one.
        DashboardActivity.lastBackPressTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    DashboardActivity login(String mobile) {
        // The fixture password is "pass" plus the tenth character of the mobile, which is its last
        // digit for these ten-digit numbers.
        DashboardActivity d = logIn(mobile, "pass" + mobile.charAt(9));
        // Waits until a content fragment sits beside the first fragment the dashboard attaches, so
        // callers start from a screen that has been set up.
        idleUntil(() -> d.getSupportFragmentManager().getFragments().size() > 1);
        return d;
    }

    /**
     * isInstance also accepts subclasses. Order follows the fragment manager's list, so index 0 is
     * the earliest one added, and the list is empty when none match.
     */
    static <T extends Fragment> List<T> all(List<Fragment> fragments, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : fragments) if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }

    static <T extends Fragment> List<T> all(DashboardActivity d, Class<T> type) {
        return all(d.getSupportFragmentManager().getFragments(), type);
    }

    static <T extends Fragment> T shown(DashboardActivity d, Class<T> type) {
        // Frames are drawn while waiting because fragments added after a drawer close only get a
        // view once the slide has run.
        drawUntil(d, () -> !all(d, type).isEmpty() && all(d, type).get(0).getView() != null);
        return all(d, type).get(0);
    }

    /** A shown TextView under root whose text holds part. */
    static boolean shows(View root, String part) {
        return holds(root, part, true);
    }

    /**
     * A depth-first search that stops at the first match. With shown false it also accepts hidden
     * or detached TextViews, which helps with list rows that are not yet on screen.
     */
    static boolean holds(View root, String part, boolean shown) {
        if (root instanceof TextView && (!shown || root.isShown()) && ((TextView) root).getText().toString().contains(part)) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (holds(((ViewGroup) root).getChildAt(i), part, shown)) return true;
        return false;
    }

    static void waitFor(DashboardActivity d, String text) {
        idleUntil(() -> shows(d.getWindow().getDecorView(), text));
    }

    /** Robolectric draws no frames: the test draws them, as the host's renderer would, so the drawer's slide runs. */
    static void drawUntil(DashboardActivity d, BooleanSupplier done) {
        // The pixels are never read, so a 1x1 bitmap is enough as a target for draw().
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            d.getWindow().getDecorView().draw(canvas);
            return done.getAsBoolean();
        });
    }

    static void openDrawer(DashboardActivity d) {
        d.menuButton.performClick();
        // Waiting for the open state matters, because a tap on a row while the drawer is still
        // sliding would run the row before the drawer has settled.
        drawUntil(d, () -> d.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    static void tap(DashboardActivity d, int position) {
        openDrawer(d);
        // The view holder exists only once the list is laid out inside the open drawer; if it is
        // asked for earlier, it comes back null and the click throws.
        d.navigationDrawerFragment.drawerList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void pick(View field, int year, int month, int day) {
        field.performClick();
        // The latest dialog must be the one the field's click just opened, or the cast fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 shows as Nov in the field.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void waitAWhile() {
        // A wall-clock pause of 800 ms with the loopers kept idle gives late, unwanted actions
        // time to show up before a negative assertion.
        long end = System.currentTimeMillis() + 800;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void drawerTapRunsItsActionOnceAfterCloseAndProfileShows() {
        DashboardActivity d = login(D5);
        openDrawer(d);
        RecyclerView rows = d.navigationDrawerFragment.drawerList;
        // The drawer lists five rows, and their positions are the ones tap() relies on.
        assertEquals(5, rows.getAdapter().getItemCount());
        for (String name : new String[]{"Book a Ride", "Profile", "Ride History", "Notifications", "Sign Out"})
            assertTrue(name, shows(rows, name));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Checked right after the click: the profile is not added yet, because the row's action
        // waits until the drawer has closed.
        assertTrue(all(d, ProfileFragment.class).isEmpty());
        ProfileFragment profile = shown(d, ProfileFragment.class);
        idleUntil(() -> profile.nameLabel.getText().toString().equals("Eshan Gupta"));
        assertEquals(D5, profile.contactLabel.getText().toString());
        // Passes once the image is no longer the placeholder resource, meaning the picture from
        // the profile reply has been set.
        idleUntil(() -> shadowOf(profile.profileImage.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);

        // The drawer opened and closed without a tap runs no action.
        openDrawer(d);
        d.menuButton.performClick();
        drawUntil(d, () -> !d.drawerLayout.isDrawerOpen(GravityCompat.START) && !d.drawerLayout.isDrawerVisible(GravityCompat.START));
        // Opening and closing without a tap must add nothing, even after a pause.
        waitAWhile();
        assertEquals(1, all(d, ProfileFragment.class).size());

        // A failed profile reply shows its Msg.
        RiderPreferences.editor.putString("userMetaData", "{\"Mobile\":\"9999999999\",\"DriverID\":999}").commit();
        tap(d, 1);
        drawUntil(d, () -> shows(d.getWindow().getDecorView(), "Unknown mobile 9999999999"));

        // A failed reply that comes once the driver has left the screen shows nothing.
        ProfileFragment left = all(d, ProfileFragment.class).get(1);
        d.getSupportFragmentManager().popBackStackImmediate();
        // No assertion follows: the test passes as long as the error on a detached fragment does
        // not throw.
        new ProfileResponseListener(left).onError("offline");
    }

    @Test
    public void homeTabsShowOngoingWithMarksAndUpcoming() {
        DashboardActivity d = login(D4);
        DutyDetailsFragment home = shown(d, DutyDetailsFragment.class);
        assertEquals("Ongoing", home.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Upcoming", home.tabLayout.getTabAt(1).getText().toString());
        List<Fragment> tabs = home.getChildFragmentManager().getFragments();
        // The tab fragments belong to the home fragment's child manager, not to the activity's
        // manager.
        OngoingDutyFragment ongoing = all(tabs, OngoingDutyFragment.class).get(0);
        idleUntil(() -> ongoing.dutyLayout.isShown());
        assertTrue(shows(ongoing.getView(), "Vikram Nair") && shows(ongoing.getView(), "BK1004"));
        assertEquals(View.VISIBLE, ongoing.vipMark.getVisibility());
        assertEquals(View.GONE, ongoing.fragileMark.getVisibility());

        // Paging is off: a swipe leaves the tab as it is.
        long t = SystemClock.uptimeMillis();
        float y = home.viewPager.getHeight() / 2f;
        home.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 5; i++)
            home.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, y, 0));
        home.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
        idle();
        assertEquals(0, home.viewPager.getCurrentItem());

        // The tab is selected in code, since swiping cannot change it.
        home.tabLayout.getTabAt(1).select();
        UpcomingFragment upcoming = all(home.getChildFragmentManager().getFragments(), UpcomingFragment.class).get(0);
        // Waits for the fixture's single upcoming row to be laid out before reading its marks.
        idleUntil(() -> upcoming.recyclerView.isShown() && upcoming.recyclerView.getChildCount() == 1);
        View row = upcoming.recyclerView.getChildAt(0);
        assertTrue(shows(row, "BK1006") && shows(row, "Kiran Joshi"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_is_fragile).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img_is_vip).getVisibility());
    }

    @Test
    public void bookARideOpensDutyTabsOrHome() {
        DashboardActivity d1 = login(D1);
        // D1 starts with a duty in progress, so its first screen is the duty tabs.
        shown(d1, DutyTabsFragment.class);
        tap(d1, 0);
        drawUntil(d1, () -> all(d1, DutyTabsFragment.class).size() == 2);
        DutyTabsFragment tabs = all(d1, DutyTabsFragment.class).get(1);
        // The booking shortcut adds a second tabs fragment carrying the duty's status and journey
        // details as arguments.
        assertEquals("OPENING", tabs.getArguments().getString("Status"));
        assertEquals("BK1001", ((JourneyDetails) tabs.getArguments().getSerializable("oStartJourneyDetails")).bkRefNo);

        // No booking: home again, whose ongoing tab says there is none.
        DashboardActivity d5 = login(D5);
        OngoingDutyFragment ongoing = all(shown(d5, DutyDetailsFragment.class).getChildFragmentManager().getFragments(), OngoingDutyFragment.class).get(0);
        idleUntil(() -> ongoing.emptyText.isShown());
        waitFor(d5, "No ongoing booking for mobile " + D5);
        tap(d5, 0);
        // With no booking, the shortcut adds another home fragment and no duty tabs.
        drawUntil(d5, () -> all(d5, DutyDetailsFragment.class).size() == 2);
        assertTrue(all(d5, DutyTabsFragment.class).isEmpty());

        // An open booking not started (no Status): the dashboard starts afresh.
        DashboardActivity d4 = login(D4);
        tap(d4, 0);
        // D4's open booking has no status, so the dashboard finishes itself and launches a new
        // DashboardActivity.
        drawUntil(d4, d4::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(d4).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dutyHistoryListsTheRangeAndKeepsItsDateRules() {
        DashboardActivity d = login(D1);
        tap(d, 2);
        DutyHistoryFragment h = shown(d, DutyHistoryFragment.class);
        // The searches and date fields are tried in a fixed order: search with no from date, then
        // to date before from date, then a refused range, then a missing to date.
        h.searchButton.performClick();
        waitFor(d, "Please select From Date");
        h.toDateInput.performClick();
        waitFor(d, "Please enter from date first.");

        pick(h.fromDateInput, 2026, 10, 1);
        assertEquals("01/Nov/2026", h.fromDateInput.getText().toString());
        // A to date 34 days after the from date is refused and the field is cleared, while one 29
        // days after it is accepted below.
        pick(h.toDateInput, 2026, 11, 5);
        waitFor(d, "Please enter valid Date.");
        assertEquals("", h.toDateInput.getText().toString());
        h.searchButton.performClick();
        waitFor(d, "Please select To Date");
        pick(h.toDateInput, 2026, 10, 30);
        assertEquals("30/Nov/2026", h.toDateInput.getText().toString());
        h.searchButton.performClick();
        // The fixture has three duties in this range.
        idleUntil(() -> h.recyclerView.isShown() && h.recyclerView.getAdapter().getItemCount() == 3);
        assertTrue(shows(h.recyclerView, "BK0901"));
        assertFalse(h.errorText.isShown());

        // A new from date clears the to date; a range without duties shows the error text.
        pick(h.fromDateInput, 2026, 11, 1);
        assertEquals("", h.toDateInput.getText().toString());
        // A one-day range accepted by the field, for which the backend has no duties.
        pick(h.toDateInput, 2026, 11, 2);
        h.searchButton.performClick();
        idleUntil(() -> h.errorText.isShown());
        assertFalse(h.recyclerView.isShown());

        // A failed reply that comes once the driver has left the screen shows nothing.
        d.getSupportFragmentManager().popBackStackImmediate();
        new DutyHistoryResponseListener(h).onError("offline");
    }

    @Test
    public void notificationsFromTheExtraAcceptAndDecline() {
        // The first activity logs D4 in and serves as the context for a second dashboard that
        // opens the notifications screen through its "fragment" extra.
        Intent intent = new Intent(login(D4), DashboardActivity.class).putExtra("fragment", "notificationFragment");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        NotificationFragment n = shown(d, NotificationFragment.class);
        // Waits for both of D4's pending bookings and for at least one laid-out row before reading
        // row 0.
        idleUntil(() -> n.recyclerView.getAdapter() != null && n.recyclerView.getAdapter().getItemCount() == 2 && n.recyclerView.getChildCount() > 0);
        assertTrue(shows(n.recyclerView.getChildAt(0), "BK2002") && shows(n.recyclerView.getChildAt(0), "Tom Fernandes"));

        n.recyclerView.getChildAt(0).findViewById(R.id.btnAccept).performClick();
        // Accepting moves the booking into the driver's upcoming list on the server before the row
        // leaves the local list.
        idleUntil(() -> server.upcoming(D4).contains("BK2002"));
        idleUntil(() -> n.recyclerView.getAdapter().getItemCount() == 1);
        // holds with shown false, because the remaining row may not be on screen yet after the
        // list changes.
        assertTrue(holds(n.recyclerView, "BK2003", false) && !n.emptyText.isShown());

        n.recyclerView.getChildAt(0).findViewById(R.id.btnDecline).performClick();
        // Declining removes the booking from the server's stages, and only then does the list
        // empty.
        idleUntil(() -> server.stage("BK2003") == null);
        idleUntil(() -> n.emptyText.isShown());
        assertEquals(0, n.recyclerView.getAdapter().getItemCount());
        assertFalse(server.upcoming(D4).contains("BK2003"));
    }

    @Test
    public void fcmTokenIsSentOnlyWhenItChanged() {
        DashboardActivity d = login(D5);
        idleUntil(() -> server.fcmToken(D5) != null);
        // The token sent is the one Firebase reports for this install.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), server.fcmToken(D5));
        // A second dashboard start with the same stored token must not send it again, so the count
        // stays at one.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        waitAWhile();
        assertEquals(1, server.calls().stream().filter("UpdateDriverFCM"::equals).count());
        // A refused update keeps the old token, so the next start sends the new one again.
        RiderPreferences.editor.putString("fcm_token", "stale").putString("userMetaData", "{\"Mobile\":\"" + D5 + "\",\"DriverID\":999}").commit();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        idleUntil(() -> server.calls().stream().filter("UpdateDriverFCM"::equals).count() == 2);
        waitAWhile();
        // The refusal leaves the stored token as it was, which is why the next start tries once
        // more.
        assertEquals("stale", RiderPreferences.preferences.getString("fcm_token", ""));
        Robolectric.buildActivity(DashboardActivity.class).setup();
        idleUntil(() -> server.calls().stream().filter("UpdateDriverFCM"::equals).count() == 3);
    }

    @Test
    public void locationIsAskedForInTheForegroundFirstThenInTheBackgroundAlone() {
        DashboardActivity d = login(D5);
        // Revokes what setUp granted, so the activity sees no location access at all.
        shadowOf(d.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        d.requestLocationPermissions();
        // While foreground access is missing, only fine and coarse are asked for, and background
        // is left out.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, shadowOf(d).getLastRequestedPermission().requestedPermissions);
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        d.requestLocationPermissions();
        // Once both are granted, background location is asked for on its own.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(d).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backClosesTheDrawerThenExitsOnlyOnASecondPressWithinTwoSeconds() {
        DashboardActivity d = login(D5);
        ShadowToast.reset();
        openDrawer(d);
        // With the drawer open, back only closes it and shows no toast.
        d.onBackPressed();
        drawUntil(d, () -> !d.drawerLayout.isDrawerOpen(GravityCompat.START) && !d.drawerLayout.isDrawerVisible(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());

        d.onBackPressed();
        idle();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        // Moving the last press back 2500 ms puts it outside the two-second window, so the next
        // press counts as a first press again and shows a second toast.
        DashboardActivity.lastBackPressTime -= 2500;
        d.onBackPressed();
        assertFalse(d.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This press comes right after the previous one, inside the window, so the activity
        // finishes.
        d.onBackPressed();
        assertTrue(d.isFinishing());
        // The presses did not pop or add a home fragment.
        assertEquals(1, all(d, DutyDetailsFragment.class).size());
    }
}
