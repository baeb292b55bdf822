package com.zaldanex.allclass.lib_basecore.view.pull2refresh.callback;

import com.zaldanex.allclass.lib_basecore.view.pull2refresh.XRefreshView;

/**
 * What an XRefreshView footer is told while it loads more.
 */
public interface FooterCallback {
    void hideFooter(boolean haveData);

    void setShowing(boolean show);

    void onLoadFinish();

    void showLoading();

    void onRefreshEnd();

    void onNoMoreData();

    int getFooterHeight();

    boolean isShowing();

    void bindRefreshView(XRefreshView xRefreshView);
}
