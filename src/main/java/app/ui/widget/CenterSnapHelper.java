package app.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.t.d.p;
import c.t.d.r;
import c.t.d.s;
import c.t.d.t;

/**
 * Chooses a snap view with findCenterView and measures the snap distance with distanceToStart.
 */
public class CenterSnapHelper extends p {
    /**
     * Horizontal layout helper which helps calculate distances according to horizontal axis.
     */
    public t mHorizontalHelper;

    /**
     * Vertical layout helper which helps calculate distances according to vertical axis.
     */
    public t mVerticalHelper;

    @Override
    public int[] a(RecyclerView.o layoutManager, View targetView) {
        // out[0] uses the horizontal helper and out[1] the vertical one. Each is 0 when its check
        // on layoutManager fails.
        int[] out = new int[2];
        if (layoutManager.a()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.b()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View a(RecyclerView.o layoutManager) {

        // Only LinearLayoutManager gets the custom target. Other managers fall back to super.
        if (layoutManager instanceof LinearLayoutManager) {
            t mOrientationHelper = layoutManager.a()
                    ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
            return findCenterView(layoutManager, mOrientationHelper);
        }
        return super.a(layoutManager);
    }

    private int distanceToStart(View targetView, t helper) {
        return helper.d(targetView) - helper.f();
    }



    private t getHorizontalHelper(RecyclerView.o layoutManager) {
        // Helpers are created once and cached, so each stays bound to the first layoutManager
        // passed in.
        if (mHorizontalHelper == null) {
            mHorizontalHelper = new r(layoutManager);
        }
        return mHorizontalHelper;
    }

    private t getVerticalHelper(RecyclerView.o layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = new s(layoutManager);
        }
        return mVerticalHelper;
    }

    @Override
    public void a(RecyclerView recyclerView) {
        super.a(recyclerView);
    }

    /**
     * Returns null when t() is NO_POSITION or u() equals f() - 1. Otherwise it returns the child
     * at t() or at t() + 1.
     */
    public final View findCenterView(RecyclerView.o layoutManager, t mOrientationHelper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager interfaceManager = (LinearLayoutManager) layoutManager;
            int firstChild = interfaceManager.t();
            boolean isLastItemVisible = (interfaceManager.u() == layoutManager.f() - 1);
            if (firstChild == RecyclerView.NO_POSITION || isLastItemVisible) {
                return null;
            }
            View child = interfaceManager.b(firstChild);
            int visibleWidth = mOrientationHelper.b(child);
            // Dividing by 1 leaves visibleWidth unchanged, so the test is a(child) >= b(child)
            // with a(child) above zero.
            if (mOrientationHelper.a(child) >= visibleWidth / 1 &&
                    mOrientationHelper.a(child) > 0) {
                return child;
            } else {
                if (((LinearLayoutManager) layoutManager).u()
                        == layoutManager.f() - 1) {
                    return null;
                } else {
                    return layoutManager.b(firstChild + 1);
                }
            }
        }

        return super.a(layoutManager);
    }


}
