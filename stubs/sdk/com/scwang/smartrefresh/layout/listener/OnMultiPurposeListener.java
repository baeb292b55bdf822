// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener),
// written from the app's calls: refresh, load more and the header's pulled distance in one listener.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface OnMultiPurposeListener extends OnRefreshListener, OnLoadMoreListener {
    void onHeaderMoving(@Nullable RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);
}
