/*
 * Row holder for ListView adapters: it inflates the row layout, stores itself as the row view's
 * tag so a recycled convertView yields the same holder, and caches child views by id. Each
 * chainable setter finds its child through that cache and returns the holder. getViewFromTag gives
 * the same caching for any view by keeping the cache in that view's own tag.
 */
package com.zaldanex.allclass.lib_basecore.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {
    /**
     * Set only at construction; obtain returns a reused holder unchanged, so this is the position
     * the row was first created for.
     */
    private int position;
    private final SparseArray<View> views;
    private View itemView;

    public CommonViewHolder(Context context, int resId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        // Inflated with no parent, so the layout root's params are not applied.
        this.itemView = LayoutInflater.from(context).inflate(resId, null, false);
        this.itemView.setTag(this);
    }

    public static CommonViewHolder obtain(Context context, View view, int resId, int position) {
        // A non-null view must have been created here, because its tag is cast to this class.
        return view == null ? new CommonViewHolder(context, resId, position) : (CommonViewHolder) view.getTag();
    }

    public View getItemView() {
        return this.itemView;
    }

    public int getPosition() {
        return this.position;
    }

    public <T extends View> T getView(int viewId) {
        View view = this.views.get(viewId);
        // The first lookup for an id searches the tree and later ones hit the cache; an id that is
        // not found stores null and is searched again next time.
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * The text and image setters cast the found view, so the id must name a TextView or ImageView
     * respectively.
     */
    public CommonViewHolder setText2(int viewId, String value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public CommonViewHolder setSpannedText(int viewId, Spanned value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public CommonViewHolder setImageResource2(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    public CommonViewHolder setBackgroundColor2(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int drawableId) {
        getView(viewId).setBackgroundResource(drawableId);
        return this;
    }

    public CommonViewHolder setVisibility2(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public CommonViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public static <T extends View> T getViewFromTag(View parent, int viewId) {
        // The parent's tag must be null or a SparseArray; the first call stores a new cache there.
        SparseArray<View> array = (SparseArray) parent.getTag();
        if (array == null) {
            array = new SparseArray();
            parent.setTag(array);
        }
        View view = array.get(viewId);
        if (view == null) {
            view = parent.findViewById(viewId);
            array.put(viewId, view);
        }
        return (T) view;
    }
}
