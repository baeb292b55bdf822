package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.zaldanex.allclass.lib_basecore.R;

/**
 * The list's end row: RecyclerViewSupport.setNoMoreData appends an item of view type -10000 once
 * a list holds all its pages; it takes the whole row.
 */
@RvItem(id = -10000, spanCount = 1)
public class NoMoreDataView extends BaseRvItemView {

    public NoMoreDataView(Context context, FragmentManager fragmentManager, ViewGroup parent) {
        super(context, fragmentManager, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.itemview_no_more_data;
    }

    @Override
    protected void initView(Context context, View view) {
    }

    @Override
    protected void setView() {
    }
}
