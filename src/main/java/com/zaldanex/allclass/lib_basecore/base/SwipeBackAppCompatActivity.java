/*
 * Base activity that wraps the views passed to setContentView in a RelativeLayout holding a
 * SwipeBackLayout, so screens can be swiped away, and that manages status bar light or dark mode
 * and top padding. The swipe layout exists only after setContentView has run; before that,
 * enableSwipe, setDragEdge and getSwipeBackLayout do nothing or return null. Subclasses override
 * getActivityBackgroundResource and immersiveIntoStatusBar, and call initStatusBarMode once
 * mRootView is set.
 */
package com.zaldanex.allclass.lib_basecore.base;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil;

public class SwipeBackAppCompatActivity extends AppCompatActivity implements
        SwipeBackLayout.OnSwipeBackListener{
    protected RelativeLayout mRootView;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Remember the last applied status bar mode so a repeated call to the same mode skips
     * StatusBarUtil; each call sets one flag and clears the other, so at most one is true.
     */
    private boolean LightMode = false;
    private boolean DarkMode = false;

    /**
     * Builds a new SwipeBackLayout on every call and replaces the field, so calling setContentView
     * again points the swipe setters at the new layout.
     */
    private View getContainer() {
        RelativeLayout layout = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        layout.addView(swipeBackLayout);
        return layout;
    }

    /**
     * 开启或关闭滑动返回
     */
    protected void enableSwipe(boolean enable){
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnablePullToBack(enable);
        }
    }

    @DrawableRes
    protected int getActivityBackgroundResource(){
        return R.drawable.bg_base_theme;
    }

    /**
     * 获取滑动返回层
     */
    public SwipeBackLayout getSwipeBackLayout(){
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {

    }

    /**
     * 初始化状态栏模式
     */
    protected void initStatusBarMode() {
        // Light mode is applied here unconditionally; a subclass wanting dark mode calls
        // statusBarDarkMode afterwards.
        StatusBarUtil.initStatusBar(this);
        statusBarLightMode();
        // Pads the top of mRootView by the status bar height unless immersiveIntoStatusBar returns
        // true; nothing is padded while no subclass has set mRootView.
        if(mRootView != null){
            mRootView.setPadding(0,immersiveIntoStatusBar() ? 0 : StatusBarUtil.getStatusBarHeight(this),0,0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Drops the saved fragment state so the fragment manager does not recreate fragments from
        // the bundle; this must happen before super.onCreate, which reads it.
        if(savedInstanceState != null){
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the XML root's layout params are not applied; the background
        // goes on the content view before it is wrapped by setContentView(View).
        View view = LayoutInflater.from(this).inflate(layoutResID,null);
        view.setBackgroundResource(getActivityBackgroundResource());
        setContentView(view);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        if (swipeBackLayout != null) {
            swipeBackLayout.setDragEdge(dragEdge);
        }
    }

    /**
     * 状态栏深色模式
     */
    protected void statusBarDarkMode() {
        LightMode = false;
        if (DarkMode) {
            return;
        }
        DarkMode = true;
        // Below API 21 only the flags change.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    /**
     * 状态栏浅色模式
     */
    protected void statusBarLightMode() {
        DarkMode = false;
        if (LightMode) {
            return;
        }
        LightMode = true;
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setStatusBarLightMode(this);
        }
    }

    @Override
    public void setContentView(View view) {
        // A fresh RelativeLayout becomes the real content and the caller's view goes inside its
        // swipe layout.
        super.setContentView(getContainer());
        swipeBackLayout.addView(view);
    }

    /**
     * 状态栏是否沉浸，返回true时根布局不留出状态栏高度的顶部间距
     */
    protected boolean immersiveIntoStatusBar(){
        return false;
    }
}
