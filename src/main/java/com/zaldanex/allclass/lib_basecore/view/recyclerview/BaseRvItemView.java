/*
 * Gives a RecyclerView row a reusable base. The constructor inflates the layout from
 * attachLayoutId() against the parent, wraps the root in a BaseRvViewHolder that points back to
 * this object, and calls initView. On each bind, BaseRvAdapter calls updateView, which records the
 * row info, position and count and then calls setView to fill the views. The adapter's attach,
 * detach and recycle callbacks move the private status through ATTACHED, DETACHED and RELEASE.
 * Helpers read row data, convert sizes with getUiPx, and compute grid spacing for item
 * decorations.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRvItemView extends UiView {
    private TextView textView;
    private View view;
    private BaseRvViewHolder viewHolder;
    private BaseRvAdapter baseRvAdapter;
    private int itemCounts, position;
    private Object tag;

    /**
     * Stays null until the first lifecycle callback, so each isX check returns false before then.
     * DESTROY is only set by onDestroy.
     */
    private Status status;
    private ViewGroup parent;
    private BaseRvItemInfo info;
    public BaseRvItemView(Context context, FragmentManager fragmentManager, ViewGroup parent) {
        super(context, fragmentManager);
        init(parent);
    }

    /**
     * Runs inside the superclass constructor of any subclass. attachLayoutId and initView
     * therefore run before the subclass's own field initializers, and anything those initializers
     * assign is not yet set.
     */
    private void init(ViewGroup parent) {
        this.parent = parent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the root the parent's layout params
        // without adding it; RecyclerView adds the view itself.
        view = inflater.inflate(attachLayoutId(), parent, false);
        viewHolder = new BaseRvViewHolder(this, context, view);
        initView(context, view);
    }

    protected abstract void initView(Context context, View view);

    protected abstract int attachLayoutId();

    protected abstract void setView();

    protected void showToast(String message) {
    }

    /**
     * The TextView is created once and reused. It is added only when it has no parent, so repeated
     * calls just replace its text. The root view must be a ViewGroup for the cast to succeed.
     */
    protected void showDebugInfo(String str) {
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTextColor(Color.RED);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(layoutParams);
        }
        textView.setText(str);
        if (textView.getParent() == null) {
            ((ViewGroup) view).addView(textView);
        }
    }

    protected final <T extends View> T findViewById(int res) {
        return view.findViewById(res);
    }

    protected int getItemCounts() {
        return itemCounts;
    }

    /**
     * Called by BaseRvAdapter on every bind. Fields are set before setView so the subclass can
     * read getInfo, getPosition and getItemCounts from inside setView.
     */
    public void updateView(BaseRvAdapter baseRvAdapter, int itemCounts, int position, BaseRvItemInfo info) {
        this.info = info;
        this.position = position;
        this.itemCounts = itemCounts;
        this.baseRvAdapter = baseRvAdapter;
        setView();
    }

    public boolean getItemOffsets(@NonNull RecyclerView parent, @NonNull Rect outRect, int position) {
        return false;
    }

    public int getPosition() {
        return position;
    }

    protected void setVisibility(View v, int visibility) {
        // Skipping an unchanged visibility avoids needless layout requests on rebind.
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    public boolean isRelease() {
        return status == Status.RELEASE;
    }

    public boolean isAttached() {
        return status == Status.ATTACHED;
    }

    public boolean isDetached() {
        return status == Status.DETACHED;
    }

    @CallSuper
    public void onAttached() {
        logDebug("onAttached()");
        status = Status.ATTACHED;
    }

    @CallSuper
    public void onDetached() {
        logDebug("onDetached()");
        status = Status.DETACHED;
    }

    @CallSuper
    public void onRelease() {
        logDebug("onRelease()");
        status = Status.RELEASE;
    }

    @CallSuper
    public void onDestroy() {
        logDebug("onDestroy()");
        status = Status.DESTROY;
    }

    public void onWindowFocusChanged() {
        logDebug("onWindowFocusChanged()");
    }

    public int getLocationXInScreen() {
        int[] location = new int[2];
        getView().getLocationOnScreen(location);
        return location[0];
    }
    public int getLocationYInScreen() {
        int[] location = new int[2];
        getView().getLocationOnScreen(location);
        logDebug("getLocationYInScreen:" + location[1]);
        return location[1];
    }

    public int getParentLocationXInScreen() {
        int[] location = new int[2];
        getParent().getLocationOnScreen(location);
        return location[0];
    }

    public int getParentLocationYInScreen() {
        int[] location = new int[2];
        getParent().getLocationOnScreen(location);
        return location[1];
    }

    public View getView() {
        return view;
    }

    public BaseRvViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Reads another row's data payload by index. It returns null before the first bind, when no
     * adapter is known yet, and for out-of-range indexes.
     */
    protected Object getItem(int index) {
        BaseRvItemInfo info = null;
        if (baseRvAdapter != null)
            info = baseRvAdapter.getItem(index);
        return info != null ? info.getData() : null;
    }

    public BaseRvItemInfo getInfo() {
        return info;
    }

    protected String getName() {
        return getInfo() != null && getInfo().getName() != null ? getInfo().getName() : null;
    }

    public Object getData() {
        return getInfo() != null && getInfo().getData()!= null ? getInfo().getData() : null;
    }

    public Object getCallBack() {
        return getInfo() != null && getInfo().getCallBack()!= null ? getInfo().getCallBack() : null;
    }

    protected void setMargins(RelativeLayout.LayoutParams layoutParams, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
         if (layoutParams != null) {
             layoutParams.setMargins(getUiPx(leftMargin), getUiPx(topMargin), getUiPx(rightMargin), getUiPx(bottomMargin));
         }
    }

    protected void setTextSize(TextView textView, int size) {
        // getTextSize reports pixels, so the converted size is compared in pixels and applied in
        // COMPLEX_UNIT_PX only when it differs.
        int sizeScaized = getUiPx(size);
        if (textView.getTextSize() != sizeScaized) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaized);
        }
    }

    protected void setNumberTypeface(TextView textView) {
        if (textView != null) {
            // A new Typeface is created from the asset on every call.
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/LucidaGrande.ttc"));
        }
    }

    // Sets left/right spacing of an item in a grid depending on whether it sits at the left or right edge
    protected void setOutRectLeftRight(Rect outRect, RecyclerView parent, int edgeSpacing, int spacing) {
        // Uses the position recorded at the last bind rather than asking the RecyclerView. Layout
        // managers other than GridLayoutManager leave outRect untouched.
        int adapterPosition = position;
        GridLayoutManager.SpanSizeLookup lp = null;
        int spanCount = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            spanCount = gridLayoutManager.getSpanCount();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            lp = spanSizeLookup;
        }

        if (lp != null) {
            int spanIndex = lp.getSpanIndex(adapterPosition, spanCount);
            int spanSize = lp.getSpanSize(adapterPosition);
            boolean isLeft = spanIndex == 0;
            // An item is on the right edge when its last span is the grid's last span; for
            // example, spanIndex 2 with spanSize 2 in a 4-span grid.
            boolean isRight = (spanIndex + spanSize) == spanCount;
            int leftAll = edgeSpacing;
            int left = spacing;
            // At most two items fit per row here. Edge sides get edgeSpacing and inner sides get
            // half the spacing, so two neighbours add up to one full gap. For example, with 4
            // spans, span size 2 and spacing 20, the left item gets edge/10 and the right item
            // gets 10/edge. A full-width item gets the edge value on both sides. In this branch an
            // item touching neither edge is left unchanged.
            if (spanCount / spanSize <= 2) {
                if (isLeft && isRight) {
                    outRect.left = leftAll;
                    outRect.right = leftAll;
                } else if (isLeft) {
                    outRect.left = leftAll;
                    outRect.right = left / 2;
                } else if (isRight) {
                    outRect.left = left / 2;
                    outRect.right = leftAll;
                }
            } else {
                // Three or more per row: edge items get edgeSpacing outside and 0 inside, and
                // middle items get the full spacing on both sides. For example, with 3 spans of
                // size 1, only the middle column has spacing on each side.
                if (isLeft) {
                    outRect.left = leftAll;
                    outRect.right = 0;
                } else if (isRight) {
                    outRect.left = 0;
                    outRect.right = leftAll;
                } else {
                    outRect.left = left;
                    outRect.right = left;
                }
            }
        }
    }

    protected String getStringById(int id) {
        return getContext().getResources().getString(id);
    }

    public int getSpanSize() {
        // Returns 0 before the first bind, because info is still null then.
        if (info != null) {
            return RvViewManager.getInstance().getSpanSize(info.getViewType());
        }
        return 0;
    }

    public BaseRvAdapter getBaseRvAdapter() {
        return baseRvAdapter;
    }

    protected ViewGroup getParent() {
        // Returns the ViewGroup given at construction, which can differ from the view's current
        // parent.
        return parent;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getLocalPosition() {
        // Returns -1 only before the first bind; an info without an explicit local position yields
        // 0.
        return info != null ? info.getLocalPosition() : -1;
    }

    private enum Status {
        ATTACHED, DETACHED, RELEASE, DESTROY;
    }
}
