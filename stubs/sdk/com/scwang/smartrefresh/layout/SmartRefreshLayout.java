// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no registry
// serves here; written from the app's calls. A FrameLayout that holds a header, the content and a footer: pulling
// the content down past the header's height refreshes, pulling it up past the footer's height loads more, and
// finishRefresh / finishLoadMore close them again. In pure scroll mode it only bounces.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** A pull moves the content by this share of the finger's travel. */
    private static final float DRAG_RATE = 0.5f;
    /** The furthest a pull can go, as a multiple of the header's or footer's height. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_DURATION = 250;

    protected RefreshHeader mRefreshHeader;
    protected RefreshFooter mRefreshFooter;
    protected View mRefreshContent;
    protected RefreshState mState = RefreshState.None;
    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore = false;
    protected boolean mEnablePureScrollMode = false;
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected OnMultiPurposeListener mOnMultiPurposeListener;
    /** The content's offset: above 0 while pulled down, below 0 while pulled up. */
    protected int mSpinner;

    private final int mTouchSlop;
    private float mDownY;
    private float mDragStartY;
    private boolean mIsBeingDragged;
    private int mHeaderHeight;
    private int mFooterHeight;
    private ValueAnimator mAnimator;
    private final RefreshKernel mKernel = new RefreshKernel() {
        @NonNull
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Nothing beyond what FrameLayout reads is taken from attrs, so srl attributes in a layout
     * file such as srlEnableLoadMore or srlEnablePureScrollMode have no effect here, unlike
     * SmartRefreshLayout; only the setters change these flags.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout file: the first RefreshHeader, the first RefreshFooter, and the
        // first other view as the content.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mRefreshFooter == null) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
        // A footer found in the layout leaves load-more off until setEnableLoadMore(true) is
        // called; SmartRefreshLayout turns load-more on by itself when it has a footer, unless
        // load-more was set by hand.
        updateFooterVisibility();
    }

    public RefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        mHeaderHeight = 0;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        View header = mRefreshHeader != null ? mRefreshHeader.getView() : null;
        View footer = mRefreshFooter != null ? mRefreshFooter.getView() : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childLeft = getPaddingLeft() + ((LayoutParams) child.getLayoutParams()).leftMargin;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (child == header) {
                // Above the top edge, shown as the content moves down.
                child.layout(childLeft, -childHeight, childLeft + childWidth, 0);
            } else if (child == footer) {
                // Below the bottom edge, shown as the content moves up.
                child.layout(childLeft, height, childLeft + childWidth, height + childHeight);
            } else {
                int childTop = getPaddingTop() + ((LayoutParams) child.getLayoutParams()).topMargin;
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
        if (header != null && header.getMeasuredHeight() != mHeaderHeight) {
            mHeaderHeight = header.getMeasuredHeight();
            mRefreshHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        if (footer != null && footer.getMeasuredHeight() != mFooterHeight) {
            mFooterHeight = footer.getMeasuredHeight();
            mRefreshFooter.onInitialized(mKernel, mFooterHeight, maxDrag(mFooterHeight));
        }
        applySpinner();
    }

    private static int maxDrag(int height) {
        return (int) (height * MAX_DRAG_RATE);
    }

    /**
     * Without a header no pull-down refresh can start here; SmartRefreshLayout adds a default
     * header of its own (or one from its global header creator) when none is given.
     */
    private boolean canPullDown() {
        return mEnablePureScrollMode || (mEnableRefresh && mRefreshHeader != null);
    }

    private boolean canPullUp() {
        return mEnablePureScrollMode || (mEnableLoadMore && mRefreshFooter != null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshContent == null || mState != RefreshState.None) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
                    // A pull starts only where the content cannot scroll any further that way.
                    if (dy > 0 && canPullDown() && !mRefreshContent.canScrollVertically(-1)) {
                        mIsBeingDragged = true;
                    } else if (dy < 0 && canPullUp() && !mRefreshContent.canScrollVertically(1)) {
                        mIsBeingDragged = true;
                    }
                    mDragStartY = ev.getY();
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mState == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    return onInterceptTouchEvent(ev);
                }
                int spinner = (int) ((ev.getY() - mDragStartY) * DRAG_RATE);
                if (spinner > 0) {
                    spinner = canPullDown() ? Math.min(spinner, Math.max(maxDrag(mHeaderHeight), 1)) : 0;
                } else {
                    spinner = canPullUp() ? Math.max(spinner, -Math.max(maxDrag(mFooterHeight), 1)) : 0;
                }
                moveSpinner(spinner, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onReleased();
                    return true;
                }
                return false;
            default:
                return mIsBeingDragged;
        }
    }

    /**
     * Moves the content (and the header or footer with it) to the given offset and tells the header or footer,
     * and the multi-purpose listener, how far it is pulled. While dragging, the state follows the distance.
     */
    protected void moveSpinner(int spinner, boolean isDragging) {
        mSpinner = spinner;
        applySpinner();
        if (spinner >= 0 && mRefreshHeader != null) {
            float percent = mHeaderHeight == 0 ? 0 : spinner * 1f / mHeaderHeight;
            if (isDragging && !mEnablePureScrollMode && mEnableRefresh) {
                setState(spinner >= mHeaderHeight && spinner > 0 ? RefreshState.ReleaseToRefresh
                        : spinner > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
            }
            mRefreshHeader.onMoving(isDragging, percent, spinner, mHeaderHeight, maxDrag(mHeaderHeight));
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onHeaderMoving(mRefreshHeader, isDragging, percent, spinner, mHeaderHeight, maxDrag(mHeaderHeight));
            }
        }
        // The multi-purpose listener hears no footer moves in this stub, though SmartRefreshLayout
        // also reports them through its onFooterMoving callback.
        if (spinner <= 0 && mRefreshFooter != null) {
            float percent = mFooterHeight == 0 ? 0 : -spinner * 1f / mFooterHeight;
            if (isDragging && !mEnablePureScrollMode && mEnableLoadMore) {
                setState(-spinner >= mFooterHeight && spinner < 0 ? RefreshState.ReleaseToLoad
                        : spinner < 0 ? RefreshState.PullUpToLoad : RefreshState.None);
            }
            mRefreshFooter.onMoving(isDragging, percent, -spinner, mFooterHeight, maxDrag(mFooterHeight));
        }
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(mSpinner);
        }
    }

    private void onReleased() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    /**
     * Only the header and footer are told of state changes here; SmartRefreshLayout also passes
     * each change to the multi-purpose listener's onStateChanged.
     */
    protected void setState(RefreshState state) {
        RefreshState oldState = mState;
        if (oldState == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, oldState, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, oldState, state);
        }
    }

    private void animateSpinner(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mSpinner == target) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(animation -> moveSpinner((Integer) animation.getAnimatedValue(), false));
        mAnimator.start();
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, mHeaderHeight, maxDrag(mHeaderHeight));
            mRefreshHeader.onStartAnimator(this, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        animateSpinner(mRefreshHeader != null ? mHeaderHeight : 0);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (mRefreshFooter != null) {
            mRefreshFooter.onReleased(this, mFooterHeight, maxDrag(mFooterHeight));
            mRefreshFooter.onStartAnimator(this, mFooterHeight, maxDrag(mFooterHeight));
        }
        animateSpinner(mRefreshFooter != null ? -mFooterHeight : 0);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onLoadMore(this);
        }
    }

    /**
     * Closes the header or footer after the delay it asks for, unless a new refresh or load started meanwhile.
     */
    private void finish(RefreshInternal internal, RefreshState finishState, boolean success) {
        int delay = internal != null ? internal.onFinish(this, success) : 0;
        setState(finishState);
        postDelayed(() -> {
            if (mState == finishState) {
                setState(RefreshState.None);
                animateSpinner(0);
            }
        }, Math.max(delay, 0));
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mEnablePureScrollMode || mState != RefreshState.None) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || mEnablePureScrollMode || mState != RefreshState.None) {
            return false;
        }
        startLoadMore();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Here the close waits only for the delay the header's onFinish asks for;
        // SmartRefreshLayout's finishRefresh() and finishLoadMore() without a delay argument also
        // keep the animation shown until about a second has passed since it started.
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            finish(mRefreshHeader, RefreshState.RefreshFinish, success);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            finish(mRefreshFooter, RefreshState.LoadFinish, true);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        updateFooterVisibility();
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        updateFooterVisibility();
        return this;
    }

    private void updateFooterVisibility() {
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setVisibility(mEnableLoadMore && !mEnablePureScrollMode ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mOnMultiPurposeListener = listener;
        return this;
    }
}
