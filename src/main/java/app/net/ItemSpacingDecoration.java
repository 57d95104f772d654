/*
 * Gives a RecyclerView list a fixed margin at its two ends through item offsets.
 */
package app.net;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing only before the first item and after the last. HORIZONTAL uses left/right,
 * VERTICAL uses top/bottom, and any other value adds none.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    public int orientation;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every call starts from zero offsets, so middle items get none.
        outRect.set(0, 0, 0, 0);

        try {
            if (orientation == RecyclerView.HORIZONTAL) {
                if (parent.getChildLayoutPosition(view) == 0)
                    outRect.left = spacing;
                // A single-item list matches both tests and gets spacing on both sides; with three
                // items, position 2 gets the trailing side.
                if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1)
                    outRect.right = spacing;
            }
            if (orientation == RecyclerView.VERTICAL) {
                if (parent.getChildLayoutPosition(view) == 0)
                    outRect.top = spacing;
                if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1)
                    outRect.bottom = spacing;
            }
        } catch (Exception e) {
            // A missing adapter throws here, and the view keeps whatever offsets were set before
            // the throw.
            e.printStackTrace();
        }

    }

    public ItemSpacingDecoration(int space, int orientation) {
        this.spacing = space;
        this.orientation = orientation;
    }
}
