/*
 * Base for view helpers that hold a Context and a FragmentManager and resize or reposition views
 * in code. Every sizing setter passes its value through getLength, which reads a unit flag (PX, DP
 * or UI_DP) and converts the value to whole pixels. The overloads without a unit treat the value
 * as raw pixels. UI_DP scales against a 375-unit-wide design, using the screen width read once in
 * the constructor. Each setter ignores a null view and calls requestLayout after a change.
 */
package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zaldanex.allclass.lib_utils.DensityUtils;

public abstract class UiView {
    /**
     * Unit flags for getLength; UI_DP means design units on a 375-wide layout.
     */
    protected final int PX = 0;
    protected final int DP = 1;
    protected final int UI_DP = 2;
    private FragmentManager fragmentManager;
    public Context context;
    /**
     * Pixels per design unit, fixed at construction, so a later change in screen width is not
     * picked up.
     */
    private float uiDpScale;

    public UiView(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        // For example, a 1080 px wide screen gives 1080 / 375 = 2.88.
        uiDpScale = getScreenWidth() / 375.0f;
    }

    protected int dip2px(float dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }

    /**
     * Only valid when the context passed in is an Activity; otherwise the cast throws.
     */
    protected Activity getActivity() {
        return (Activity) this.context;
    }

    protected final Context getContext() {
        return this.context;
    }

    public FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    /**
     * An unknown type falls through like PX. The float is truncated, not rounded: 12.9 px becomes
     * 12, and UI_DP 10 on a 2.88 scale becomes 28.
     */
    protected int getLength(float length, int type) {
        switch (type) {
            case PX:
                break;
            case DP:
                length = dip2px(length);
                break;
            case UI_DP:
                length = getUiPx(length);
                break;
        }

        return (int) length;
    }

    protected int getScreenHeight() {
        return DensityUtils.getScreenHeight(getContext());
    }

    protected int getScreenWidth() {
        // Called from the constructor, so the context field must already be assigned, which the
        // constructor does first.
        return DensityUtils.getScreenWidth(getContext());
    }

    protected int getUiPx(float px) {
        return (int) (uiDpScale * px);
    }

    /**
     * Whitespace-only text counts as invalid.
     */
    protected boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    protected void loadingImage(View view, String path) {

    }

    protected void loadingImage(View view, int resourceId, String path) {

    }

    protected void logDebug(String str) {
    }

    protected void logError(String str) {
    }

    protected void logInfo(String str) {
    }

    protected void setBottomMargin(View v, int bottomMargin) {
        setBottomMargin(v, bottomMargin, PX);
    }

    /**
     * Raw-pixel shortcut; use the three-argument form for DP or UI_DP.
     */
    protected void setHeight(View v, int height) {
        setHeight(v, height, PX);
    }

    protected void setLeftMargin(View v, int leftMargin) {
        setLeftMargin(v, leftMargin, PX);
    }

    protected void setMargins(View v, int left, int top, int right, int bottom) {
        setMargins(v, left, top, right, bottom, PX);
    }

    protected void setPadding(View v, int padding) {
        setPadding(v, padding, PX);
    }

    protected void setRightMargin(View v, int rightMargin) {
        setRightMargin(v, rightMargin, PX);
    }

    /**
     * Sets text.
     */
    protected void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        // Null or blank text clears the view. Valid text is set untrimmed, so surrounding spaces
        // stay.
        if (isValid(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    protected void setTopMargin(View v, int topMargin) {
        setTopMargin(v, topMargin, PX);
    }

    protected void setWidth(View v, int width) {
        setWidth(v, width, PX);
    }


    /**
     * Full class name of the runtime subclass, not of UiView.
     */
    protected String tag() {
        return this.getClass().getName();
    }

    protected void setBottomMargin(View v, float bottomMargin, int unit) {
        if (v == null) {
            return;
        }

        // Margins apply only when the layout params support them; other views are left unchanged
        // without error.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = getLength(bottomMargin, unit);
            v.requestLayout();
        }
    }

    protected void setHeight(View v, float height, int unit) {
        if (v == null) {
            return;
        }

        // Expects the view to already have layout params; the converted height goes straight into
        // them.
        v.getLayoutParams().height = getLength(height, unit);
        v.requestLayout();
    }

    protected void setLeftMargin(View v, float leftMargin, int unit) {
        if (v == null) {
            return;
        }

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin = getLength(leftMargin, unit);
            v.requestLayout();
        }
    }

    protected void setMargins(View v, int margin) {
        setMargins(v, margin, PX);
    }

    protected void setPadding(View v, float padding, int unit) {
        // The same converted value is used for all four sides.
        int dp = getLength(padding, unit);
        if (v == null) {
            return;
        }
        v.setPadding(dp, dp, dp, dp);
        v.requestLayout();
    }

    protected void setRightMargin(View v, float rightMargin, int unit) {
        if (v == null) {
            return;
        }

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).rightMargin = getLength(rightMargin, unit);
            v.requestLayout();
        }
    }

    protected void setTopMargin(View v, float topMargin, int unit) {
        if (v == null) {
            return;
        }

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = getLength(topMargin, unit);
            v.requestLayout();
        }
    }

    protected void setWidth(View v, float width, int unit) {
        if (v == null) {
            return;
        }

        v.getLayoutParams().width = getLength(width, unit);
        v.requestLayout();
    }

    protected void setMargins(View v, float left, float top, float right, float bottom, int unit) {
        if (v == null) {
            return;
        }

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(getLength(left, unit), getLength(top, unit), getLength(right, unit), getLength(bottom, unit));
            v.requestLayout();
        }
    }

    protected void setPadding(View v, float left, float top, float right, float bottom) {
        setPadding(v, left, top, right, bottom, PX);
    }

    protected void setMargins(View v, float margin, int unit) {
        setMargins(v, margin, margin, margin, margin, unit);
    }

    protected void setPadding(View v, float left, float top, float right, float bottom, int unit) {
        if (v == null) {
            return;
        }

        v.setPadding(getLength(left, unit), getLength(top, unit), getLength(right, unit), getLength(bottom, unit));
        v.requestLayout();
    }
}
