/*
 * Builds, measures and caches the sticky header view for a list position, keyed by the adapter's
 * header id. The first request for an id creates a holder through the adapter, binds it with that
 * position, measures it against the RecyclerView and lays it out at the origin. Later requests for
 * the same id return the cached view without binding again.
 */
package com.sticky.headers.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sticky.headers.StickyHeaderAdapter;
import com.sticky.headers.orientation.OrientationProvider;

public class HeaderViewFactory implements HeaderViewProvider {

    private final StickyHeaderAdapter adapter;
    private final OrientationProvider orientation;

    /**
     * One view per header id; entries are only added here, never removed or refreshed.
     */
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();

    public HeaderViewFactory(StickyHeaderAdapter adapter, OrientationProvider orientation) {
        this.adapter = adapter;
        this.orientation = orientation;
    }

    @Override
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View headerView = viewCache.get(headerId);

        if (null == headerView) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headerView = holder.itemView;

            // Views with no layout params get wrap-content on both axes, because
            // getChildMeasureSpec below reads them.
            if (null == headerView.getLayoutParams()) {
                headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;
            // Across the scrolling axis the parent's size is exact, and along it the size is
            // unspecified: a vertical list fits the header to the parent's width and lets it be as
            // tall as it needs.
            if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec subtracts the padding: a parent 1080 wide with 16 padding on
            // each side gives a MATCH_PARENT header exactly 1048 and a WRAP_CONTENT one at most
            // 1048.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    headerView.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                    headerView.getLayoutParams().height);

            headerView.measure(childWidth, childHeight);
            // A view must be laid out, not just measured, before it has bounds to draw in; it is
            // placed at (0, 0) at its measured size.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            viewCache.put(headerId, headerView);
        }

        return headerView;
    }
}
