/*
 * Builds a list page on fragment_recycleview. initView looks up the title, body, bottom, page and
 * header containers and the PullRecyclerView, and wraps the list in a RecyclerViewSupport that
 * takes this fragment as its IRecyclerViewSupport callbacks. Data updates, refresh, scroll-to-top
 * and clipping are forwarded to that support object and skipped while it is null. fetchPageData
 * stamps lastFetchDataTime, which onPageStayingStart uses to fetch again when the page reappears
 * after more than two minutes, but only if isAutoRefrechWhileVisible is overridden to return true.
 */
package com.zaldanex.allclass.lib_basecore.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo;
import com.zaldanex.allclass.lib_basecore.view.recyclerview.PullRecyclerView;
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewSupport;
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RecyclerViewType;

import java.util.ArrayList;

public abstract class BaseRvFragment extends BaseUiFragment implements RecyclerViewSupport.IRecyclerViewSupport {
    protected PullRecyclerView pullRecyclerView;
    private RelativeLayout rl_titleBar;
    protected RelativeLayout rl_body;
    private RelativeLayout rl_bottom;

    private ViewGroup rl_page;

    protected RecyclerViewSupport recyclerViewSupport;

    private RelativeLayout rl_rvHeader;

    /**
     * Zero means no fetch has happened yet, which onPageStayingStart treats as stale.
     */
    protected long lastFetchDataTime = 0;

    /**
     * Inflates straight into rl_titleBar, so it needs a host activity and a completed initView.
     */
    protected void addTitleBar(int layoutId) {
        getActivity().getLayoutInflater().inflate(layoutId, rl_titleBar, true);
    }

    public ViewGroup getTitleView() {
        return rl_titleBar;
    }

    protected void showTitleView() {
        rl_titleBar.setVisibility(View.VISIBLE);
    }

    protected void hideTitleView() {
        rl_titleBar.setVisibility(View.GONE);
    }

    public ViewGroup getBodyView() {
        return rl_body;
    }

    public ViewGroup getBottomView() {
        return rl_bottom;
    }

    public ViewGroup getPageView() {
        return rl_page;
    }

    /**
     * Returns the same view group as getPageView.
     */
    public View getBackground() {
        return rl_page;
    }

    public void setBackgroundColor(@ColorInt int color) {
        rl_page.setBackgroundColor(color);
    }

    @CallSuper
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        rl_titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_titleBar);
        rl_bottom = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        rl_body = (RelativeLayout) rootView.findViewById(R.id.rl_body);
        rl_page = (ViewGroup) rootView.findViewById(R.id.rl_page);
        rl_rvHeader = (RelativeLayout) rootView.findViewById(R.id.rl_rvHeader);
        pullRecyclerView = (PullRecyclerView) rootView.findViewById(R.id.pullRecyclerView);

        // The support object is created only once per fragment instance; a later initView keeps
        // the existing one.
        if (recyclerViewSupport == null) {
            recyclerViewSupport = new RecyclerViewSupport(getFragmentManager(), pullRecyclerView, this);
        }
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPageStayingStart() {
        super.onPageStayingStart();

        // 距上次拉取数据超过2分钟时自动刷新
        if ((lastFetchDataTime == 0 || System.currentTimeMillis() - lastFetchDataTime > 2 * 60 * 1000) && isAutoRefrechWhileVisible()) {
            fetchPageData(true);
        }
    }

    protected Fragment getFragment() {
        return this;
    }

    @Override
    protected void fetchPageData(boolean first) {
        // An override that skips super leaves the timestamp unchanged, so the two-minute check
        // keeps using the older time.
        lastFetchDataTime = System.currentTimeMillis();
    }

    public boolean isAutoRefrechWhileVisible() {
        return false;
    }

    protected void setClipChildren(boolean clipChildren) {
        rl_page.setClipChildren(clipChildren);
        rl_body.setClipChildren(clipChildren);

        if (recyclerViewSupport != null) {
            recyclerViewSupport.setClipChildren(clipChildren);
        }
    }

    /**
     * The layout must contain every id that initView looks up, or the fields stay null.
     */
    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_recycleview;
    }

    @Override
    public RecyclerViewType recyclerViewType() {

        return RecyclerViewType.DEAFAULT;
    }

    @Override
    public void startRefresh() {
        // Runs the base no-op first, then starts the header pull-refresh on the support object.
        super.startRefresh();

        if (recyclerViewSupport != null) {
            recyclerViewSupport.startHeaderRefresh();
        }
    }

    @Override
    public void scrollToTop() {

        if (recyclerViewSupport != null) {

            recyclerViewSupport.scrollToTop();

        }

    }

    protected PullRecyclerView getRecyclerView() {
        // Reads the view from the support object rather than the pullRecyclerView field, and
        // returns null until that object exists.
        return recyclerViewSupport != null ? recyclerViewSupport.getRecyclerView() : null;
    }

    protected ArrayList<BaseRvItemInfo> getInfos() {
        return recyclerViewSupport != null ? recyclerViewSupport.getInfos() : null;
    }

    protected void updateView() {

        if (getActivity() != null) {

            // Posts to the UI thread, so background callers can use it; nothing happens once the
            // fragment has no activity.
            getActivity().runOnUiThread(() -> {
                if (recyclerViewSupport != null) {

                    recyclerViewSupport.updateView();

                }
            });


        }

    }

    protected void updateData(ArrayList<BaseRvItemInfo> infos) {

        if (recyclerViewSupport != null) {

            recyclerViewSupport.updateData(infos);

        }

    }


    protected void updateData(ArrayList<BaseRvItemInfo> infos, boolean isOnlyReplace) {

        if (recyclerViewSupport != null) {

            recyclerViewSupport.updateData(infos, isOnlyReplace);

        }
    }

    @Override
    public int waterfallSpanCount() {

        // Uses two columns when the support object lays items out as a waterfall.
        return 2;

    }

    protected RelativeLayout getRvHeader() {

        return rl_rvHeader;

    }
}
