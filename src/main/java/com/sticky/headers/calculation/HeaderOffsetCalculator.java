/*
 * Copies a header view's layout margins into a Rect the caller supplies, so one Rect can be
 * reused; a view whose layout params carry no margins counts as having none.
 */
package com.sticky.headers.calculation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads the margins of a header view.
 */
public class HeaderOffsetCalculator {

    /**
     * Fills outRect with the header's margins, or zeros when its layout params have none.
     */
    public void getMargins(Rect outRect, View header) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            outRect.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        } else {
            // Every side is cleared, because outRect may still hold values from an earlier call.
            outRect.set(0, 0, 0, 0);
        }
    }
}
