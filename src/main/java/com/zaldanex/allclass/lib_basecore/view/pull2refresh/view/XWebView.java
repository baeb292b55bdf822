/*
 * Subclasses WebView so callers can ask whether the page is scrolled all the way down, and makes
 * computeVerticalScrollRange public for use by other classes.
 */
package com.zaldanex.allclass.lib_basecore.view.pull2refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWebView extends WebView {
    public XWebView(Context context) {
        super(context);
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isScrolledToBottom() {
        // The check is true only when the total content height exactly equals the visible height
        // plus the scroll offset; with a 2000 px range, 800 px height and 1200 px scroll it
        // returns true, and any fractional shortfall makes it false.
        return computeVerticalScrollRange() == getHeight() + getScrollY();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
}
