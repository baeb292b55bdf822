/*
 * Shows or hides the soft keyboard through the InputMethodManager. A null view or activity is
 * ignored, and the activity form falls back to the decor view when nothing has focus.
 */
package com.zaldanex.allclass.lib_common.callback

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘的显示与隐藏
 */
object KeyboardUtils {

    @JvmStatic
    fun showKeyboard(view: View?) {
        view ?: return
        // The input method shows only for the focused view, so focus is taken before
        // showSoftInput.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        hideKeyboard(activity?.currentFocus ?: activity?.window?.decorView)
    }
}
