/*
 * Adds fixed spacing around RecyclerView items: each item gets left and top space, and only the
 * last item also gets right and bottom space.
 */
package com.zaldanex.allclass.lib_basecore.c;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpace = 0;
    private int horizontalSpace = 0;

    public SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = horizontalSpace;
        outRect.top = verticalSpace;
        // With verticalSpace 10 and three items, each item has 10 above it and the third also 10
        // below, so the list ends with the same gap it starts with.
        if (parent.getChildLayoutPosition(view) == state.getItemCount() - 1) {
            outRect.right = horizontalSpace;
            outRect.bottom = verticalSpace;
        }
    }
}
