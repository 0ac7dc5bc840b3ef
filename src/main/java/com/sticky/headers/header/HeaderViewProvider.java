/*
 * Contract for supplying, for each adapter position, the header view already measured for the
 * parent.
 */
package com.sticky.headers.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives the measured header view for a row.
 */
public interface HeaderViewProvider {

    View getHeaderView(RecyclerView parent, int position);
}
