/*
 * Runs a navigation drawer item's queued action only after the drawer has finished closing. The
 * drawer fragment owns the shared state: it sets pendingAction and itemClicked when an item is
 * tapped. onDrawerClosed reads them and hands the action to the fragment's handler. The slide and
 * open callbacks only pass through to the base toggle.
 */
package app.driver.fragments;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import in.fenbenix.fragments.NavigationDrawerFragment;

public class DrawerToggle extends ActionBarDrawerToggle {
    public final NavigationDrawerFragment drawerFragment;

    public DrawerToggle(NavigationDrawerFragment navigationDrawerFragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescRes, int closeDescRes) {
        super(activity, drawerLayout, toolbar, openDescRes, closeDescRes);
        this.drawerFragment = navigationDrawerFragment;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        super.onDrawerSlide(view, slideOffset);
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Run the action queued by a drawer item click once the drawer has closed.
        Runnable runnable = drawerFragment.pendingAction;
        if (runnable != null) {
            // The flag is reset before posting, so a later close with no new tap does not run the
            // same action again.
            if (drawerFragment.itemClicked) {
                drawerFragment.itemClicked = false;
                drawerFragment.handler.post(runnable);
            }
        } else {
            Log.d(NavigationDrawerFragment.TAG, "onDrawerClosed: mRunnable NULL");
        }
    }
}
