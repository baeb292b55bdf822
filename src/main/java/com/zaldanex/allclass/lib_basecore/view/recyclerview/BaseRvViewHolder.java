/*
 * Holds a row's inflated root view together with the BaseRvItemView that inflated it. This lets
 * BaseRvAdapter's callbacks reach the item view through getBaseView. The fields are public and set
 * once in the constructor.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRvViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public Context context;
    public BaseRvItemView baseView;

    public BaseRvViewHolder(BaseRvItemView baseRvItemView, Context context, View view) {
        super(view);
        this.view = view;
        this.context = context;
        this.baseView = baseRvItemView;
    }

    public BaseRvItemView getBaseView() {
        return baseView;
    }
}
