/*
 * Adds nothing to SwipeRefreshLayout; it can be built only with an AttributeSet, which is how
 * layout inflation creates it.
 */
package com.daldevo.realtimecallrecorder.Widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the lists and the storage screen.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
