/*
 * Base RecyclerView adapter: subclasses give the layout for each view type, build the holder from
 * the inflated view and bind each position, while this class does inflation and counting.
 */
package com.zaldanex.allclass.lib_basecore.c;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T,E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {
    protected LayoutInflater inflater;
    protected OnItemClickListener<T> itemClickListener = null;
    /**
     * Public and set directly to the list passed to the constructor, so changes made through that
     * list reach the adapter once it is notified.
     */
    public List<T> items;

    public abstract E createViewHolder(View view,int viewType);

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindItem(E holder,int position);

    public interface OnItemClickListener<T> {
        void onItemClick(T data);
    }

    public BaseRecyclerAdapter() {
        items = new ArrayList<>();
    }

    public BaseRecyclerAdapter(List<T> data) {
        items = data;
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public int getItemCount() {
        return (this.items == null || this.items.size() <= 0) ? 0 : this.items.size();
    }

    public void onBindViewHolder(E holder, int position) {
        bindItem(holder,position);
    }

    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is taken lazily from the first parent's context; inflating with
        // attachToRoot false applies the parent's layout params without adding the view.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return createViewHolder(inflater.inflate(getItemLayoutId(viewType), parent, false),viewType);
    }
}
