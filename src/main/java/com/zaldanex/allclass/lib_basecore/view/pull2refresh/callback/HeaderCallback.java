package com.zaldanex.allclass.lib_basecore.view.pull2refresh.callback;

/**
 * What an XRefreshView header is told while it is pulled and refreshing.
 */
public interface HeaderCallback {
    void onStartRefreshing();

    void onHeaderFinish();

    void onReleaseToRefresh();

    void setRefreshTime(long lastRefreshTime);

    void showHeader();

    void onStopRefresh(boolean succeed);

    void hideHeader();

    int getHeaderHeight();

    /** progress is the pulled distance over the header's height. */
    void onPullProgress(double progress, int offset, int headHeight);
}
