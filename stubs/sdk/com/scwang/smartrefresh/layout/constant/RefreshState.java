// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.RefreshState): the states the
// stand-in SmartRefreshLayout goes through, written from the app's calls.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
