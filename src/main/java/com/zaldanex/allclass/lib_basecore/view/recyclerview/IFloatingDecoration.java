/*
 * Exposes the pinned group header's adapter position and on-screen bounds to callers.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.graphics.Rect;

public interface IFloatingDecoration {
    /**
     * @return 返回悬浮的分组View位置
     */
    int getFloatingPosition();

    /**
     * @return 返回悬浮的分组View所在的位置（或父布局）
     */
    Rect getFloatingRect();
}
