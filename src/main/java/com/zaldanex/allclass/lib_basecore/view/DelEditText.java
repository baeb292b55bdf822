/*
 * EditText with a clear button drawn as the right compound drawable, optional space stripping, and
 * optional emoji rejection with a weighted length limit. init loads the drawable, registers this
 * view as its own focus listener and adds a TextWatcher. Focus changes, the onTextChanged override
 * and setText all update the rightVisible flag, and updateRightDrawable then applies it. Touches
 * in the drawable's area either clear the text or go to a listener. When checkEmoji is on the
 * watcher may replace the text itself, and suppressChange marks that replacement so the nested
 * callback skips the checks.
 */
package com.zaldanex.allclass.lib_basecore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.zaldanex.allclass.lib_basecore.R;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class DelEditText extends EditText implements View.OnFocusChangeListener {

    private Drawable rightDrawable;
    /**
     * Whether the clear drawable should show; focus, text changes and setText write it, and
     * updateRightDrawable and onTouchEvent read it.
     */
    boolean rightVisible = false;
    protected int delPadding;
    protected boolean rightDrawableVisible = true;
    /**
     * When false, updateRightDrawable leaves the drawables unchanged and tapping the drawable area
     * no longer clears the text.
     */
    private boolean showDelBtn = true;
    /**
     * Enables the watcher's space-stripping branch, which only runs while checkEmoji is false.
     */
    private boolean filterSpaces = false;
    /**
     * Maximum weighted length while checkEmoji is on: code points above 0xFF count 2 and others
     * count 1, so 16 allows eight Chinese characters or sixteen ASCII ones.
     */
    private int limitByte = 16;
    /**
     * Cursor and text saved before each change, so an emoji insertion can be rolled back to them.
     */
    private int cursorPosition = 0;
    private String lastText;
    /**
     * True while the watcher's own setText runs; the next onTextChanged resets it and skips the
     * emoji check.
     */
    private boolean suppressChange = false;
    /**
     * Turns on emoji rejection, the length limit and weighted counting in getTextLength.
     */
    private boolean checkEmoji = false;

    /** rightDrawable 触摸监听 */
    private OnRightDrawableTouchListener rightDrawableTouchListener;
    /** 输入长度监听 */
    private OnTextLengthListener textLengthListener;
    private Context context;

    Verify verify;

    public enum Verify {
        NUMBER,
        WORDS,
        CHINESE,
        ALL,
        NUMBER_WORDS
    }

    /**
     * An interface for listening for drawableRight touch events.
     */
    public interface OnRightDrawableTouchListener {
        public void onRightDrawableTouch(final MotionEvent event);
    }


    /**
     * Each constructor stores the context for dpToPx and then runs init.
     */
    public DelEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void addTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Skipped during a self-made change, so lastText keeps the text that a rollback
                // restores.
                if (!checkEmoji || suppressChange) {
                    return;
                }
                cursorPosition = getSelectionEnd();
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (checkEmoji) {
                    /**
                     * 以下3行代码, 是为了解决键盘自动补全的bug (ifly输入法)
                     */
                    if (suppressChange) {
                        // This change came from the watcher's own setText, so the flag is reset
                        // and the emoji check is skipped.
                        suppressChange = false;
                    }else {
                        // Changes of fewer than two characters cannot hold a surrogate pair, so
                        // they are not scanned.
                        if (count >= 2) {//表情符号的字符长度最小为2
                            CharSequence input = null;
                            try {
                                // Scans from the saved cursor to the end, which covers the
                                // inserted text; if the text is now shorter than the saved cursor,
                                // the whole text is scanned instead.
                                input = s.subSequence(cursorPosition, s.length());
                            } catch (IndexOutOfBoundsException ex) {
                                input = s.subSequence(0, s.length());
                            }
                            if (containsEmoji(input.toString())) {
                                suppressChange = true;
                                // Restores the text from before the insertion and puts the cursor
                                // at the end; this setText triggers a nested onTextChanged that
                                // resets suppressChange.
                                setText(lastText);
                                Editable text = getText();
                                if (text instanceof Spannable) {
                                    Selection.setSelection(text, text.length());
                                }
                                return;
                            }
                        }
                    }
                    // Runs on every change while checkEmoji is on, including the nested one after
                    // a rollback, because suppressChange has already been reset by then.
                    if(s!=null && s.length()>0 && !suppressChange){
                        truncateToLimit(s.toString());
                    }
                } else {
                    // Strips all spaces, so pasted "a b c" becomes "abc", and puts the cursor at
                    // the change start; the nested change has no spaces left, so it does not
                    // repeat.
                    if (filterSpaces && s.toString().contains(" ")) {
                        String[] str = s.toString().split(" ");
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < str.length; i++) {
                            stringBuffer.append(str[i]);
                        }
                        setText(stringBuffer.toString());
                        setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports getTextLength of the trimmed text after every change, including
                // self-made ones.
                if (textLengthListener != null)
                    textLengthListener.onLengthChanged(getTextLength(getText().toString().trim()));
            }
        });
    }

    /**
     * True only for one or more ASCII letters; an empty string gives false.
     */
    public static boolean isLetters(String name) {
        String reg = "^[a-zA-Z]+$";
        return name.matches(reg);
    }

    private boolean containsEmoji(String source) {

        // Matches a surrogate pair whose high half is one of the three listed values and whose low
        // half is any low surrogate; the pattern is compiled again on every call.
        Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]");
        Matcher m = p.matcher(source);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否全部是中文
     * @param text
     * @return
     */
    public static boolean isChineseOnly(String text) {
            return text.matches("^[\u4e00-\u9fa5]+$");
    }

    /**
     * Cuts the text at the first index where the running weight passes limitByte; with the default
     * 16, eight Chinese characters weigh 16 and a ninth at index 8 makes 18, so the text becomes
     * the first eight.
     */
    private void truncateToLimit(String s) {
        if(s==null || s.length()==0){
            return;
        }
        int textLength = 0;
        for (int i = 0; i < s.length(); i++) {
            // At a high surrogate codePointAt returns the full code point, and at the following
            // low surrogate it returns that surrogate alone, so a surrogate pair adds 2 at each of
            // its indexes, 4 in total.
            int codePoint = s.codePointAt(i);
            if (codePoint > 0xFF) {// 汉字
                textLength += 2;
            } else {//单个字符
                textLength += 1;
            }
            if(textLength > limitByte && i>0){
                int end = i;
                // If the cut falls inside a surrogate pair, the text is cut before the pair so it
                // is not split; when the pair starts the text (i is 1) there is no earlier cut
                // point and scanning continues.
                if (Character.isLowSurrogate(s.charAt(i)) && Character.isHighSurrogate(s.charAt(i - 1))) {
                    if (i == 1) {
                        continue;
                    }
                    end = i - 1;
                }
                // Marks the replacement as self-made before setText, so the watcher skips the
                // emoji check for it.
                suppressChange = true;
                setText(s.substring(0, end));
                Editable text = getText();
                Selection.setSelection(text, text.length());
                return;
            }
        }
    }

    /**
     * Applies rightVisible to the right slot; the left, top and bottom slots are always set to
     * null as well.
     */
    public void updateRightDrawable() {
        if (!showDelBtn) {
            return;
        }

        if (rightVisible) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Only records the flag; nothing is redrawn until updateRightDrawable runs, for example on the
     * next text or focus change.
     */
    public void setDelVisible(boolean visible) {
        rightVisible = visible;
    }

    /**
     * 是否过滤掉空格
     */
    public void filterSpaces() {
        // The flag lets the watcher strip spaces from multi-character input such as pastes, which
        // the filter below lets through.
        filterSpaces = true;
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Only a source that is exactly one space is dropped; returning null keeps the
                // source as typed.
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        InputFilter[] oldFilters = getFilters();
        // Appends to the existing filters, so filters set elsewhere, such as a maximum length,
        // keep working.
        InputFilter[] filters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        filters[oldFilters.length] = filter;
        setFilters(filters);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the cursor moves to the end and the clear button shows only for
        // non-empty text; on losing focus the drawables are cleared at once, even when showDelBtn
        // is false.
        if (hasFocus) {
            Editable editable = getText();
            if (editable != null && editable.length() > 0) {
                setSelection(editable.length());    // 聚焦时光标移至文字末尾
                rightVisible = true;
                postInvalidate();
            } else {
                rightVisible = false;
                postInvalidate();
            }
        } else {
            rightVisible = false;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            postInvalidate();
        }
        updateRightDrawable();
    }




    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Grows the height so the clear drawable plus vertical padding fits; for example a
        // measured 40 px with a 48 px drawable and 8 px padding top and bottom becomes 64.
        final int actualHeight = Math.max(getMeasuredHeight(), rightDrawable.getIntrinsicHeight() + getPaddingBottom() + getPaddingTop());
        setMeasuredDimension(getMeasuredWidth(), actualHeight);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
                                 int lengthAfter) {
        super.onTextChanged(text, start, before, lengthAfter);
        Editable editable = getText();
        // The clear button shows only for non-empty text in a focused field.
        if (editable != null && editable.length() > 0 && isFocused()) {
            rightVisible = true;
            postInvalidate();
        } else {
            rightVisible = false;
            postInvalidate();
        }
        updateRightDrawable();
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        // Without a listener, an ACTION_UP in the drawable area clears the text; the area is every
        // x greater than width minus drawable width minus right padding, for example x > 250 for
        // width 300, drawable 40 and padding 10.
        if (rightDrawableTouchListener == null && showDelBtn && rightVisible && event.getAction() == MotionEvent.ACTION_UP) {// 自动绑定删除动作，即点击删除按钮时清空全部内容
            if (x > getWidth() - rightDrawable.getIntrinsicWidth()
                    - getPaddingRight()) {
                setText("");
            }
        } else if (rightDrawableTouchListener != null && rightVisible && x > getWidth() - rightDrawable.getIntrinsicWidth() - getPaddingRight()) {
            rightDrawableTouchListener.onRightDrawableTouch(event);
        }
        // The event always reaches EditText too, so focus and cursor handling still happen.
        return super.onTouchEvent(event);
    }


    public void setCheckEmoji(boolean checkEmoji) {
        this.checkEmoji = checkEmoji;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(final Drawable leftreal, final Drawable topreal, final Drawable rightreal, final Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(leftreal, topreal, rightreal, bottom);
    }

    /**
     * Takes effect on the next text change; text already entered is not truncated again.
     */
    public void setLimitByte(int limitByte){
        this.limitByte = limitByte;
    }

    /**
     * 设置右边Drawable的点击监听事件
     */
    public void setOnRightDrawableTouchListener(final OnRightDrawableTouchListener rd) {
        this.rightDrawableTouchListener = rd;
    }

    /**
     * onMeasure and onTouchEvent read this drawable's intrinsic size, so it must not be null.
     */
    public void setRightDrawable(Drawable drawable) {
        this.rightDrawable = drawable;
    }

    public void setRightDrawableVisible(final boolean rd) {
        this.rightDrawableVisible = rd;
    }

    public void setRightVisible(boolean rightVisible) {
        this.rightVisible = rightVisible;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null text always hides the clear button; non-empty text shows it only when
        // focused and otherwise leaves the flag as it was.
        super.setText(text, type);
        if (text != null && text.length() > 0) {
            if (isFocused()) {
                rightVisible = true;
            }
        } else {
            rightVisible = false;
        }
        invalidate();
    }

    public void setVerify(Verify verify) {
        this.verify = verify;
    }

    /**
     * Returns the plain char count when checkEmoji is off; otherwise it returns the weighted total
     * halved by integer division, so "ab中" weighs 4 and gives 2, and "a" weighs 1 and gives 0.
     */
    public int getTextLength(String text){
        if(!checkEmoji){
            return text.length();
        }
        int textLength = 0;
        if(text!=null && text.length()>0){
            for (int i = 0; i < text.length(); i++) {
                int codePoint = text.codePointAt(i);
                if (codePoint > 0xFF) {// 汉字
                    textLength += 2;
                } else {//单个字符
                    textLength += 1;
                }
            }
        }
        return textLength/2;
    }

    /**
     * 判断是否为纯数字
     * @param number
     * @return
     */
    public static boolean isDigitsOnly(String number) {
        // Null gives false; the pattern allows zero digits, so an empty string gives true.
        if (number == null) {
            return false;
        }
        String s = "^[0-9]*$";
        return number.matches(s);
    }

    /**
     * 监听
     * @param textLengthListener
     */
    public void setOnTextLengthListener(OnTextLengthListener textLengthListener) {
        this.textLengthListener = textLengthListener;
    }

    /**
     * 统计输入字数interface
     */
    public interface OnTextLengthListener {
        void onLengthChanged(int length);
    }

    public void init() {
        // 根据edittext自动判断输入类型设置filterSpaces
        int inputType = getInputType() - 1;
        if (inputType == InputType.TYPE_TEXT_VARIATION_URI || inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            filterSpaces = true;
        }
        setOnFocusChangeListener(this);
        delPadding = dpToPx(5);
        // onMeasure and onTouchEvent read this drawable's size, so it has to exist from
        // construction onward.
        rightDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_edit_del);
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());

        addTextWatcher();
    }

    private int dpToPx(float dp) {
        // Converts with the context saved by the constructor and the current display density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
