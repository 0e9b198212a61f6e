/*
 * Calls onEndReached once when a list comes to rest unable to scroll further down, then stays
 * quiet until the caller re-enables loading with setLoadEnabled(true).
 */
package com.zalberio.aflibrary.utils.listviewpaginating;

import android.os.Build;
import android.widget.AbsListView;

import kotlin.NotImplementedError;

public final class PagingScrollListener implements AbsListView.OnScrollListener {
    private PagingSearchListener listener;
    private boolean loadEnabled;

    public PagingScrollListener(PagingSearchListener pagingSearchListener) {
        listener = pagingSearchListener;
        loadEnabled = true;
    }

    public interface PagingSearchListener{
        void onEndReached();
    }

    public final void setLoadEnabled(boolean value) {
        loadEnabled = value;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // canScrollList is available only from API 19, so earlier versions throw here instead of
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            throw new NotImplementedError("An operation is not implemented: " + "VERSION.SDK_INT < KITKAT");
        }

        // A positive direction checks whether the list can still scroll down
        boolean canScrollDown = view.canScrollList(2);
        // Only the idle state counts, so a fling that passes the bottom triggers the callback once
        // it stops.
        boolean lastItem = !canScrollDown && scrollState == SCROLL_STATE_IDLE;

        if (lastItem && loadEnabled) {
            // Cleared before the callback, so further idle events at the bottom don't fire the
            // callback again.
            loadEnabled = false;
            listener.onEndReached();
        }
    }
}
