/*
 * Wraps a BaseRecyclerView in a UiRefreshLayout inflated from layout_pullview, and lazily adds a
 * CommonPageStatusView for page-level loading, empty and error states. Pull gestures from the
 * refresh layout are forwarded to one OnRefreshListener, and clicking the status view also calls
 * onHeaderRefresh. Both constructors run init, so the recycler view, body container and refresh
 * layout exist before any other method runs. updateStatusView switches between the list and the
 * status view.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils;
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView;

public abstract class PullBaseView extends LinearLayout {
    /**
     * Null until showLoading, or updateStatusView with no data, first calls addStatusView.
     */
    protected CommonPageStatusView commonPageStatusView;
    public BaseRecyclerView mRecyclerView;
    private View pullView;
    private LayoutInflater mInflater;
    private RelativeLayout clBody;

    private UiRefreshLayout pullRefreshLayout;
    private OnRefreshListener refreshListener;

    /**
     * Mirror the last values passed to setCanPullUp and setCanPullDown.
     */
    private boolean isCanPullUp = false;
    private boolean isCanPullDown = false;

    public PullBaseView(Context context) {
        super(context);
        init(context, null);
    }

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates the status view only once. Its top margin is a fifth of the recycler view height,
     * for example 1500 / 5 = 300, or a fifth of the screen height while the recycler view is not
     * yet measured.
     */
    private void addStatusView() {
        if (commonPageStatusView == null) {
            commonPageStatusView = new CommonPageStatusView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginTop = 0;
            int rvHeight = mRecyclerView.getHeight();
            if (rvHeight == 0) {
                marginTop = ScreenUtils.getScreenHeight(getContext()) / 5;
            } else {
                marginTop = rvHeight / 5;
            }

            layoutParams.topMargin = marginTop;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            clBody.addView(commonPageStatusView, layoutParams);
            // Tapping the status view asks the current listener to refresh from the header, if a
            // listener is set.
            commonPageStatusView.setOnClickListener(v -> {
                if (refreshListener != null) {
                    refreshListener.onHeaderRefresh();
                }
            });
        }
    }



    private void init(Context context, AttributeSet attrs){
        mInflater = LayoutInflater.from(getContext());
        // Inflated without attaching, which gives the root layout params from this parent, then
        // added explicitly below.
        pullView = mInflater.inflate(R.layout.layout_pullview, this, false);
        mRecyclerView = (BaseRecyclerView) pullView.findViewById(R.id.recyclerView);
        clBody = (RelativeLayout) pullView.findViewById(R.id.cl_body);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(pullView);

        pullRefreshLayout = pullView.findViewById(R.id.pullRefreshLayout);
    }

    /**
     * 获取header
     */
    public View getHeader() {
        return pullRefreshLayout.getHeader();
    }

    /**
     * 获取下拉layout
     */
    public UiRefreshLayout getPullRefreshLayout() {
        return pullRefreshLayout;
    }

    /**
     * 隐藏页面级别的loading
     */
    public void hideLoading() {
        if (null != commonPageStatusView) {
            commonPageStatusView.stopLoading();
            commonPageStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        logDebug("onFinishInflate()");
        super.onFinishInflate();
    }

    /**
     * 上拉完成
     */
    public void onFooterRefreshComplete() {
        logDebug("onFooterRefreshComplete()");
        pullRefreshLayout.finishLoadMore();
    }

    /**
     * 下拉完成
     */
    public void onHeaderRefreshComplete() {
        logDebug("onHeaderRefreshComplete()");
        pullRefreshLayout.finishRefresh();

    }

    /**
     * refresh complete
     */
    public void refreshComplete() {
        onHeaderRefreshComplete();
        onFooterRefreshComplete();
    }

    public void setCanPullDown(boolean canPullDown) {
        logDebug("setCanPullDown: canPullDown = " + canPullDown);
        this.isCanPullDown = canPullDown;
        pullRefreshLayout.setCanPullDown(canPullDown);
    }

    public void setCanPullUp(boolean canPullUp) {
        logDebug("setCanPullUp: canPullUp = " + canPullUp);
        this.isCanPullUp = canPullUp;
        pullRefreshLayout.setCanPullUp(canPullUp);
    }

    /**
     * A null listener clears the field the status view click reads, but returns before the refresh
     * layout's listener is touched.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        if (refreshListener == null) {
            return;
        }
        // The wrapper keeps the listener passed here, not the field.
        pullRefreshLayout.setRefreshListener(new UiRefreshLayout.OnRefreshListener() {

            @Override
            public void onFooterRefresh() {
                refreshListener.onFooterRefresh();
            }

            @Override
            public void onHeaderRefresh() {
                refreshListener.onHeaderRefresh();
            }
        });
    }

    /**
     * 是否显示下拉刷新动画
     */
    public void setShowRefreshAnimation(Boolean showRefreshAnimation) {
        // The header is found by id inside the refresh layout.
        if (pullRefreshLayout != null) {
            UiRefreshHeader refreshHeader = pullRefreshLayout.findViewById(R.id.id_refreshHeader);
            refreshHeader.setShowRefreshAnimation(showRefreshAnimation);
        }
    }

    /**
     * 展示页面级别的loading
     */
    public void showLoading(String content) {
        // Creates the status view on first use before showing the loading content.
        addStatusView();
        if (null != commonPageStatusView) {
            commonPageStatusView.showLoading(content);
            commonPageStatusView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 上拉加载
     */
    public void startFooterRefresh() {
        logDebug("startRefresh()");
        pullRefreshLayout.autoLoadMore();
    }

    /**
     * 下拉刷新
     */
    public void startHeaderRefresh() {
        logDebug("startRefresh()");
        pullRefreshLayout.autoRefresh();
    }

    protected void logDebug(String msg) {
    }

    /**
     * 更新页面级别的UI效果
     */
    protected void updateStatusView(boolean hasData) {
        // No message and icon id 0 are passed through to the three-argument form.
        updateStatusView(hasData, null, 0);
    }

    /**
     * 更新页面级别的UI效果
     */
    public void updateStatusView(boolean hasData, String errorMessage, int errorIconResId) {
        // With data, the list is shown and any status view is hidden.
        if (hasData) {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (null != commonPageStatusView) {
                commonPageStatusView.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(VISIBLE);
        } else {
            addStatusView();
            if (null != commonPageStatusView) {
                commonPageStatusView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                // A message containing the network-abnormal text gets the network error icon
                // instead of the icon passed in.
                String netErrorStr = getContext().getResources().getString(R.string.net_abnormal_text_tips);
                int iconResid = errorMessage != null && errorMessage.contains(netErrorStr) ? R.drawable.ic_net_error : errorIconResId;
                commonPageStatusView.showErrorWithMessage(iconResid, errorMessage);
            }
        }
    }

    /**
     * Callbacks for pull-up loading and pull-down refreshing, also used by the status view click.
     */
    public interface OnRefreshListener {
        void onFooterRefresh();

        void onHeaderRefresh();
    }
}
