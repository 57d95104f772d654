/*
 * Keeps the notification fragment's pull-to-refresh enabled only while its list is scrolled to the
 * top, and checks this after every scroll.
 */
package app.driver.fragments;

import androidx.recyclerview.widget.RecyclerView;

public class NotificationScrollListener extends RecyclerView.OnScrollListener {
    public final NotificationFragment fragment;

    public NotificationScrollListener(NotificationFragment notificationFragment) {
        this.fragment = notificationFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstChildTop = 0;
        // With no list or no children the top stays 0, so refreshing stays enabled for an empty
        // list.
        if (!(recyclerView == null || recyclerView.getChildCount() == 0)) {
            firstChildTop = recyclerView.getChildAt(0).getTop();
        }
        // Refreshing is allowed only while the list is at its top.
        this.fragment.refreshLayout.setEnabled(firstChildTop >= 0);
    }
}
