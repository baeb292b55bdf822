/*
 * Base ListView adapter that holds a list of items and one row layout; getView gets a new or
 * recycled CommonViewHolder for the row and passes it, with the item and position, to the
 * subclass's convert. Data is replaced or appended through updateItems and removed through clear,
 * each of which notifies the list.
 */
package com.zaldanex.allclass.lib_basecore.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    private Context context;
    protected LayoutInflater inflater;
    private int layoutId;

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        items = new ArrayList<>();
    }

    /**
     * With isClear true the current items are dropped first, so passing null empties the adapter;
     * with isClear false the new items are appended. One call can fire two change notifications
     * when both branches run.
     */
    public void updateItems(List<T> items, boolean isClear) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (isClear) {
            this.items.clear();
            notifyDataSetChanged();
        }
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public T getItem(int position) {
        // Out-of-range positions give null, so convert may receive a null item.
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = obtainViewHolder(position, convertView, parent);
        convert(commonViewHolder, getItem(position), position);
        return commonViewHolder.getItemView();
    }

    private CommonViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {
        return CommonViewHolder.obtain(context, convertView, layoutId, position);
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public abstract void convert(CommonViewHolder holder, T t, int pos);
}
