// Stand-in for RollViewPager's LoopPagerAdapter: an endless pager adapter over getRealCount() items.
// With more than one item it offers many rounds of them, page p showing item p % realCount; on a data
// change the pager goes back to a page in the middle that shows item 0.
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    private static final int ROUNDS = 1000;

    private final RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
    }

    /** The page view for item {@code position} (a real position, below getRealCount()). */
    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * ROUNDS;
    }

    /** The page where the loop starts: the middle round's first item. */
    public int getLoopStart() {
        int real = getRealCount();
        return real <= 1 ? 0 : real * (ROUNDS / 2);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int real = getRealCount();
        View view = getView(container, real > 0 ? position % real : 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ViewPager pager = rollPagerView == null ? null : rollPagerView.getViewPager();
        if (pager != null && pager.getAdapter() == this) {
            pager.setCurrentItem(getLoopStart(), false);
        }
    }
}
