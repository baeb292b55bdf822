/*
 * Draws a pinned group header over a RecyclerView whose adapter is a BaseRvAdapter. On each
 * onDrawOver pass it finds the nearest floating position at or before the first visible item. It
 * then creates and binds a fresh view holder for that position, measures it, and draws it at the
 * top, shifted upward while the next floating item's top is inside the header's height. The chosen
 * position and the header's visible rectangle are stored in fields and exposed through
 * IFloatingDecoration, so they describe the most recent draw pass.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自由浮动的头部分组View,需绑定到RecyclerView上使用
 */
public class FloatingDecoration extends RecyclerView.ItemDecoration implements IFloatingDecoration {
    /**
     * Reused across draws. It is null before the first header is drawn and reset to null whenever
     * no floating position exists.
     */
    private Rect mFloatingRect = null;
    /**
     * Set to -1 when no item at or before the first visible item is a floating position.
     */
    private int mFloatingPosition = -1;

    /**
     * Adds no offsets, so the header overlays the items instead of reserving space above them.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    }

    /**
     * Measures and lays out only when the view has a pending layout request. Layout is placed at
     * the origin because onDrawOver positions the header by translating the canvas.
     */
    private void ensureFloatingViewLayout(View floatingView, RecyclerView parent) {
        if (floatingView.isLayoutRequested()) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) floatingView.getLayoutParams();
            if (lp == null) {
                logDebug("ensurePinnedHeaderViewLayout:layoutParams = null");
                // The cast assumes the holder's item view got RecyclerView layout params; without
                // them there is nothing to measure against.
                throw new NullPointerException(FloatingDecoration.class.getSimpleName());
            }
            // Exact width is the parent width minus horizontal margins, for example 1080 - 16 - 16
            // = 1048. A positive lp.height is used exactly; MATCH_PARENT and WRAP_CONTENT are
            // negative constants and fall to UNSPECIFIED.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec;
            int heightMode = View.MeasureSpec.EXACTLY;
            if (lp.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, heightMode);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            floatingView.measure(widthSpec, heightSpec);
            floatingView.layout(0, 0, floatingView.getMeasuredWidth(), floatingView.getMeasuredHeight());
        }
    }

    /**
     * 从后向前遍历，到第一个位置
     */
    private int getFloatingViewPosition(int position, BaseRvAdapter adapter) {
        // Scans backward from position inclusive: with floating items at 0 and 5, position 7 gives
        // 5. A position of -1 skips the loop and returns -1.
        for (int index = position; index >= 0; index--) {
            if (adapter.isFloatingPosition(index)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 从当前位置向后遍历，到最后一个位置
     */
    private int getNextFloatingViewPosition(int position, BaseRvAdapter adapter) {
        // Scans forward from position inclusive to the last adapter item, returning -1 if none
        // matches.
        for (int index = position; index < adapter.getItemCount(); index++) {
            if (adapter.isFloatingPosition(index)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getFloatingPosition() {
        return mFloatingPosition;
    }

    @Override
    public Rect getFloatingRect() {
        return mFloatingRect;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Nothing is drawn for other adapter types or an empty list.
        if (!(parent.getAdapter() instanceof BaseRvAdapter) || parent.getChildCount() <= 0) {
            return;
        }
        BaseRvAdapter adapter = (BaseRvAdapter) parent.getAdapter();
        View firstChild = parent.getChildAt(0);
        int firstAdapterPosition = parent.getChildAdapterPosition(firstChild);
        int floatingPosition = getFloatingViewPosition(firstAdapterPosition, adapter);
        mFloatingPosition = floatingPosition;
        logDebug("onDrawOver:firstAdapterPosition = " + firstAdapterPosition + ",floatingPosition = " + floatingPosition);
        if (floatingPosition == -1) {
            mFloatingRect = null;
            return;
        }
        int viewType = adapter.getItemViewType(floatingPosition);
        RecyclerView.ViewHolder viewHolder = null;
        // A new holder is created and bound on every draw pass and is never attached to the
        // parent.
        viewHolder = adapter.onCreateViewHolder(parent, viewType);
        adapter.onBindViewHolder(viewHolder, floatingPosition);
        View floatingView = viewHolder.itemView;
        ensureFloatingViewLayout(floatingView, parent);
        int sectionPinOffset = 0;
        // For each visible floating item whose top lies strictly between 0 and the header height,
        // the offset becomes top - height. Example: height 100, top 40 gives -60, so the header
        // ends where the next one begins. If several match, the last child wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            boolean isFloatingPosition = adapter.isFloatingPosition(parent.getChildAdapterPosition(parent.getChildAt(i)));
            if (isFloatingPosition) {
                int top = parent.getChildAt(i).getTop();
                int height = floatingView.getHeight();
                if (top < height && top > 0) {
                    sectionPinOffset = top - height;
                }
            }
        }
        logDebug("onDrawOver: sectionPinOffset  = " + sectionPinOffset);
        int saveCount = c.save();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) floatingView.getLayoutParams();
        if (layoutParams == null) {
            throw new NullPointerException(FloatingDecoration.class.getSimpleName());
        }
        // Shifts by the left margin and the push-up offset; the clip that follows is in these
        // shifted coordinates.
        c.translate(layoutParams.leftMargin, sectionPinOffset);
        c.clipRect(0, 0, parent.getWidth(), floatingView.getMeasuredHeight());
        logDebug("onDrawOver: parent.getWidth()  = " + parent.getWidth() + ",floatingView.getMeasuredHeight() =" + floatingView.getMeasuredHeight());
        // An opaque white background keeps the items underneath from showing through the header.
        floatingView.setBackgroundColor(Color.parseColor("#ffffff"));
        floatingView.draw(c);
        // Restores the canvas so later drawing is not affected by the translate and clip.
        c.restoreToCount(saveCount);
        if (mFloatingRect == null) {
            mFloatingRect = new Rect();
        }
        // The bottom is the visible part only: height 100 with offset -60 gives a rect bottom of
        // 40.
        mFloatingRect.set(0, 0, parent.getWidth(), floatingView.getMeasuredHeight() + sectionPinOffset);
    }

    private String tag() {
        return FloatingDecoration.class.getSimpleName();
    }

    private void logDebug(String msg) {
    }
}
