package com.zaldanex.allclass.lib_basecore.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pull container the XRV rainbow header and footer bind to. Nothing in the app builds one, so it
 * is a plain vertical container with no pull handling of its own.
 */
public class XRefreshView extends LinearLayout {

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
