/*
 * Builds the drawer's menu by pairing each string in nav_drawer_items with the icon at the same
 * index. It wires row taps through a child-attach listener, so the adapter needs no click
 * handling. The host must assign drawerLayout, containerView and itemClickListener before the
 * first tap, because onRowClick uses them without checks. It must also assign the static
 * drawerToggle before syncDrawerToggle is called.
 */
package in.fenbenix.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NavDrawerAdapter;
import app.journey.model.NameCount;

import in.fenbenix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer content: the menu rows in DashboardActivity.onItemClick's order. A tap marks itemClicked,
 * hands the position to itemClickListener and closes the drawer; DrawerToggle then runs the
 * pending action.
 */
public class NavigationDrawerFragment extends Fragment {
    public static final String TAG = NavigationDrawerFragment.class.getSimpleName();

    /**
     * Static so the no-argument syncDrawerToggle can reach the toggle DashboardActivity sets.
     */
    public static ActionBarDrawerToggle drawerToggle;

    /**
     * The drawer's content view, passed to closeDrawer; set by the host.
     */
    public View containerView;
    public DrawerLayout drawerLayout;
    /**
     * Receives the tapped position; must be non-null before any row is tapped.
     */
    public OnDrawerItemClickListener itemClickListener;
    public Runnable pendingAction;
    public boolean itemClicked;
    public Handler handler = new Handler();
    public RecyclerView drawerList;

    public interface OnDrawerItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Throws if drawerToggle has not been assigned yet.
     */
    public static void syncDrawerToggle() {
        drawerToggle.syncState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = view.findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerList.setAdapter(new NavDrawerAdapter(getActivity(), getItems()));
        // A listener is set each time a row attaches to the window, so recycled rows get one again
        // on reuse.
        drawerList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                // The position is looked up at tap time, so it follows whatever item the recycled
                // row currently shows.
                child.setOnClickListener(v -> onRowClick(v, drawerList.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
        return view;
    }

    /**
     * itemClicked is set before the listener runs and the drawer closes last, so the flag is
     * already true when the close is handled.
     */
    public void onRowClick(View view, int position) {
        itemClicked = true;
        itemClickListener.onItemClick(view, position);
        drawerLayout.closeDrawer(containerView);
    }

    /**
     * 0 book a ride, 1 profile, 2 ride history, 3 notifications, 4 sign out.
     */
    public List<NameCount> getItems() {
        // The loop runs over names, so the array may hold at most five entries; a sixth would
        // index past icons.
        String[] names = getResources().getStringArray(R.array.nav_drawer_items);
        int[] icons = {R.drawable.ic_nav_book_ride, R.drawable.ic_nav_profile, R.drawable.ic_nav_ride_history,
                R.drawable.ic_nav_notifications, R.drawable.ic_nav_sign_out};
        List<NameCount> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            items.add(new NameCount(names[i], icons[i]));
        }
        return items;
    }
}
