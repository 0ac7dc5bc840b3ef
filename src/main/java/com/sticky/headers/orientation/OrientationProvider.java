/*
 * Contract for reading a RecyclerView's layout orientation and whether its items run in reverse.
 */
package com.sticky.headers.orientation;

import android.support.v7.widget.RecyclerView;

/**
 * Tells the orientation and direction of a RecyclerView's layout.
 */
public interface OrientationProvider {

    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
