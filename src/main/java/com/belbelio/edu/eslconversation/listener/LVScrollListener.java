/*
 * Turns the list view's scroll callbacks into up or down events for one OnScrollListener. When the
 * first visible item's index changes, a rise gives onScrollUp and a fall gives onScrollDown. While
 * the index stays the same, the direction comes from the top child's pixel offset. The last index
 * and offset are kept between calls.
 */
package com.belbelio.edu.eslconversation.listener;

import android.view.View;
import android.widget.AbsListView;

public class LVScrollListener implements AbsListView.OnScrollListener {
    public interface OnScrollListener {
        void onScrollUp();
        void onScrollDown();
    }
    /**
     * Starts at 0, so a first call with item 0 on top takes the pixel-offset branch.
     */
    private int mPreviousFirstVisibleItem;
    private int mLastScrollY;
    private OnScrollListener listener;

    public LVScrollListener(OnScrollListener listener){
        this.listener = listener;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list fires nothing and leaves the tracked index and offset unchanged.
        if (totalItemCount == 0) {
            return;
        }

        if (firstVisibleItem == mPreviousFirstVisibleItem) {
            final int currentScrollY = getTopItemScrollY(view);
            // Example: the offset goes from -10 to -30, a delta of 20 > 16, and -10 > -30, so
            // onScrollUp fires. From -10 to -20 the delta is 10, so nothing fires. The offset is
            // still stored on every call.
            boolean isSignificantDelta = Math.abs(mLastScrollY - currentScrollY) > 16;
            if (isSignificantDelta) {
                if (mLastScrollY > currentScrollY) {
                    listener.onScrollUp();
                } else {
                    listener.onScrollDown();
                }
            }
            mLastScrollY = currentScrollY;
        } else {
            if (firstVisibleItem > mPreviousFirstVisibleItem) {
                listener.onScrollUp();
            } else {
                listener.onScrollDown();
            }
            // Rebaselines on the new top child, so the next same-index comparison does not mix the
            // offsets of two different rows.
            mLastScrollY = getTopItemScrollY(view);
            mPreviousFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Returns the top child's top edge in pixels, or 0 when the view is null or has no laid-out
     * child.
     */
    private int getTopItemScrollY(AbsListView view) {
        if (view == null || view.getChildAt(0) == null) {
            return 0;
        }
        final View topChild = view.getChildAt(0);
        return topChild.getTop();
    }
}
