package com.zaldanex.allclass.lib_basecore.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.zaldanex.allclass.lib_basecore.R;
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView;
import com.zaldanex.allclass.lib_basecore.view.ErrorUiView;

/**
 * Page base. setContentView(layoutResID) puts the page layout under a common title bar (back
 * button, title, right text button) in mRootView, sets up the status bar, then runs the page hooks
 * once, in this order: findViewByIds, initParams, initBaseContent, addListener, fetchPageData.
 * The title bar shows the activity title however it is set (setTitle with a string or a resource
 * id). Loading and error views are laid over the page content on request.
 */
public class BaseActivity extends SwipeBackAppCompatActivity implements LoadingView {

    public ImageView mBaseComBackIv;
    public TextView rightTextBtn;
    private View titleBar;
    private TextView titleTv;
    private FrameLayout contentView;
    private CommonPageStatusView statusView;
    private ErrorUiView errorUiView;
    private CharSequence pageTitle;

    /**
     * Set by showTitleBar, which may run before the content exists; setContentView applies it
     * together with isShowTitleBar().
     */
    private boolean isShowCusBar = true;

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        mRootView = (RelativeLayout) inflater.inflate(R.layout.layout_base_activity, null);
        titleBar = mRootView.findViewById(R.id.id_base_com_title_bar);
        mBaseComBackIv = mRootView.findViewById(R.id.id_base_com_iv_back);
        titleTv = mRootView.findViewById(R.id.id_base_com_tv_title);
        rightTextBtn = mRootView.findViewById(R.id.id_base_com_tv_right);
        contentView = mRootView.findViewById(R.id.id_base_com_content);
        inflater.inflate(layoutResID, contentView, true);
        mBaseComBackIv.setOnClickListener(this::backBtnClick);
        rightTextBtn.setOnClickListener(this::rightTitleClick);
        titleTv.setText(pageTitle);
        mRootView.setBackgroundResource(getActivityBackgroundResource());
        // SwipeBackAppCompatActivity wraps the root in its swipe layout.
        setContentView(mRootView);

        showTitleBar(isShowCusBar && isShowTitleBar());
        if (isOpenImmersive()) {
            initStatusBarMode();
        }
        findViewByIds(mRootView);
        initParams();
        initBaseContent();
        addListener();
        fetchPageData();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        pageTitle = title;
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void showTitleBar(boolean isShowCusBar) {
        this.isShowCusBar = isShowCusBar;
        if (titleBar != null) {
            titleBar.setVisibility(isShowCusBar ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the right title button with this text; empty text hides it.
     */
    public void setRightBtnText(String text) {
        rightTextBtn.setText(text);
        rightTextBtn.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setRightBtnTextColor(@ColorRes int colorRes) {
        rightTextBtn.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Replaces the page background (the root behind the title bar and the content).
     */
    public void setBackgroundResource(@DrawableRes int resId) {
        if (mRootView != null) {
            mRootView.setBackgroundResource(resId);
        }
    }

    protected void showView(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * True draws the page under a transparent status bar; the root is then padded by the status
     * bar height unless immersiveIntoStatusBar() returns true.
     */
    protected boolean isOpenImmersive() {
        return true;
    }

    protected void findViewByIds(View rootView) {
    }

    protected void initParams() {
    }

    protected void initBaseContent() {
    }

    protected void addListener() {
    }

    protected void fetchPageData() {
    }

    protected void backBtnClick(View v) {
        finish();
    }

    protected void rightTitleClick(View v) {
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    @Override
    public void showLoading(String msg) {
        if (contentView == null) {
            return;
        }
        if (statusView == null) {
            statusView = new CommonPageStatusView(this);
            contentView.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        statusView.showLoading(msg);
        statusView.setVisibility(View.VISIBLE);
        statusView.bringToFront();
    }

    @Override
    public void hideLoading() {
        if (statusView != null) {
            statusView.stopLoading();
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetWorkUI(String tip) {
        showErrorUI(tip, true);
    }

    @Override
    public void showWeakNetWorkUI(String tip) {
        showErrorUI(tip, true);
    }

    @Override
    public void showErrorResponeseUI(String tip) {
        showErrorUI(tip, true);
    }

    @Override
    public void showEmptyUI(String tip) {
        showErrorUI(tip, false);
    }

    @Override
    public void hideErrorUI() {
        if (errorUiView != null) {
            errorUiView.setVisibility(View.GONE);
        }
    }

    /**
     * A retryable error view hides itself and fetches the page again when tapped; an empty view
     * ignores taps.
     */
    private void showErrorUI(String tip, boolean retry) {
        if (contentView == null) {
            return;
        }
        if (errorUiView == null) {
            errorUiView = new ErrorUiView(this);
            contentView.addView(errorUiView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorUiView.getErrorLl().setOnClickListener(retry ? v -> {
            hideErrorUI();
            fetchPageData();
        } : null);
        errorUiView.showError(tip, null, 0);
        errorUiView.bringToFront();
    }
}
