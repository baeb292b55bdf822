/*
 * Builds a modal two-button dialog whose views are inflated once in the constructor and then
 * changed through setters, before or after show(). The setters check the cached view fields and
 * ignore null input. The button setters also ignore empty input, except that an empty left text
 * hides the left button. A click on either button is passed to the optional ButtonClickListener,
 * and the dialog then dismisses itself whichever branch ran. onCreate installs the prebuilt root
 * view and makes the dialog non-cancelable, so only the buttons close it.
 */
package com.zaldanex.allclass.lib_basecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanex.allclass.lib_basecore.R;

/**  
 * <p>Description: 通用的两个按钮的弹窗</p> 
 *  
 */
public class CommonTwoBtnDialog extends Dialog implements View.OnClickListener {

    /**
     * May stay null; a click then only dismisses the dialog.
     */
    private ButtonClickListener listener;
    /**
     * Inflated in the constructor and installed as the content view in onCreate.
     */
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout buttonsLayout;

    public CommonTwoBtnDialog(Context context) {
        super(context, R.style.dialogNormalStyle);
        // Inflating here, not in onCreate, lets every setter work on the views before show() is
        // ever called.
        initViews();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置内容的字体颜色
     *
     * @param resID 颜色资源的id
     */
    public void setContentTextColor(int resID) {
        if (contentView != null) {
            // resID is a color resource id, not an ARGB value; it is resolved through the dialog
            // context's resources.
            contentView.setTextColor(getContext().getResources().getColor(resID));
        }
    }

    /**
     * 设置左边的按钮的文案
     *
     * @param resId 左边按钮的文案的id
     */
    public void setLeftButtonText(int resId) {
        setLeftButtonText(getContext().getString(resId));
    }

    /**
     * 设置标题文案
     *
     * @param tileText 标题文案
     */
    public void setTitleText(String tileText) {
        // A null title leaves the title view as it is; any non-null title, even an empty one,
        // makes the view visible.
        if (tileText != null && titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(tileText);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two buttons skip the listener but still reach dismiss
        // below.
        if (v.getId() == R.id.common_dialog_left_btn) {
            if (listener != null) {
                listener.onLeftClick();
            }
        } else if (v.getId() == R.id.common_dialog_right_btn) {
            if (listener != null) {
                listener.onRightClick();
            }
        }
        // The listener runs before dismiss, so inside its callback the dialog is still showing.
        dismiss();
    }

    /**
     * 按钮点击事件的监听
     */
    public interface ButtonClickListener {

        void onRightClick();

        void onLeftClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView != null) {
            setContentView(rootView);
            setCancelable(false);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Routes the framework's setTitle(int) into the layout's own title view rather than the
        // window title.
        setTitleText(getContext().getString(titleId));
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common_two_btn, null);
        titleView = (TextView) rootView.findViewById(R.id.common_dialog_title);
        contentView = (TextView) rootView.findViewById(R.id.common_dialog_content);
        leftButton = (TextView) rootView.findViewById(R.id.common_dialog_left_btn);
        rightButton = (TextView) rootView.findViewById(R.id.common_dialog_right_btn);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.btns_lay);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setRightButtonText(String text) {
        // A null or empty text keeps the current right label; unlike the left button, the right
        // one is never hidden.
        if (!TextUtils.isEmpty(text) && rightButton != null) {
            rightButton.setText(text);
        }
    }

    public void setLeftButtonText(String text) {
        // An empty text hides the left button with GONE, so only the right button remains; a later
        // non-empty text shows it again.
        if (leftButton != null && buttonsLayout != null) {
            if (!TextUtils.isEmpty(text)) {
                leftButton.setText(text);
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(getContext().getString(resId));
    }

    public void setContentText(int resId) {
        setContentText(getContext().getString(resId));
    }

    public void setContentText(String contentString) {
        if (contentString != null && contentView != null) {
            contentView.setText(contentString);
        }
    }

    /**
     * 设置内容文案的左右上下的图片
     * @param left 左侧
     * @param top 上面
     * @param right 右侧
     * @param bottom 下面
     */
    public void setContentDrawables(int left, int top, int right, int bottom) {
        if (contentView != null) {
            // The arguments are drawable resource ids, where 0 means no drawable on that side.
            contentView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
}
