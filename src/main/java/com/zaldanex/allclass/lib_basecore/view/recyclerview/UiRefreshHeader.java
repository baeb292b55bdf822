/*
 * Pull-down header for SmartRefreshLayout whose image follows the drag and then plays a loop while
 * refreshing. During the drag, onMoving picks a numbered mipmap frame from how far the header is
 * pulled. On entering Refreshing it swaps in an animation drawable and starts it, and onFinish
 * stops it. showRefreshAnimation gates both steps, and setShowRefreshAnimation also resets or
 * clears the image. Subclasses can supply another layout through attachLayoutId, as long as it
 * keeps the two ids looked up in init.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldanex.allclass.lib_basecore.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class UiRefreshHeader extends LinearLayout implements RefreshHeader {
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private final String TAG = UiRefreshHeader.class.getSimpleName();
    private RelativeLayout rl_refreshHeader;
    private View headerView;
    /**
     * True by default; while false, neither the drag frames nor the refreshing loop are shown.
     */
    private boolean showRefreshAnimation = true;

    public UiRefreshHeader(Context context) {
        super(context);
        init(context);
    }

    public UiRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachLayoutId runs from the constructor, so a subclass override runs before that
        // subclass's own fields are set.
        headerView = LayoutInflater.from(getContext()).inflate(attachLayoutId(), this, false);
        rl_refreshHeader = headerView.findViewById(R.id.rl_refreshHeader);
        imageView = headerView.findViewById(R.id.imageView);
        addView(headerView);
    }

    private void logDebug(String message) {
    }

    protected int attachLayoutId() {
        return R.layout.refresh_header;
    }

    public ViewGroup getHeaderView() {
        // Returns the container found by id in the inflated layout; findViewById gives null if the
        // layout lacks that id.
        return rl_refreshHeader;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @NonNull
    @Override
    public ViewGroup getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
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
        logDebug("onMoving isDragging= " + isDragging + ",percent = " + percent + ",offset = " + offset + ",height = " + height + ",maxDragHeight = " + maxDragHeight);
        // percent is the drag distance over the header height, and only values from 0.5 to 1.5
        // pick a frame. pos counts down as the pull grows: 1.5 gives 20, 1.0 gives 29 (29.5
        // truncated) and 0.5 gives 39, so names run from ani_refresh_020 to ani_refresh_039.
        if (percent <= 1.5 && percent >= 0.5 && showRefreshAnimation) {
            int pos = (int) (20 + 19 * (1.5 - percent));
            String name = "ani_refresh_0" + pos;
            // getIdentifier returns 0 for a name with no matching mipmap, and setImageResource(0)
            // then clears the image.
            int drawableId = getContext().getResources().getIdentifier(name, "mipmap", getContext().getPackageName());
            imageView.setImageResource(drawableId);
        }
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
        // Null while no refreshing loop has been started, for example while showRefreshAnimation
        // is false.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        return 200;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        logDebug("newState = " + newState);
        switch (newState) {
            case Refreshing://"正在刷新";
                if (showRefreshAnimation) {
                    // Replaces the drag frame with the looping drawable; the cast fails for a
                    // drawable that is not an animation list, and the null check covers a missing
                    // one.
                    imageView.setImageResource(R.drawable.ani_refresh_pull);
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setShowRefreshAnimation(boolean showRefreshAnimation) {
        // True restores the ani_refresh drawable and false clears the image with resource 0;
        // imageView is set in init, so this works any time after construction.
        this.showRefreshAnimation = showRefreshAnimation;
        imageView.setImageResource(showRefreshAnimation ? R.drawable.ani_refresh : 0);
    }
}
