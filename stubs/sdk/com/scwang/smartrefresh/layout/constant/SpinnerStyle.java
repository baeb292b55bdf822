// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle), written from the
// app's calls: the only style the app's headers and footers ask for.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header or footer moves together with the content while it is pulled. */
    Translate
}
