package com.sticky.headers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sticky.headers.header.HeaderViewFactory;
import com.sticky.headers.header.HeaderViewProvider;
import com.sticky.headers.orientation.LinearOrientationProvider;
import com.sticky.headers.orientation.OrientationProvider;
import com.sticky.headers.rendering.HeaderRenderer;

/**
 * Draws a header above the first row of each header id, and keeps the header of the top visible
 * row stuck at the top until the next group's header pushes it up. Lays headers out for a
 * vertical LinearLayoutManager.
 */
public class StickyHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final HeaderViewProvider headerProvider;
    private final HeaderRenderer headerRenderer;
    private final Rect headerOffset = new Rect();

    public StickyHeadersDecoration(StickyHeaderAdapter adapter) {
        OrientationProvider orientation = new LinearOrientationProvider();
        this.adapter = adapter;
        this.headerProvider = new HeaderViewFactory(adapter, orientation);
        this.headerRenderer = new HeaderRenderer(orientation);
    }

    /**
     * Leaves the header's height free above the first row of each header id.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = headerProvider.getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean stuckDrawn = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean firstInGroup = isFirstInGroup(position);
            if (stuckDrawn && !firstInGroup) {
                continue;
            }
            View header = headerProvider.getHeaderView(parent, position);
            // A group's header sits in the room getItemOffsets left above its first row.
            int top = child.getTop() - header.getHeight();
            if (!stuckDrawn) {
                // The top row's header stays at the top, but above the next group's header.
                top = firstInGroup ? Math.max(parent.getPaddingTop(), top) : parent.getPaddingTop();
                top = Math.min(top, nextHeaderTop(parent, i, position) - header.getHeight());
                stuckDrawn = true;
            }
            headerOffset.set(parent.getPaddingLeft(), top,
                    parent.getPaddingLeft() + header.getWidth(), top + header.getHeight());
            headerRenderer.drawHeader(parent, canvas, header, headerOffset);
        }
    }

    private boolean isFirstInGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /**
     * The top of the header of the first group after the one at position, among the children
     * after index; Integer.MAX_VALUE when none is shown.
     */
    private int nextHeaderTop(RecyclerView parent, int index, int position) {
        long headerId = adapter.getHeaderId(position);
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int next = parent.getChildAdapterPosition(child);
            if (next != RecyclerView.NO_POSITION && adapter.getHeaderId(next) != headerId) {
                return child.getTop() - headerProvider.getHeaderView(parent, next).getHeight();
            }
        }
        return Integer.MAX_VALUE;
    }
}
