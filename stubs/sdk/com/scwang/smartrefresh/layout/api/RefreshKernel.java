// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshKernel), written from the
// app's calls: what the layout hands each header and footer when it sets them up.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.NonNull;

public interface RefreshKernel {
    @NonNull
    RefreshLayout getRefreshLayout();
}
