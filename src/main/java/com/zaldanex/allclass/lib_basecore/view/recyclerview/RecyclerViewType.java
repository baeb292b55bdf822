/*
 * Layout choices read by RecyclerViewSupport.setRecyclerViewType; DEAFAULT gets the span-based
 * grid.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

public enum RecyclerViewType {
    DEAFAULT,
    WATERFALL,
    HORIZONTAL,
    FLOW,
    VERTICAL,
}
