/*
 * Reads the orientation and reverse-layout flag of a RecyclerView whose layout manager is a
 * LinearLayoutManager, throwing for any other layout manager.
 */
package com.sticky.headers.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * An OrientationProvider which handles any {@link LinearLayoutManager} implementation.
 */
public class LinearOrientationProvider implements OrientationProvider {

    public LinearOrientationProvider() {
    }

    /**
     * A null layout manager also throws, since instanceof is false for null.
     */
    private void requireLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyHeadersDecoration can only be used with a" +
                    " LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        requireLinearLayoutManager(layoutManager);
        // Returns LinearLayoutManager.VERTICAL or HORIZONTAL, the value HeaderViewFactory compares
        // with VERTICAL when measuring headers.
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        requireLinearLayoutManager(layoutManager);
        // True when the list is laid out from the end, e.g. the first item at the bottom of a
        // vertical list.
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }
}
