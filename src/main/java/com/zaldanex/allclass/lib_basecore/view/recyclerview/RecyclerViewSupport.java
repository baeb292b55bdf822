/*
 * Wraps a PullRecyclerView so a screen can feed it a list of BaseRvItemInfo and keep the list, the
 * adapter and the pull-to-refresh state in step. The constructor picks a layout manager from the
 * delegate's RecyclerViewType, builds a BaseRvAdapter over the one infos list and adds the spacing
 * decoration. After that, callers change data through addItem or the two updateData methods, which
 * edit infos and then send the matching adapter notifications. Grid span sizes come from
 * RvViewManager by view type. Pull, loading, empty and error display are passed straight to the
 * PullRecyclerView.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

/**
 * 支持recyclerview自动增减等使用.
 */
public class RecyclerViewSupport {
    /**
     * Never reassigned: every edit in this class goes to this one list object and is followed by
     * an adapter notification, and this is the list handed to the adapter in the constructor.
     */
    private final ArrayList<BaseRvItemInfo> infos = new ArrayList<>();
    private IRecyclerViewSupport iRecyclerViewSupport;
    protected PullRecyclerView pullRecyclerView;
    protected BaseRvAdapter adapter;
    private RecyclerViewType mRvType;
    /**
     * Created on the first setRvFloatingValid(true) and kept, so the same instance can later be
     * removed.
     */
    private FloatingDecoration floatingDecoration;

    public RecyclerViewSupport(FragmentManager fragmentManager, PullRecyclerView pullRecyclerView, IRecyclerViewSupport iRecyclerViewSupport) {
        this.pullRecyclerView = pullRecyclerView;
        this.iRecyclerViewSupport = iRecyclerViewSupport;
        // Both pull directions start off; callers turn them on with setCanPullDown and
        // setCanPullUp.
        pullRecyclerView.setCanPullDown(false);
        pullRecyclerView.setCanPullUp(false);
        // Must run after pullRecyclerView and the delegate are assigned, since the layout choice
        // and the waterfall column count read both. A subclass override of recyclerViewType or
        // waterfallSpanCount runs here, before that subclass's own constructor body.
        setRecyclerViewType(recyclerViewType());
        adapter = new BaseRvAdapter(pullRecyclerView.getContext(), fragmentManager, infos);
        pullRecyclerView.setAdapter(adapter);
        pullRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }

    /**
     * Appends, then reports only the new last position as inserted.
     */
    public void addItem(BaseRvItemInfo itemInfo) {
        if (infos == null) return;
        infos.add(itemInfo);
        adapter.notifyItemInserted(infos.size() - 1);
    }

    public void emptyCheck(String emptyText) {
        emptyCheck(emptyText, 0);
    }

    public BaseRvAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<BaseRvItemInfo> getInfos() {
        return infos;
    }

    /**
     * Unchecked cast: the caller's T is not checked here, so a mismatched type fails with
     * ClassCastException where the result is used. Any index outside 0..size-1 gives null.
     */
    public final <T> T getItemData(int positon) {
        if (infos != null && positon >= 0 && positon < infos.size()) {
            return (T) infos.get(positon).getData();
        } else {
            return null;
        }
    }

    public final Object getItemObject(int positon) {
        if (infos != null && positon >= 0 && positon < infos.size()) {
            return infos.get(positon).getData();
        } else {
            return null;
        }
    }

    /**
     * Returns the view type boxed as an Integer, or null for an out-of-range index.
     */
    public final Object getItemType(int positon) {
        if (infos != null && positon >= 0 && positon < infos.size()) {
            return infos.get(positon).getViewType();
        } else {
            return null;
        }
    }

    public PullRecyclerView getRecyclerView() {
        return pullRecyclerView;
    }

    /**
     * Fills x then y of the view's top-left corner in screen pixels.
     */
    public int[] getRecyclerViewPosition() {
        int[] endAllowLocation = new int[2];
        pullRecyclerView.getLocationOnScreen(endAllowLocation);
        return endAllowLocation;
    }

    public boolean hasData() {
        return infos != null && infos.size() > 0;
    }

    public void hideLoading() {
        pullRecyclerView.hideLoading();
    }

    /**
     * Walks every position and asks the adapter for the item view it holds at that index. Returns
     * true as soon as one with the given view type is attached, and false for an empty list.
     */
    protected boolean isItemShowing(int viewType) {
        for (int i = 0; i < infos.size(); i++) {
            BaseRvItemView itemView = adapter.getItemView(i);
            if (itemView != null && itemView.isAttached() && infos.get(i).getViewType() == viewType) {
                return true;
            }
        }
        return false;

    }

    public void notifyItemRemoved(int index) {
        if (adapter != null) {
            adapter.notifyItemRemoved(index);
        }
    }

    public void onFooterRefreshComplete() {
        pullRecyclerView.onFooterRefreshComplete();
    }

    public void onHeaderRefreshComplete() {
        pullRecyclerView.onHeaderRefreshComplete();
    }

    protected RecyclerViewType recyclerViewType() {
        return iRecyclerViewSupport == null ? RecyclerViewType.DEAFAULT : iRecyclerViewSupport.recyclerViewType();
    }

    /**
     * The size check keeps an empty list from scrolling to -1.
     */
    public void scrollToEnd() {
        if (pullRecyclerView != null && infos.size() > 0) {
            pullRecyclerView.scrollToPosition(infos.size() - 1);
        }
    }

    public void scrollToTop() {
        if (pullRecyclerView != null) {
            pullRecyclerView.scrollToPosition(0);
        }
    }

    public void setCanPullDown(boolean canPullDown) {
        pullRecyclerView.setCanPullDown(canPullDown);
    }

    public void setCanPullUp(boolean canPullUp) {
        pullRecyclerView.setCanPullUp(canPullUp);
    }

    /**
     * Applied to both the wrapper and the inner view from getView, so children can draw outside
     * either.
     */
    public void setClipChildren(boolean show) {
        pullRecyclerView.setClipChildren(show);
        pullRecyclerView.getView().setClipChildren(show);
    }

    /**
     * With true and a non-empty list, appends a marker item of view type -10000 without notifying
     * the adapter, so it appears on the next notification. Each such call adds another marker;
     * false, or an empty list, changes nothing.
     */
    public void setNoMoreData(boolean noMoreData) {
        if (noMoreData) {
            if (hasData()) {
                infos.add(new BaseRvItemInfo(-10000));
            }
        }
    }

    public void setOnRefreshListener(PullBaseView.OnRefreshListener onRefreshListener) {
        pullRecyclerView.setOnRefreshListener(onRefreshListener);
    }

    /**
     * DEAFAULT has no case of its own and falls to the grid branch.
     */
    protected void setRecyclerViewType(RecyclerViewType recyclerViewType) {
        this.mRvType = recyclerViewType;
        switch (recyclerViewType) {
            case WATERFALL:
                // Column count comes from the delegate, or 2 without one.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(waterfallSpanCount(), StaggeredGridLayoutManager.VERTICAL);
                pullRecyclerView.setLayoutManager(layoutManager);
                break;
            case HORIZONTAL:
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(pullRecyclerView.getContext());
                horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                pullRecyclerView.setLayoutManager(horizontalLayoutManager);
                break;
            case VERTICAL:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(pullRecyclerView.getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                pullRecyclerView.setLayoutManager(linearLayoutManager);
                break;
            case FLOW:
                FlexboxLayoutManager flowLayoutManager = new FlexboxLayoutManager(pullRecyclerView.getContext());
                flowLayoutManager.setFlexWrap(FlexWrap.WRAP);
                flowLayoutManager.setFlexDirection(FlexDirection.ROW);
                flowLayoutManager.setAlignItems(AlignItems.STRETCH);
                flowLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                pullRecyclerView.setLayoutManager(flowLayoutManager);
                break;
            default:
                // Total spans come from RvViewManager as a common multiple of every registered
                // spanCount, so each type gets a whole number of spans. With 1080 in total, a type
                // whose spanCount is 3 takes 360 spans, and three fit in a row.
                GridLayoutManager default_ = new NpaGridLayoutManager(pullRecyclerView.getContext(), RvViewManager.getInstance().getSpanCounts());
                default_.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Positions past the end of infos get 0 spans instead of failing on the
                        // list lookup.
                        if (position < infos.size()) {
                            return RvViewManager.getInstance().getSpanSize(infos.get(position).getViewType());
                        }
                        return 0;
                    }
                });
                pullRecyclerView.setLayoutManager(default_);
                break;
        }
    }

    /**
     * Calling false before any true call finds nothing to remove and does nothing.
     */
    public void setRvFloatingValid(boolean valid) {
        if (valid) {
            if (floatingDecoration == null) {
                floatingDecoration = new FloatingDecoration();
            }
            pullRecyclerView.addItemDecoration(floatingDecoration);
        } else {
            if (floatingDecoration != null) {
                pullRecyclerView.removeItemDecoration(floatingDecoration);
            }
        }
    }

    public void setShowRefreshAnimation(Boolean showRefreshAnimation) {
        if (pullRecyclerView != null) {
            pullRecyclerView.setShowRefreshAnimation(showRefreshAnimation);
        }
    }

    /**
     * Shown only while the list is empty, so a reload does not cover content already on screen.
     */
    public void showLoading() {
        if (!hasData()) {
            pullRecyclerView.showLoading(null);
        }
    }

    public void smoothScrollToEnd() {
        if (pullRecyclerView != null && infos.size() > 0) {
            pullRecyclerView.smoothScrollToPosition(infos.size() - 1);
        }
    }

    protected void startFooterRefresh() {
        pullRecyclerView.startFooterRefresh();
    }

    public void startHeaderRefresh() {
        if (pullRecyclerView != null) {
            pullRecyclerView.startHeaderRefresh();
        }
    }

    public void updateApiError(String json) {
        pullRecyclerView.updateApiError(json);
    }

    /**
     * With clear true the list is replaced, with false res is appended; a null res with clear true
     * just empties it. Always ends with a full notifyDataSetChanged.
     */
    public void updateData(ArrayList<BaseRvItemInfo> res, boolean clear) {
        hideLoading();
        if (clear) {
            infos.clear();
        }
        if (null != res) {
            infos.addAll(res);
        }
        updateView();
    }

    public void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateViewByPosition(int index) {
        updateViewByPosition(index, 1);
    }

    protected int waterfallSpanCount() {
        return iRecyclerViewSupport == null ? 2 : iRecyclerViewSupport.waterfallSpanCount();
    }

    public void emptyCheck(String emptyText, int emptyImgId) {
        pullRecyclerView.emptyCheck(emptyText, emptyImgId);
    }

    protected void notifyItemRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    /**
     * Passes -1 as the change payload, which the adapter receives in its payload bind.
     */
    protected void updateViewByPosition(int index, int count) {
        adapter.notifyItemRangeChanged(index, count, -1);
    }

    public void showLoading(String state) {
        if (!hasData()) {
            pullRecyclerView.showLoading(state);
        }
    }

    /**
     * 更新数组数据的引用,做最少量的更新
     */
    public void updateData(ArrayList<BaseRvItemInfo> res) {
        hideLoading();
        if (res != null) {
            // First phase: drop surplus items from the end, highest index first, so each removal
            // index is still valid. Old size 5 and new size 3 removes 4, then 3.
            if (getInfos().size() > res.size()) {
                for (int i = getInfos().size() - 1; i >= res.size(); i--) {
                    getInfos().remove(i);
                    notifyItemRemoved(i);
                }
            }
            // Second phase: after trimming, infos is no longer than res, so every index visited
            // exists in both lists.
            for (int i = 0; i < getInfos().size(); i++) {
                // Items are compared by their JSON form, so a different object with equal content
                // is left alone and not rebound.
                if (!JsonUtil.toJsonString(getInfos().get(i)).equals(JsonUtil.toJsonString(res.get(i)))) {
                    BaseRvItemInfo removeItemInfo = getInfos().set(i, res.get(i));
                    // Rebinds through the adapter when no attached view sits at this index with
                    // the same view type. Otherwise it refreshes the attached view in place with
                    // the new info.
                    if (adapter.getItemView(i) == null || removeItemInfo.getViewType() != res.get(i).getViewType() || !adapter.getItemView(i).isAttached() || adapter.getItemView(i).getPosition() != i) {
                        updateViewByPosition(i);
                    } else {
                        adapter.getItemView(i).updateView(adapter, infos.size(), i, infos.get(i));
                    }
                }
            }
            // Third phase: append what res has beyond the old length, with one insert notification
            // per index. Old size 2 and new size 4 compares 0..1, then inserts 2 and 3.
            if (getInfos().size() < res.size()) {
                for (int i = getInfos().size(); i < res.size(); i++) {
                    getInfos().add(res.get(i));
                    adapter.notifyItemInserted(i);
                }
            }
        }
        // Runs even when res is null, so the empty view follows the current list.
        pullRecyclerView.emptyCheck(null);
    }

    /**
     * Consulted in the constructor for the layout type and, for WATERFALL, the column count.
     */
    public interface IRecyclerViewSupport {

        public RecyclerViewType recyclerViewType();

        /**
         * waterfall需要参数
         */
        public int waterfallSpanCount();
    }
}
