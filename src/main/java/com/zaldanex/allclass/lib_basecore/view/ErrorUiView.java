/*
 * Vertical, horizontally centred error panel that inflates view_error_ui and exposes its icon,
 * message, retry text and inner layout to subclasses. showError and showErrorIcon both make the
 * whole view visible before filling in the children.
 */
package com.zaldanex.allclass.lib_basecore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.zaldanex.allclass.lib_basecore.R;

/**
 * 错误布局
 */
public class ErrorUiView extends LinearLayout {

    protected TextView    errorText;
    protected LinearLayout errorLayout;
    protected ImageView   errorIcon;
    protected TextView    retryText;


    public static final int ERROR_TYPE_1 = 1, ERROR_TYPE_2 = 2, ERROR_TYPE_3 = 3, ERROR_TYPE_4 = 4;

    protected int viewState = 0;

    public ErrorUiView(Context context) {
        this(context, null);
    }

    public ErrorUiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorUiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Runs from the three-argument constructor, which the other constructors chain to; an override
     * in a subclass runs before that subclass's own field initialisers.
     */
    protected void initView() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_error_ui, this, true);
        errorIcon = findViewById(R.id.iv_error_tip);
        errorText = findViewById(R.id.tv_error_tip);
        retryText = findViewById(R.id.tv_retry_tip);
        errorLayout = findViewById(R.id.ll_error);
    }

    public LinearLayout getErrorLl() {
        return errorLayout;
    }

    /**
     * An icon id of 0 hides the icon without clearing it, so the previous image is kept for a
     * later call; both texts are always replaced, and null shows as empty.
     */
    public void showError(String msg, String tip, @DrawableRes int icon) {
        setVisibility(VISIBLE);
        if (icon != 0) {
            this.errorIcon.setImageResource(icon);
        }

        errorIcon.setVisibility(icon == 0 ? GONE : VISIBLE);
        errorText.setText(msg);
        retryText.setText(tip);
    }

    public void showErrorIcon(int icon, String showMsg) {
        setVisibility(VISIBLE);
        // Unlike showError, the icon is set even for 0, which clears it; the icon's visibility
        // stays as the last call left it, and the retry text is not changed.
        this.errorIcon.setImageResource(icon);
        errorText.setText(showMsg);
    }

}
