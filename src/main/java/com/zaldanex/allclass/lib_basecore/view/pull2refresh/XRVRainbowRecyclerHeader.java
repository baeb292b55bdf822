/*
 * Pull-to-refresh header that shows a rainbow loading image in one of two colour styles. While the
 * user drags, onPullProgress maps pull progress onto one of nineteen still frames. Once refreshing
 * starts, a frame animation drawable replaces them and loops until the refresh stops. The
 * refreshing flag hands control from the pull frames to the running animation and back again. An
 * optional listener receives each pull update that arrives while not refreshing.
 */
package com.zaldanex.allclass.lib_basecore.view.pull2refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.view.pull2refresh.callback.HeaderCallback;

public class XRVRainbowRecyclerHeader extends LinearLayout implements HeaderCallback {
    private ImageView loadingView;
    private boolean refreshing = false;
    private boolean whiteStyle = false;
    private AnimationDrawable animationDrawable;

    public XRVRainbowRecyclerHeader(Context context) {
        super(context);
        initView(context);
    }

    /**
     * whiteStyle is set after initView has run, which works because it is only read later, when a
     * frame is picked or the animation starts.
     */
    public XRVRainbowRecyclerHeader(Context context, boolean whiteStyle) {
        this(context);
        this.whiteStyle = whiteStyle;
    }

    public XRVRainbowRecyclerHeader(Context context, boolean whiteStyle, ProgressListener progressListener) {
        this(context, whiteStyle);
        this.progressListener = progressListener;
    }


    public XRVRainbowRecyclerHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.xrefreshview_rainbow_recycler_header, this).findViewById(R.id.iv_loading);
    }

    @Override
    public void onStartRefreshing() {
        startAnimation();
    }

    @Override
    public void onHeaderFinish() {
    }

    @Override
    public void onReleaseToRefresh() {
    }


    @Override
    public void setRefreshTime(long lastRefreshTime) {
    }

    @Override
    public void showHeader() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onStopRefresh(boolean succeed) {
        stopAnimation();
    }

    @Override
    public void hideHeader() {
        setVisibility(GONE);

    }

    public void startAnimation() {
        refreshing = true;
        // The drawable is reloaded on each start, so whichever style is set at that moment decides
        // which animation plays.
        loadingView.setBackgroundResource(whiteStyle ? R.drawable.xrefreshview_rainbow_white_loading : R.drawable.xrefreshview_rainbow_loading);
        animationDrawable = (AnimationDrawable) loadingView.getBackground();
        // 开始播放动画
        animationDrawable.start();
    }

    public void stopAnimation() {
        // The null check covers a stop that arrives before any start has created the drawable.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        // After stopping, the last animation frame stays on screen until the next pull update sets
        // a still frame again.
        refreshing = false;
    }


    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }

    // 帧动画的图片的ID对应的数组
    private int[] colorFrames = new int[]{R.mipmap.ani_refresh_001, R.mipmap.ani_refresh_002, R.mipmap.ani_refresh_003, R.mipmap.ani_refresh_004
            , R.mipmap.ani_refresh_005, R.mipmap.ani_refresh_006, R.mipmap.ani_refresh_007, R.mipmap.ani_refresh_008
            , R.mipmap.ani_refresh_009, R.mipmap.ani_refresh_010, R.mipmap.ani_refresh_011, R.mipmap.ani_refresh_012
            , R.mipmap.ani_refresh_013, R.mipmap.ani_refresh_014, R.mipmap.ani_refresh_015, R.mipmap.ani_refresh_016
            , R.mipmap.ani_refresh_017, R.mipmap.ani_refresh_018, R.mipmap.ani_refresh_019};
    private int[] whiteFrames = new int[]{R.mipmap.ani_refresh_white_001, R.mipmap.ani_refresh_white_002, R.mipmap.ani_refresh_white_003, R.mipmap.ani_refresh_white_004
            , R.mipmap.ani_refresh_white_005, R.mipmap.ani_refresh_white_006, R.mipmap.ani_refresh_white_007, R.mipmap.ani_refresh_white_008
            , R.mipmap.ani_refresh_white_009, R.mipmap.ani_refresh_white_010, R.mipmap.ani_refresh_white_011, R.mipmap.ani_refresh_white_012
            , R.mipmap.ani_refresh_white_013, R.mipmap.ani_refresh_white_014, R.mipmap.ani_refresh_white_015, R.mipmap.ani_refresh_white_016
            , R.mipmap.ani_refresh_white_017, R.mipmap.ani_refresh_white_018, R.mipmap.ani_refresh_white_019};


    /**
     * Optional and may be null, in which case pull progress is only used to pick frames.
     */
    ProgressListener progressListener;

    public interface ProgressListener {

        void onProgress(double progress, int offset, int headHeight);
    }

    @Override
    public void onPullProgress(double progress, int offset, int headHeight) {
        // While refreshing, pull updates must not replace the running animation background, and
        // the listener is not told about them either.
        if (refreshing) {
            return;
        }
        // Example: progress 0.5 gives 9, the tenth frame, and progress 1.0 gives 18, the last of
        // the nineteen frames.
        int index = (int) (18 * progress);//得到下标位置
        // Progress above 1 would index past the end of the array, so it is clamped to the last
        // index; negative progress is clamped to 0 just below.
        if (index > (whiteStyle ? whiteFrames.length : colorFrames.length) - 1) {
            index = (whiteStyle ? whiteFrames.length : colorFrames.length) - 1;
        }
        if (index < 0) {
            index = 0;
        }
        // Setting a plain frame resource here also replaces any animation drawable left over from
        // the last refresh.
        loadingView.setBackgroundResource(whiteStyle ? whiteFrames[index] : colorFrames[index]);

        if (progressListener != null) {
            progressListener.onProgress(progress, offset, headHeight);
        }
    }
}
