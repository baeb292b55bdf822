package com.zaldanex.allclass.lib_basecore.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zaldanex.allclass.lib_basecore.view.recyclerview.UiRefreshHeader;

/**
 * Pull-to-refresh layout for pages' own layouts. When the layout file gives it no header, it uses
 * the app's UiRefreshHeader.
 */
public class LangRefreshLayout extends SmartRefreshLayout {

    public LangRefreshLayout(Context context) {
        super(context);
    }

    public LangRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mRefreshHeader == null) {
            setRefreshHeader(new UiRefreshHeader(getContext()));
        }
    }
}
