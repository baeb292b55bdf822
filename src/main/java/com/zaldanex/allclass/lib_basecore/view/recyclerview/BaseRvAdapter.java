/*
 * Adapts a list of BaseRvItemInfo rows to RecyclerView. Each row's view type is mapped by
 * RvViewManager to a BaseRvItemView subclass, which is built by reflection and hands back its own
 * BaseRvViewHolder. Binding passes the row's info into the item view through updateView. The
 * RecyclerView attach, detach and recycle callbacks are forwarded to the item view's lifecycle
 * methods. A map from position to a weakly held item view lets callers look up the view currently
 * showing a position.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BaseRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = BaseRvAdapter.class.getSimpleName();
    private Context context;
    protected FragmentManager fragmentManager;
    protected ArrayList<BaseRvItemInfo> infos;
    /**
     * Maps each adapter position to the item view last bound to it. Weak references let recycled
     * or dropped item views be collected without this map keeping them alive.
     */
    private HashMap<Integer, WeakReference<BaseRvItemView>> views = new HashMap<>();

    public BaseRvAdapter(Context context, FragmentManager fragmentManager, ArrayList<BaseRvItemInfo> infos) {
        this.fragmentManager = fragmentManager;
        this.infos = infos;
        this.context = context;
    }

    /**
     * Returns null for a missing list or any out-of-range index, so item views can safely peek at
     * neighbouring rows.
     */
    public BaseRvItemInfo getItem(int position) {
        if (infos == null || position < 0 || position >= infos.size()) {
            return null;
        }
        return infos.get(position);
    }

    @Override
    public int getItemCount() {
        return infos != null ? infos.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (infos != null && infos.size() > position) {
            return infos.get(position).getViewType();
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (infos == null) {
            return;
        }
        // The cast assumes every holder came from onCreateViewHolder below, which only ever
        // produces BaseRvViewHolder instances.
        BaseRvViewHolder baseRvViewHolder = (BaseRvViewHolder) holder;
        BaseRvItemInfo info = infos.get(position);
        BaseRvItemView baseRvItemView = baseRvViewHolder.getBaseView();
        baseRvItemView.updateView(this, infos.size(), position, info);
        // This stores the position in the item view's own tag field, not in the Android View tag.
        baseRvItemView.setTag(position);
        // Removes collected references and any earlier entry for this same item view. Each item
        // view then stays listed under only its newest position: a view bound at 3 and later
        // rebound at 10 loses key 3 and gains key 10.
        Iterator<WeakReference<BaseRvItemView>> iterator = views.values().iterator();
        while (iterator.hasNext()) {
            WeakReference<BaseRvItemView> ref = iterator.next();
            if (ref == null || ref.get() == null || ref.get() == baseRvItemView) {
                iterator.remove();
            }
        }
        views.put(position, new WeakReference<>(baseRvItemView));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type chooses the item view class. If no class is registered, fragmentManager is
        // null, or construction throws, the method returns null.
        Class viewClass = RvViewManager.getInstance().getViewClass(viewType);
        BaseRvViewHolder viewHolder = null;
        if (viewClass != null) {
            try {
                if (fragmentManager != null) {
                    // Every item view class must declare a constructor taking (Context,
                    // FragmentManager, ViewGroup). setAccessible lets that constructor be
                    // non-public.
                    Constructor constructor = viewClass.getDeclaredConstructor(Context.class, FragmentManager.class, ViewGroup.class);
                    constructor.setAccessible(true);
                    viewHolder = ((BaseRvItemView)constructor.newInstance(context, fragmentManager, parent)).getViewHolder();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        BaseRvViewHolder baseRvViewHolder = (BaseRvViewHolder) holder;
        BaseRvItemView baseRvItemView = baseRvViewHolder.getBaseView();
        // Recycling is reported to the item view as a release, which sets its status to RELEASE.
        baseRvItemView.onRelease();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        BaseRvViewHolder baseRvViewHolder = (BaseRvViewHolder) holder;
        BaseRvItemView baseRvItemView = baseRvViewHolder.getBaseView();
        baseRvItemView.onAttached();
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

        // Items whose span size fills all spans take the full width in a staggered grid
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // For example, with 2 spans and a row type whose span size is 2, the item spans the
            // full width; a type with span size 1 does not. This relies on the item view having
            // been bound already, because getInfo() is read here.
            p.setFullSpan(RvViewManager.getInstance().getSpanSize(baseRvItemView.getInfo().getViewType()) == RvViewManager.getInstance().getSpanCounts());
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        BaseRvViewHolder baseRvViewHolder = (BaseRvViewHolder) holder;
        BaseRvItemView baseRvItemView = baseRvViewHolder.getBaseView();
        baseRvItemView.onDetached();
    }

    /**
     * Returns null when nothing was bound at the position, or when the view bound there has since
     * been collected or rebound elsewhere.
     */
    public BaseRvItemView getItemView(int position) {
        if (views.containsKey(position)) {
            WeakReference<BaseRvItemView> value = views.get(position);
            if (value != null && value.get() != null) {
                return value.get();
            }
        }
        return null;
    }

    public boolean isFloatingPosition(int position) {
        // Positions past the end of the list report false.
        if (position < infos.size()) {
            return infos.get(position).isFloating();
        }
        return false;
    }

}
