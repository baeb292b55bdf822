// Stand-in for RollViewPager's RollPagerView: a banner view around a ViewPager that moves to the next
// page every play delay while playing (paused while touched, by pause(), and while detached), reports
// taps on a page to its OnItemClickListener and keeps an optional hint (indicator) view up to date.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends RelativeLayout {

    private final ViewPager viewPager;
    private final GestureDetector tapDetector;
    private PagerAdapter adapter;
    private HintView hintView;
    private OnItemClickListener onItemClickListener;
    private int playDelay;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!playing || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                viewPager.setCurrentItem(loopStart(), false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            schedule();
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateHint();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom attributes in attrs are not read here, so the play delay starts at 0 (no auto-play)
     * until setPlayDelay is called, whereas RollViewPager takes its play delay and hint settings
     * from its rollviewpager_ attributes in the layout file.
     */
    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(realPosition(position));
                }
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    onItemClickListener.onItemClick(realPosition(viewPager.getCurrentItem()));
                }
                return false;
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Milliseconds between pages; 0 stops auto-play. */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        if (playing) {
            schedule();
        }
    }

    /** Shows {@code hint} over the pages; null shows none. */
    public void setHintView(HintView hint) {
        if (hintView instanceof View) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView((View) hint, lp);
        }
        updateHint();
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = pagerAdapter;
        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(dataObserver);
            viewPager.setCurrentItem(loopStart(), false);
        }
        updateHint();
        resume();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void pause() {
        playing = false;
        removeCallbacks(nextPage);
    }

    public void resume() {
        playing = true;
        schedule();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(nextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        removeCallbacks(nextPage);
        if (playing && playDelay > 0) {
            postDelayed(nextPage, playDelay);
        }
    }

    /** First page of the loop: a position in the middle that shows item 0, so both directions scroll. */
    private int loopStart() {
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getLoopStart();
        }
        return 0;
    }

    private int realPosition(int position) {
        if (adapter instanceof LoopPagerAdapter) {
            int real = ((LoopPagerAdapter) adapter).getRealCount();
            return real > 0 ? position % real : 0;
        }
        return position;
    }

    private void updateHint() {
        if (hintView == null) {
            return;
        }
        int count = adapter == null ? 0
                : adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount()
                : adapter.getCount();
        // The hint is always centred in this stub; RollViewPager places it by the gravity given
        // through its hint gravity attribute.
        hintView.initView(count, android.view.Gravity.CENTER);
        hintView.setCurrent(realPosition(viewPager.getCurrentItem()));
    }
}
