/*
 * Extends PullBaseView with setters that pass through to the inner recycler view. A single
 * RecyclerView scroll listener fans events out to many registered listeners. Empty and error
 * checks use the adapter item count, and smooth scrolling snaps the target item to the top plus an
 * extra pixel offset.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanex.allclass.lib_basecore.R;

import java.util.ArrayList;

public class PullRecyclerView extends PullBaseView {
    /**
     * Called in the order added; a listener added twice is called twice.
     */
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Registered on the recycler view once, on the first addOnScrollListener call.
     */
    private RecyclerView.OnScrollListener onRvScrollListener;
    /**
     * Extra distance applied by UiSmoothScroller; it keeps the value from the latest
     * smoothScrollToPosition call.
     */
    private int scrollOffsetY = 0;

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.addItemDecoration(decor);
    }

    public void addOnScrollListener(OnScrollListener scrollListener) {
        if (scrollListener == null) {
            return;
        }
        scrollListeners.add(scrollListener);
        if (null == onRvScrollListener) {
            onRvScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    for (int i = 0; i < scrollListeners.size(); i++) {
                        OnScrollListener onRvScrollListener = scrollListeners.get(i);
                        onRvScrollListener.onRvScrollStateChanged(recyclerView, newState);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    for (int i = 0; i < scrollListeners.size(); i++) {
                        OnScrollListener onRvScrollListener = scrollListeners.get(i);
                        onRvScrollListener.onRvScrolled(recyclerView, dx, dy);
                    }
                }
            };
            mRecyclerView.addOnScrollListener(onRvScrollListener);
        }
    }

    public void emptyCheck(String content) {
        emptyCheck(content, 0);
    }

    /**
     * An empty content falls back to page_data_tips and resId 0 to ic_com_empty. The status view
     * is shown only when the adapter has no items.
     */
    public void emptyCheck(String content, int resId) {
        String tip = TextUtils.isEmpty(content) ? getContext().getString(R.string.page_data_tips) : content;
        int iconResId = resId != 0 ? resId : R.drawable.ic_com_empty;
        updateStatusView(hasData(), tip, iconResId);
    }

    private boolean hasData() {
        // False when there is no recycler view, no adapter, or zero items.
        return mRecyclerView != null && mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() > 0;
    }

    public BaseRecyclerView getView() {
        return mRecyclerView;
    }

    /**
     * @see RecyclerView#removeItemDecoration(RecyclerView.ItemDecoration)
     */
    public void removeItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.removeItemDecoration(decor);
    }

    /**
     * @see RecyclerView#scrollToPosition(int)
     */
    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    /**
     * Needs a layout manager set on the recycler view; a new scroller is created for each call.
     */
    public void smoothScrollToPosition(int position, int offsetY) {
        scrollOffsetY = offsetY;
        RecyclerView.SmoothScroller smoothScroller = new UiSmoothScroller(getContext());
        smoothScroller.setTargetPosition(position);
        mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    public void smoothScrollToPosition(int position) {
        smoothScrollToPosition(position, 0);
    }

    /**
     * The error icon can still be replaced by the network error icon inside updateStatusView.
     */
    public void updateApiError(String errorMessage) {
        updateStatusView(hasData(), errorMessage, R.drawable.ic_status_error);
    }

    public interface OnScrollListener {
        void onRvScrollStateChanged(RecyclerView recyclerView, int newState);

        void onRvScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    private class UiSmoothScroller extends LinearSmoothScroller {
        UiSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // With start snapping the base distance aligns the item start with the list start;
            // adding scrollOffsetY moves it further. For example, an offset of 50 leaves the item
            // start 50 px below the top.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + scrollOffsetY;
        }

        @Override
        public int calculateDyToMakeVisible(View view, int snapPreference) {
            return super.calculateDyToMakeVisible(view, snapPreference);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // -1 is LinearSmoothScroller.SNAP_TO_START, aligning the item's start edge with the
            // list's start edge.
            return -1;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
