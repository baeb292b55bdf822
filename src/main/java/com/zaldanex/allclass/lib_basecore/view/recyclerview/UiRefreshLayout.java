/*
 * Wraps SmartRefreshLayout with a pull-down and pull-up API. Callers enable each direction and
 * register one OnRefreshListener, whose two callbacks are bridged from the library's refresh and
 * load-more listeners. After each gesture the caller calls the matching complete method to end it.
 * Header access assumes the installed header is a UiRefreshHeader.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class UiRefreshLayout extends SmartRefreshLayout {
    private final String TAG = UiRefreshLayout.class.getSimpleName();

    public UiRefreshLayout(Context context) {
        super(context);
    }

    public UiRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void logDebug(String s) {
    }

    /**
     * Throws ClassCastException unless the installed refresh header is a UiRefreshHeader.
     */
    public View getHeader() {
        return ((UiRefreshHeader) mRefreshHeader).getHeaderView();
    }

    public void onFooterRefreshComplete() {
        logDebug("onFooterRefreshComplete()");
        finishLoadMore();
    }

    public void onHeaderRefreshComplete() {
        logDebug("onHeaderRefreshComplete()");
        // Passing true marks the refresh as successful when the header closes.
        finishRefresh(true);
    }

    public void setCanPullDown(boolean canDown) {
        setEnableRefresh(canDown);
    }

    public void setCanPullUp(boolean canUp) {
        setEnableLoadMore(canUp);
    }

    /**
     * Colours the background of the whole layout, not only the header view.
     */
    public void setHeaderBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setRefreshListener(final OnRefreshListener onRefreshListener) {
        // A null listener leaves any previously set listeners in place.
        if (onRefreshListener == null) {
            return;
        }

        // The library's listener type is shadowed by the nested OnRefreshListener, hence the full name
        setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                onRefreshListener.onHeaderRefresh();
            }
        });

        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                onRefreshListener.onFooterRefresh();
            }
        });
    }

    /**
     * Pull-down reaches onHeaderRefresh and pull-up reaches onFooterRefresh. Each should be
     * followed by onHeaderRefreshComplete or onFooterRefreshComplete so the gesture ends.
     */
    public interface OnRefreshListener {
        void onFooterRefresh();

        void onHeaderRefresh();
    }
}
