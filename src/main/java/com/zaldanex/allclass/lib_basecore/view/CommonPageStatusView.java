/*
 * Status placeholder that inflates view_voice_abnormal and drives one icon and one message. Error
 * calls show a static image, loading calls run the ani_loading frame animation as the icon's
 * background, and stopLoading ends it. Both states share the same two child views, so each call
 * clears what the other set: error calls clear the background and loading calls clear the image.
 * showLoadingAnimation is the only call that hides the message.
 */
package com.zaldanex.allclass.lib_basecore.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldanex.allclass.lib_basecore.R;

public class CommonPageStatusView extends FrameLayout {

    private ImageView iconView;
    private TextView  messageView;

    public CommonPageStatusView(@NonNull Context context) {
        this(context, null);
    }

    public CommonPageStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from the two-argument constructor, which the one-argument constructor chains to, so
     * both child references exist once construction ends.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_voice_abnormal, this, true);
        iconView = findViewById(R.id.iv_img);
        messageView = findViewById(R.id.tv_text);
    }


    public void showError(int imgId, int msgId) {
        // Clearing the background keeps the loading animation from showing behind the error image;
        // a zero imgId keeps the previous image, and a zero msgId keeps the previous text and
        // visibility.
        iconView.setBackgroundResource(0);
        if (imgId != 0 )
            iconView.setImageResource(imgId);

        if (msgId != 0) {
            messageView.setText(getContext().getString(msgId));
            messageView.setVisibility(VISIBLE);
        }
    }

    public void showErrorWithMessage(int iconId, String msg) {
        if (iconId != 0)
            iconView.setImageResource(iconId);
        iconView.setBackgroundResource(0);
        messageView.setText(msg);
        messageView.setVisibility(VISIBLE);
    }

    public void showLoading(String msg) {
        iconView.setImageResource(0);
        iconView.setBackgroundResource(R.drawable.ani_loading);
        // The background is read back after it is set, because a frame animation only runs once
        // start() is called.
        AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getBackground();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        if (msg != null && !msg.isEmpty()) {
            messageView.setText(msg);
        } else {
            // A null or empty msg falls back to the page_loading string.
            messageView.setText(R.string.page_loading);
        }
        messageView.setVisibility(VISIBLE);
    }

    public void showLoadingAnimation() {
        messageView.setVisibility(GONE);
        iconView.setImageResource(0);
        iconView.setBackgroundResource(R.drawable.ani_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getBackground();
        if (animationDrawable != null)
            animationDrawable.start();
    }

    public void stopLoading() {
        // After an error call the background is null, so the cast gives null and stop is skipped.
        AnimationDrawable ani = (AnimationDrawable) iconView.getBackground();
        if (ani != null) {
            ani.stop();
        }
        iconView.setImageResource(0);
        iconView.setBackgroundResource(0);
        // The text is reset to the loading string, but the message visibility stays as it was.
        messageView.setText(R.string.page_loading);
    }
}
