/*
 * CoordinatorLayout that reports each intercept check to an optional listener without changing the
 * intercept result. onInterceptTouchEvent notifies the listener first and then returns whatever
 * CoordinatorLayout decides.
 */
package com.zaldanex.allclass.lib_basecore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    private OnInterceptTouchListener interceptListener;

    public CustomCoordinatorLayout(Context context) {
        super(context);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener gets no event details and fires for every event that reaches interception,
        // so it can run several times within one gesture.
        if (interceptListener != null)
            interceptListener.onIntercept();
        return super.onInterceptTouchEvent(ev);
    }


    public interface OnInterceptTouchListener {
        void onIntercept();
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptListener = listener;
    }
}
