/*
 * Gives item spacing that lets each BaseRvItemView decide its own offsets. For every child, it
 * finds the item view the BaseRvAdapter holds at that child's adapter position and calls its
 * getItemOffsets. A true result means the view has set outRect, and the method stops. In every
 * other case (another adapter, no children, no item view, or false) it falls back to
 * RecyclerView's default, which sets no offset.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent == null) {
            return;
        }
        if (parent.getAdapter() instanceof BaseRvAdapter) {
            if (parent.getChildCount() > 0) {
                BaseRvAdapter baseRvAdapter = (BaseRvAdapter) parent.getAdapter();
                int childPosition = parent.getChildAdapterPosition(view);
                BaseRvItemView rvItemView = baseRvAdapter.getItemView(childPosition);
                if (rvItemView != null) {
                    /**  当且仅当定义的ItemView跟getItemOffsets相关的时候.返回,否则继续往下走*/
                    if (rvItemView.getItemOffsets(parent, outRect, childPosition)) {
                        return;
                    }
                }
            }
        }
        super.getItemOffsets(outRect, view, parent, state);
    }
}
