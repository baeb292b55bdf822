/*
 * Extends BaseFragment with a fixed setup path and visibility tracking. provideLayoutResId is
 * sealed to return attachLayoutId, and findViews calls initView, which measures the screen,
 * creates a UiHandler and finds the optional status-bar strip. onStart, onStop, onHiddenChanged
 * and setUserVisibleHint are turned into onPageStayingStart and onPageStayingStop calls, so
 * subclasses can react when the page comes into or leaves view. It also bundles intent-parameter
 * stubs, toasts, message overloads and pixel helpers scaled to a 375-unit design width.
 */
package com.zaldanex.allclass.lib_basecore.base;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.UiHandler;
import com.zaldanex.allclass.lib_basecore.utils.CommonUtils;
import com.zaldanex.allclass.lib_basecore.utils.ToastUtils;
import com.zaldanex.allclass.lib_utils.DensityUtils;

import java.util.ArrayList;

public abstract class BaseUiFragment extends BaseFragment {

    /**
     * Set only through setParent and read back through getParent; nothing else here uses it.
     */
    private BaseUiFragment parent;

    protected int screenWidth;
    private float uiDpScale;

    /**
     * Holds the last value from onHiddenChanged; onStop reads it to avoid reporting a second stop.
     */
    protected boolean isHidden;

    protected UiHandler uiHandler;

    protected abstract int attachLayoutId();


    public void setParent(BaseUiFragment parent) {
        this.parent = parent;
    }

    public BaseUiFragment getParent() {
        return parent;
    }

    public boolean getIsHidden() {
        return isHidden;
    }


    public boolean onBackPressed() {


        return false;
    }

    @Override
    public void scrollToTop() {

    }

    /**
     * Marked final so subclasses can choose their layout only through attachLayoutId.
     */
    @Override
    protected final int provideLayoutResId() {
        return attachLayoutId();
    }

    @Override
    protected void findViews(View rootView) {
        initView(rootView);
    }


    @CallSuper
    protected void initView(View rootView) {

        screenWidth = DensityUtils.getScreenWidth(context);
        // For example, a screen width of 1080 gives a scale of 2.88. Until initView runs the scale
        // is 0, so getUiPx returns 0.
        uiDpScale = screenWidth / 375f;

        uiHandler = new UiHandler();

        // Stays null when the layout has no rl_statusBar; showStatusBarBgWhenTransparent checks
        // for that.
        rl_statusBar = (RelativeLayout) rootView.findViewById(R.id.rl_statusBar);
    }


    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored before the hooks run, so they already see the new hidden state.
        this.isHidden = hidden;

        if (hidden) {
            onPageStayingStop();
        } else {
            onPageStayingStart();
        }

    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);


        if (isVisibleToUser) {
            onPageStayingStart();
        } else {
            onPageStayingStop();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a start on every onStart, whether or not the page is hidden or marked visible.
        onPageStayingStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skips the stop when the page is hidden or not marked visible, because onHiddenChanged or
        // setUserVisibleHint already reported it.
        if (!getIsHidden() && getUserVisibleHint()) {
            onPageStayingStop();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
    }

    protected boolean isPageStayingStatisticsSwitchOpened() {
        return false;
    }

    protected void onPageStayingStart() {


    }

    protected void onPageStayingStop() {


    }


    protected void onPageStayingPingback(long totalStayingTime) {

    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (uiHandler != null) {
            // A null token removes every pending callback and message, so nothing queued on
            // uiHandler runs after the fragment is destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    protected String getStringParams(String key) {

        return "";

    }

    protected boolean getBoolParams(String key) {

        // Reads from the host activity's intent, so the fragment must be attached when this is
        // called.
        return getBoolParams(getActivity().getIntent(), key);

    }


    protected boolean getBoolParams(Intent intent, String key) {

        return false;

    }


    protected <T extends Parcelable> T getParcelableParams(Intent intent, String key) {

        return null;

    }

    protected <T extends Parcelable> ArrayList<T> getListParams(Intent intent, String key) {

        return null;

    }

    protected <T extends Parcelable> ArrayList<T> getListParams(String key) {

        return getListParams(getActivity().getIntent(), key);

    }

    public void onNewIntent(Intent intent) {

    }

    protected void loadingImage(View iv, String path) {

    }



    public interface MessageCallback {

        void onMessage(int what, Object obj);

    }

    public void obtainMessage(int what) {
        // Each short overload fills the missing arguments with null and delegates to the
        // three-argument version.
        obtainMessage(what, null);
    }

    public void obtainMessage(int what, Object obj) {
        obtainMessage(what, obj, null);
    }

    @CallSuper
    public void obtainMessage(int what, Object obj, MessageCallback messageCallback) {


    }

    public void showNoNetworkToast() {

        // Both canned toasts go through showToast, which uses getContext() and ToastUtils.
        showToast("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");

    }


    public void showTimeOutToast() {

        showToast("\u7f51\u7edc\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");

    }


    public void showToast(String toast) {

        ToastUtils.show(getContext(), toast);

    }


    public boolean isFragmentValid() {

        // Returns true only while the fragment is attached and not being removed, and its host
        // activity exists and is neither finishing nor destroyed.
        return !isDetached() && !isRemoving() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();

    }


    protected int getUiPx(float dp) {

        // The cast truncates; for example, 10 dp at a scale of 2.88 gives 28.8, which becomes 28.
        return (int) (uiDpScale * dp);

    }

    protected ViewGroup getWindow() {

        // Returns the decor view of the host activity's window, not this fragment's container.
        return (ViewGroup) getActivity().getWindow().getDecorView();

    }

    protected View getRootView() {

        // Returns the first child of the activity's content frame, which is the activity's own
        // layout root.
        return ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);

    }

    /////////////////////////////////////////////////////////////////////////////
    // 状态栏相关
    /////////////////////////////////////////////////////////////////////////////
    private RelativeLayout rl_statusBar;


    /**
     * 状态栏专用的bg控件
     */
    protected ViewGroup getStatusBarView() {
        return rl_statusBar;
    }

    /**
     * 当头部有可滑动内容（透明）的情况，需要单独显示一个状态栏的bg
     */
    protected void showStatusBarBgWhenTransparent() {


        if (rl_statusBar != null) {
            rl_statusBar.setVisibility(View.VISIBLE);
            // Sets the strip's height to the status-bar height that CommonUtils reports for this
            // context.
            rl_statusBar.getLayoutParams().height = CommonUtils.getStatusBarHeight(getContext());
        }
    }
}
