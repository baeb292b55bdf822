// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter), written from the
// app's calls: a child view the layout shows below the content when it is pulled up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Returns true when the footer shows a no-more-data state of its own. */
    boolean setNoMoreData(boolean noMoreData);
}
