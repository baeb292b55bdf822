/*
 * Load-more footer for the pull-to-refresh list that shows a looping frame animation while more
 * items load. The animation is started once, when the view is built, and keeps running. The
 * refresh callbacks only switch the spinner image between visible and gone. A separate flag
 * records whether the footer counts as showing.
 */
package com.zaldanex.allclass.lib_basecore.view.pull2refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.view.pull2refresh.callback.FooterCallback;

public class XRVRainbowRecyclerFooter extends LinearLayout implements FooterCallback {
    private ImageView loadingView;
    /**
     * Starts true, so a new footer reports itself as showing before any callback arrives, and only
     * setShowing changes it.
     */
    private boolean showing = true;
    private Context context;

    public XRVRainbowRecyclerFooter(Context context) {
        super(context);
        initView(context);
    }

    public XRVRainbowRecyclerFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void hideFooter(boolean haveData) {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void setShowing(boolean show) {
        // Only the flag is updated here; the spinner's visibility is left to the other callbacks
        // such as showLoading and onLoadFinish.
        if (show == showing) {
            return;
        }
        showing = show;
    }

    @Override
    public void onLoadFinish() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        setShowing(true);
    }

    @Override
    public void onRefreshEnd() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onNoMoreData() {
        loadingView.setVisibility(GONE);
    }


    private void initView(Context context) {
        this.context = context;
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.xrefreshview_rainbow_recycler_footer, this);
        // Inflating with this as the root attaches the layout and returns this view, so these
        // params make the footer fill the list width and wrap its height.
        root.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = root.findViewById(R.id.iv_loading);
        loadingView.setBackgroundResource(R.drawable.xrefreshview_rainbow_loading);
        // The cast needs the background resource to be a frame animation drawable, otherwise it
        // throws ClassCastException and the footer cannot be built.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        // 开始播放动画
        animationDrawable.start();

    }

    @Override
    public int getFooterHeight() {
        return getMeasuredHeight();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void bindRefreshView(XRefreshView xRefreshView) {
    }
}
