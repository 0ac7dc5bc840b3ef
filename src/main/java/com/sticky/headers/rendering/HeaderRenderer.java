/*
 * Paints a header view that is not attached to the RecyclerView onto the list's canvas. drawHeader
 * saves the canvas, clips it to the parent's padded area when the layout manager clips, shifts it
 * by the given offset, lets the view draw itself and then restores the canvas. The clip bounds
 * come from setHeaderBounds. It asks the OrientationProvider which axis the list scrolls on and
 * the HeaderOffsetCalculator for the header's margins. One of those margins then trims the side of
 * the clip that lies across the scrolling axis.
 */
package com.sticky.headers.rendering;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sticky.headers.calculation.HeaderOffsetCalculator;
import com.sticky.headers.orientation.OrientationProvider;

/**
 * Draws a detached header view onto the RecyclerView's canvas at a given offset, clipped to the
 * padding when the layout manager clips.
 */
public class HeaderRenderer {

    /**
     * Reused on every draw to avoid allocating per frame. Its contents are only meaningful during
     * a single drawHeader call.
     */
    private final Rect tempRect = new Rect();
    /**
     * Decides which side of the clip the header's margin trims.
     */
    private final OrientationProvider orientation;
    private final HeaderOffsetCalculator offsetCalculator;

    /**
     * Builds its own HeaderOffsetCalculator, so margins are always read from the header's own
     * layout params.
     */
    public HeaderRenderer(OrientationProvider orientation) {
        this(orientation, new HeaderOffsetCalculator());
    }

    private HeaderRenderer(OrientationProvider orientationProvider,
                                   HeaderOffsetCalculator offsetCalculator) {
        this.orientation = orientationProvider;
        this.offsetCalculator = offsetCalculator;
    }

    /**
     * Fills outRect with the parent's area inside its padding, reduced by the header's right
     * offset (vertical layout) or bottom offset (horizontal layout).
     *
     * @param outRect    Rect to be modified to the bounds for the header view.
     * @param parent     The parent recycler view for the header
     * @param headerView The measured view for the header.
     * @see HeaderOffsetCalculator#getMargins(Rect, View)
     */
    private void setHeaderBounds(Rect outRect, RecyclerView parent, View headerView) {
        offsetCalculator.getMargins(outRect, headerView);
        if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Example: width 1080, right padding 16 and a right offset of 8 put the clip's right
            // edge at 1080 - 16 - 8 = 1056.
            outRect.set(parent.getPaddingLeft(),
                    parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight() - outRect.right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            // In a horizontal layout the bottom margin trims the clip's lower edge instead: for
            // example, a height of 500, a bottom padding of 10 and a margin of 4 give 500 - 10 - 4
            // = 486.
            outRect.set(parent.getPaddingLeft(),
                    parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(),
                    parent.getHeight() - parent.getPaddingBottom() - outRect.bottom);
        }
    }

    /**
     * The header must already be measured and laid out. Only offset's left and top are read as the
     * canvas position; its right and bottom are ignored.
     */
    public void drawHeader(RecyclerView parent, Canvas canvas, View headerView, Rect offset) {
        // save and restore bracket both the clip and the translation, so neither leaks into later
        // drawing on the same canvas.
        canvas.save();
        // Throws if no layout manager is set. Clipping only happens when padding clipping is on,
        // so the header is never drawn over the padding in that case.
        if (parent.getLayoutManager().getClipToPadding()) {
            // Clip the headerView to the padding for this canvas.
            setHeaderBounds(tempRect, parent, headerView);
            canvas.clipRect(tempRect);
        }
        // The header was laid out at 0,0, so the offset alone places it.
        canvas.translate(offset.left, offset.top);
        headerView.draw(canvas);
        canvas.restore();
    }
}
