/*
 * Walks one app launch and prints a "SCREEN" line for each screen reached. start prepares the host
 * side first (permissions and the bound location service), optionally logs in through TestSupport,
 * then builds the splash screen, feeds it a location and follows whichever activity it starts
 * next. print names the activity, its fragments and the tab labels, which tabs finds by walking
 * the view tree.
 */
package in.fenbenix;

import static in.fenbenix.TestSupport.giveLocation;
import static in.fenbenix.TestSupport.grantPermissions;
import static in.fenbenix.TestSupport.hostLocationService;
import static in.fenbenix.TestSupport.idleUntil;
import static in.fenbenix.TestSupport.logIn;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.SplashScreenActivity;

/**
 * Starts the app in Robolectric, its host here, against a running backend stand-in, and prints the screens it reaches:
 * mvn -q test -Dtest=StartApp -Dfenbenix.server=http://127.0.0.1:8085 [-Dmobile=9876500005 -Dpassword=pass5]
 * With a mobile and password the driver first logs in on the login screen with "remember me"; then the app starts
 * from its launcher, the device gives a location, and the launch runs its course.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // This class starts no backend of its own, so it stops here if no address was given.
        assertNotNull("set -Dfenbenix.server to the backend stand-in's address", System.getProperty("fenbenix.server"));
        // Permissions and the service binder are set before any activity is built, so those
        // screens find them from their first lifecycle call.
        grantPermissions();
        hostLocationService();
        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            System.out.println("SCREEN LoginActivity: " + mobile + " logs in");
            // A missing password defaults to "".
            DashboardActivity dashboard = logIn(mobile, System.getProperty("password", ""));
            // Waits until a fragment fills root_view, so the printed line lists it.
            idleUntil(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.root_view) != null);
            print(dashboard);
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        print(splash);
        giveLocation(28.6139, 77.2090);
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the array, since it cannot assign a local; the
        // wait ends at the first activity the splash starts.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The next screen is built with the splash's intent, so its extras reach it.
        Activity screen = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
        if (screen instanceof DashboardActivity) {
            idleUntil(() -> ((DashboardActivity) screen).getSupportFragmentManager().findFragmentById(R.id.root_view) != null);
        }
        print(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name a component; a missing class is rethrown as an AssertionError
            // so the test fails with the cause.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        // Builds a line such as "SCREEN DashboardActivity | HomeFragment | tabs: Upcoming
        // History".
        StringBuilder line = new StringBuilder("SCREEN ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                line.append(" | ").append(fragment.getClass().getSimpleName());
            }
        }
        tabs(activity.getWindow().getDecorView(), line);
        System.out.println(line);
    }

    private static void tabs(View view, StringBuilder line) {
        // A TabLayout is reported by its labels and its children are not searched; each TabLayout
        // found adds its own " | tabs:" section, in depth-first order.
        if (view instanceof TabLayout) {
            TabLayout tabLayout = (TabLayout) view;
            line.append(" | tabs:");
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                line.append(' ').append(tabLayout.getTabAt(i).getText());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabs(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
