/*
 * Snap helper for linear lists that settles scrolling with the chosen item's leading edge at the
 * list's start padding. findSnapView picks that item through findCenterView, which uses the first
 * visible child unless it is partly scrolled past the start. calculateDistanceToFinalSnap returns
 * how far to scroll on each axis to line it up. The horizontal and vertical helpers are created on
 * first use and reused afterwards.
 */
package app.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSnapHelper extends LinearSnapHelper {
    /**
     * Horizontal layout helper which helps calculate distances according to horizontal axis.
     */
    public OrientationHelper mHorizontalHelper;

    /**
     * Vertical layout helper which helps calculate distances according to vertical axis.
     */
    public OrientationHelper mVerticalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        if (layoutManager instanceof LinearLayoutManager) {
            // Any layout manager that cannot scroll horizontally is measured on the vertical axis.
            OrientationHelper orientationHelper = layoutManager.canScrollHorizontally()
                    ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
            return findCenterView(layoutManager, orientationHelper);
        }
        // Other layout managers fall back to LinearSnapHelper's own choice.
        return super.findSnapView(layoutManager);
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // Example: a view whose decorated start is 120 with a start padding of 16 gives 104; a
        // view partly past the start gives a negative value.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }



    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns null when findFirstVisibleItemPosition() is NO_POSITION or
     * findLastCompletelyVisibleItemPosition() equals getItemCount() - 1. Otherwise it returns the
     * child at findFirstVisibleItemPosition() or at findFirstVisibleItemPosition() + 1.
     */
    public final View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper orientationHelper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItemVisible = (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1);
            // When the last item is already fully visible there is no snap target, so the list
            // stays where it stopped at its end.
            if (firstChild == RecyclerView.NO_POSITION || isLastItemVisible) {
                return null;
            }
            View child = linearLayoutManager.findViewByPosition(firstChild);
            int visibleWidth = orientationHelper.getDecoratedMeasurement(child);
            // Dividing by 1 leaves visibleWidth unchanged, so the test is getDecoratedEnd(child) >=
            // getDecoratedMeasurement(child) with getDecoratedEnd(child) above zero.
            if (orientationHelper.getDecoratedEnd(child) >= visibleWidth / 1 &&
                    orientationHelper.getDecoratedEnd(child) > 0) {
                // Example: a child measuring 300 with its end at 300 has nothing past the start
                // and is chosen; with its end at 120, 180 of it lies past the start and the next
                // position is chosen instead.
                return child;
            } else {
                if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        }

        // Reached only for layout managers that are not LinearLayoutManager.
        return super.findSnapView(layoutManager);
    }


}
