/*
 * RecyclerView holder that keeps its item view's context and an optional data object of type T;
 * bindData and bindDataWithPosition are empty hooks, typed by a separate E, for subclasses to
 * fill.
 */
package com.zaldanex.allclass.lib_basecore.c;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T,E> extends RecyclerView.ViewHolder {
    /**
     * Holds the base class name even in subclasses unless reassigned.
     */
    protected String tag = BaseViewHolder.class.getSimpleName();
    protected T data;
    protected Context context;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    public BaseViewHolder(View itemView, T data) {
        this(itemView);
        this.data = data;
    }

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.tag).append(" : ").append("adapter:");
        // An empty name is printed when data is null.
        sb.append(this.data == null ? "" : this.data.getClass().getSimpleName());
        return sb.toString();
    }

    public void bindData(E data) {

    }

    public void bindDataWithPosition(E data, int position) {

    }
}
