/*
 * Hosts a single BaseFragment returned by attachFragment inside rl_container of a shared layout,
 * with the title bar hidden and the window set to pan for the soft keyboard. Every touch first
 * passes through hideSoftKeyboardOutSide, which hides the keyboard and clears focus when a press
 * lands outside the focused EditText, and then goes on to normal dispatch.
 */
package com.zaldanex.allclass.lib_basecore.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaldanex.allclass.lib_basecore.R;

public abstract class BaseFragmentHolderActivity extends BaseActivity {


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSoftKeyboardOutSide(ev);
        // The result of the keyboard check is ignored, so the touch is still delivered to the
        // views whether or not the keyboard closed.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击输入框以外区域时隐藏键盘
     *
     * @param ev
     * @return
     */
    protected boolean hideSoftKeyboardOutSide(MotionEvent ev) {
        // Only a press-down is checked, so moves and releases never trigger hiding.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return true;
            }
        }
        return false;
    }


    protected boolean isShouldHideInput(View view, MotionEvent event) {

        if (view != null && (view instanceof EditText)) {

            int[] leftTop = {
                    0, 0
            };
            view.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];

            int bottom = top + view.getHeight();

            int right = left + view.getWidth();

            // The bounds are strict, so a press exactly on an edge counts as outside. For example,
            // an EditText at (40,100) of size 200x50 with a press at (300,120) fails x < 240, so
            // this returns true and the keyboard hides.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);

        }

        return false;

    }


    /**
     * A subclass may return null, in which case onCreate adds no fragment.
     */
    protected abstract BaseFragment attachFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the focused field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        showTitleBar(false);
        setContentView(R.layout.activity_fragment);
        // A null fragment leaves the container empty; after a recreation the restored fragment stays.
        BaseFragment baseFragment = attachFragment();
        if (baseFragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rl_container, baseFragment).commit();
        }
    }

    @Override
    public void findViewByIds(View rootView) {


    }

    @Override
    public void initParams() {

    }

    @Override
    public void addListener() {

    }

}
