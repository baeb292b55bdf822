/*
 * Load-more footer for SmartRefreshLayout that shows a frame animation while more data loads. It
 * inflates the refresh_header layout and takes the image's drawable as an AnimationDrawable at
 * construction. It starts the animation when the layout enters Loading and stops it in onFinish.
 * Translate style makes the footer slide with the content, and the other drag callbacks leave it
 * unchanged.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldanex.allclass.lib_basecore.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class UiRefreshFooter extends LinearLayout implements RefreshFooter {
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private final String TAG = UiRefreshFooter.class.getSimpleName();

    public UiRefreshFooter(Context context) {
        super(context);
        init(context);
    }

    public UiRefreshFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
        imageView = headerView.findViewById(R.id.imageView);
        // The layout's image must carry an animation-list drawable, because any other drawable
        // fails this cast during construction. A missing drawable leaves the field null for the
        // later start and stop calls.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        addView(headerView);
    }

    private void logDebug(String message) {
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is declined, so onHorizontalDrag has nothing to do.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        logDebug("onFinish:success = " + success);
        // Stops the animation whatever the outcome; the returned 200 is the delay in milliseconds
        // the refresh layout waits before closing the footer.
        animationDrawable.stop();
        return 200;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false tells the refresh layout this footer has not taken on a no-more-data
        // display.
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        logDebug("newState = " + newState);
        // Only Loading starts the frames; other states leave them running until onFinish.
        switch (newState) {
            case Loading:
                animationDrawable.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

}
