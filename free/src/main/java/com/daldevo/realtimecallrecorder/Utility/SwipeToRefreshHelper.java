/*
 * Connects the layout's pull gesture to a caller's callback. The constructor registers the helper
 * as the layout's listener, onRefresh forwards each pull, and setRefreshing lets the caller show
 * or stop the spinner on that same layout.
 */
package com.daldevo.realtimecallrecorder.Utility;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.daldevo.realtimecallrecorder.Widgets.CustomSwipeRefreshLayout;

/**
 * Ties a CustomSwipeRefreshLayout to a RefreshListener: a pull calls onRefreshStarted, and the
 * owner switches the spinner off with setRefreshing(false) when its work is done.
 */
public class SwipeToRefreshHelper implements SwipeRefreshLayout.OnRefreshListener {

    private final CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private final RefreshListener mRefreshListener;

    public interface RefreshListener {
        void onRefreshStarted();
    }

    public SwipeToRefreshHelper(Context context, CustomSwipeRefreshLayout swipeRefreshLayout, RefreshListener listener) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mRefreshListener = listener;
        // Registering here replaces any listener the layout already had, so one layout drives
        // exactly one helper.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        mRefreshListener.onRefreshStarted();
    }
}
