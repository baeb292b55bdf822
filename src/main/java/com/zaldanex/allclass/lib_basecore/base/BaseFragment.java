/*
 * Provides a base fragment that wraps the subclass layout in a FrameLayout, so an error, empty or
 * no-network panel can be layered over it, and that forwards loading indicators to the host
 * BaseActivity. onCreateView inflates the layout only while containerView is still null and
 * returns that same container after that. onViewCreated runs findViews, initData,
 * fetchPageData(true) and registerNotifications once per created view, and onDestroyView
 * unregisters the listeners and clears the flag so the sequence runs again. The error panel is
 * built lazily on first use; the empty screens detach its retry click, and the error screens put
 * it back.
 */
package com.zaldanex.allclass.lib_basecore.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaldanex.allclass.lib_basecore.view.ErrorUiView;
import com.zaldanex.allclass.lib_utils.DensityUtils;

/**
 * @desc 以内容容器Fragment为根
 */
public abstract class BaseFragment extends Fragment implements LoadingView {

    /**
     * Holds the simple name of the runtime subclass, so log tags name the concrete fragment rather
     * than this base class.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach; onCreateView, initErrorUi and marginTop all build views or convert sizes
     * with it, so they need the fragment attached first.
     */
    protected Context context = null;
    /**
     * Bound to the main looper, so runnables given to postDelayed run on the UI thread whichever
     * thread posts them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * rootView is the inflated subclass layout. containerView is the FrameLayout handed to the
     * framework, holding rootView and, once created, the error panel stacked above it.
     */
    protected View rootView = null;
    protected FrameLayout containerView = null;

    protected ErrorUiView errorUiView;
    /**
     * Guards onViewCreated so the setup sequence runs once per view; onDestroyView resets it.
     */
    private boolean isViewCreated = false;

    /**
     * Both overloads ignore a null view; the boolean one maps false to GONE, so the hidden view
     * gives up its space.
     */
    public static void showView(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    public static void showView(View view, boolean isVisible) {
        if (view != null)
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation happens only while containerView is null; later calls hand back the existing
        // container with the same rootView inside it.
        if (containerView == null) {
            // attachToRoot is false because rootView goes into containerView, not into the parent
            // the framework passed in.
            rootView = inflater.inflate(provideLayoutResId(), container, false);
            containerView = new FrameLayout(context);
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containerView.addView(rootView, contentLayoutParams);
        }
        return containerView;
    }

    protected abstract int provideLayoutResId();


    @Override
    public void onDestroyView() {
        // Pairs with registerNotifications in onViewCreated, which runs again for each new view;
        // listeners are released before the base class tears the view down.
        unRegisterNotifications();
        super.onDestroyView();
        isViewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isViewCreated) {
            findViews(view);
            initData();
            // Passes true to mark the first load; the retry click on the error panel passes false.
            fetchPageData(true);
            registerNotifications();

            isViewCreated = true;
        }
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    @Override
    public void showLoading(String text) {
        // Does nothing while the fragment is not marked visible to the user, so an off-screen page
        // does not raise the host's loading indicator.
        if (!getUserVisibleHint())
            return;
        FragmentActivity activity = getActivity();
        // The indicator is shown only when the host is a BaseActivity; other hosts ignore the
        // call.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(text);
        }
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissLoadingDialog() {
        // Returns early once the fragment is no longer added, because there is then no host
        // activity to hide the indicator on.
        if (!isAdded()) return;
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    /**
     * 初始化界面控件
     *
     * @param rootView
     */
    protected void findViews(View rootView) {
    }

    /**
     * 加载数据
     */
    protected void initData() {
    }

    /**
     * 注册广播、activity、fragment更新事件监听
     */
    protected void registerNotifications() {
    }

    /**
     * 取消注册的广播监听
     */
    protected void unRegisterNotifications() {
    }

    public void startRefresh() {

    }

    public final <T extends View> T findViewById(@IdRes int id) {
        // Searches rootView only, so the error panel's children are never found; returns null for
        // NO_ID or before onCreateView has run.
        if (id != View.NO_ID && rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    public void scrollToTop() {

    }

    @Override
    public void showNoNetWorkUI(String msg) {
        // A new panel already gets its retry listener from initErrorUi; an existing one has it
        // reinstalled, because an earlier empty screen may have cleared it.
        if (null == errorUiView) {
            initErrorUi();
        } else {
            setErrorUiViewOnClickListener();
        }
        errorUiView.showError(msg, getNoNetTryMsg(), getNoNetIcon());
    }

    /**
     * Chooses the weak-network, no-network or generic error panel from the two private checks on
     * msg; whichever branch runs, the panel receives null as its message rather than msg.
     */
    public void showErrorUI(String msg) {
        if (isTimeoutError(msg)) {
            showWeakNetWorkUI(null);
        } else if (isNoNetError(msg)) {
            showNoNetWorkUI(null);
        } else {
            showErrorResponeseUI(null);
        }
    }


    @Override
    public void showWeakNetWorkUI(String msg) {
        if (null == errorUiView) {
            initErrorUi();
        } else {
            setErrorUiViewOnClickListener();
        }
        errorUiView.showError(msg, getWeakNetTryMsg(), getWeakNetIcon());
    }

    @Override
    public void showErrorResponeseUI(String msg) {
        if (null == errorUiView) {
            initErrorUi();
        } else {
            setErrorUiViewOnClickListener();
        }
        // The generic error passes null retry text and icon 0 directly, without consulting the
        // overridable getters.
        errorUiView.showError(msg, null, 0);
    }

    @Override
    public void showEmptyUI(String msg) {
        if (null == errorUiView) {
            initErrorUi();
        }
        // Empty states are not retry targets, so the click listener is cleared even if an error
        // screen set it before.
        disableErrorUiViewOnClickListener();
        errorUiView.showError(msg, getEmptyTryMsg(), getEmptyIcon());
    }

    public void showEmptyUI(@DrawableRes int imageResId, String msg) {
        if (null == errorUiView) {
            initErrorUi();
        }
        disableErrorUiViewOnClickListener();
        errorUiView.showError(msg, getEmptyTryMsg(), imageResId);
    }

    public void showNoDataView(@DrawableRes int imgResId, String msg) {
        if (null == errorUiView) {
            initErrorUi();
        }
        disableErrorUiViewOnClickListener();
        // Uses showErrorIcon with the caller's icon and message only; no retry text is shown.
        errorUiView.showErrorIcon(imgResId, msg);
    }


    /**
     * Installs the same action as initErrorUi, in the same order: hide the panel, call
     * fetchPageData(false), then onReload.
     */
    public void setErrorUiViewOnClickListener() {
        if (errorUiView != null && errorUiView.getErrorLl() != null) {
            errorUiView.getErrorLl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorUI();
                    fetchPageData(false);
                    onReload();
                }
            });
        }
    }


    /**
     * Subclasses override these getters to supply panel text and icons; the defaults pass null
     * text and 0 icons to ErrorUiView.
     */
    protected String getNoNetTryMsg() {
        return null;
    }

    protected String getEmptyTryMsg() {
        return null;
    }

    protected String getWeakNetTryMsg() {
        return null;
    }

    @DrawableRes
    protected int getNoNetIcon() {
        return 0;
    }

    @DrawableRes
    protected int getWeakNetIcon() {
        return 0;
    }

    @DrawableRes
    protected int getEmptyIcon() {
        return 0;
    }

    @Override
    public void hideErrorUI() {
        // Hides the panel only when it exists and is currently visible; any other state is left
        // unchanged.
        if (null != errorUiView && errorUiView.getVisibility() == View.VISIBLE) {
            errorUiView.setVisibility(View.GONE);
        }
    }

    public void disableErrorUiViewOnClickListener() {
        if (errorUiView != null && errorUiView.getErrorLl() != null) {
            errorUiView.getErrorLl().setOnClickListener(null);
        }
    }

    public void initErrorUi() {
        // Needs both context and containerView, so it can only run after onAttach and
        // onCreateView.
        errorUiView = new ErrorUiView(context);
        errorUiView.setVisibility(View.GONE);
        errorUiView.getErrorLl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorUI();
                fetchPageData(false);
                onReload();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins come from overridable hooks; by default the panel is inset 200 dp from the top
        // and 0 from the bottom.
        layoutParams.bottomMargin = marginBottom();
        layoutParams.topMargin = marginTop();
        // Added after rootView, so the FrameLayout draws it on top of the content.
        containerView.addView(errorUiView, layoutParams);
    }


    protected int marginBottom() {
        return 0;
    }

    protected int marginTop() {
        // DensityUtils turns 200 dp into pixels for the current screen density.
        return DensityUtils.dpToPx(context, 200.0F);
    }

    /**
     * A pending copy of the same runnable is removed first, so repeated calls restart the delay
     * instead of queuing duplicates. For example, two 500 ms calls made 100 ms apart run the
     * runnable once, 600 ms after the first call.
     */
    protected void postDelayed(Runnable runnable, long delayMillis) {

        if (handler != null) {

            if (runnable != null) {

                handler.removeCallbacks(runnable);

            }

            handler.postDelayed(runnable, delayMillis);

        }

    }

    protected void removeRunnable(Runnable runnable) {

        if (handler != null && null != runnable) {

            handler.removeCallbacks(runnable);

        }

    }

    /**
     * Hook for loading page data; first is true when called from onViewCreated and false when
     * called from a retry click.
     */
    protected void fetchPageData(boolean first) {
    }

    protected void onReload() {

    }

    private boolean isTimeoutError(String msg) {
        //todo refactoring code
        return false;
    }

    private boolean isNoNetError(String msg) {
        //todo refactoring code
        return false;
    }
}
