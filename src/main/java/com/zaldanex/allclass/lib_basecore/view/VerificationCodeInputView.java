/*
 * Collects a fixed-length digit code and shows each digit in its own box. A hidden EditText laid
 * over the row of boxes receives taps and keyboard input. Its TextWatcher passes every new text to
 * onCodeChanged, which copies one character into each box and then notifies the listener, calling
 * onComplete as well once the text is CODE_LENGTH long. inputCodeClean clears the code by emptying
 * the EditText, which runs through the same path.
 */
package com.zaldanex.allclass.lib_basecore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Digit code entry shown as one box per digit. A transparent EditText over the boxes takes the
 * input; the listener hears every change and, once all boxes are filled, the whole code.
 */
public class VerificationCodeInputView extends RelativeLayout {

    public interface OnInputListener {
        void onInputChanged(String text);

        void onComplete(String code);
    }

    /**
     * Sets both the number of boxes and the EditText's length limit.
     */
    private static final int CODE_LENGTH = 4;

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText editText;
    private OnInputListener onInputListener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gap = dp(8);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xFF333333);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFF2F2F2);
            background.setCornerRadius(dp(4));
            box.setBackground(background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1f);
            // Width 0 with weight 1 makes the boxes equal; the gap goes before every box except
            // the first, so the row has no outer margin.
            params.leftMargin = i == 0 ? 0 : gap;
            row.addView(box, params);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Added after the row, so it sits above the boxes and gets touches first; its 48 dp height
        // matches the boxes.
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and a hidden cursor leave the boxes as the only visible output.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at CODE_LENGTH, so onCodeChanged never sees more characters than there are
        // boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
    }

    private int dp(float value) {
        // The result is truncated toward zero: 8 dp at density 2.75 becomes 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void onCodeChanged(String text) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // For the text "37", the boxes read 3, 7 and two blanks.
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
        // The boxes update even when no listener is set; onComplete fires on every change that
        // leaves exactly CODE_LENGTH characters.
        if (onInputListener != null) {
            onInputListener.onInputChanged(text);
            if (text.length() == CODE_LENGTH) {
                onInputListener.onComplete(text);
            }
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    /**
     * Empties every box, ready for a new code.
     */
    public void inputCodeClean() {
        // This triggers afterTextChanged, so the boxes clear and the listener hears an empty
        // string.
        editText.setText("");
    }
}
