/*
 * Measures the soft keyboard's height with an invisible popup that spans the window's height,
 * resizes with the keyboard, and is compared against the activity's content view. Each layout pass
 * of the popup runs updateKeyboardHeight, which keeps a baseline gap for the no-keyboard state and
 * reports larger gaps, with the current orientation, to the listener. Call show once the content
 * view is attached to a window, and call dismissAndRelease when done.
 */
package com.zaldanex.allclass.lib_common.callback

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import com.zaldanex.allclass.lib_common.R

class KeyboardHeightDetector(private val activity: Activity) : PopupWindow(activity) {

    companion object {
        private val TAG = KeyboardHeightDetector::class.java.simpleName
    }

    private val popupView: View

    private val activityContent: View

    // 键盘竖向显示时的高度

    private var portraitKeyboardHeight = 0

    // 键盘横向显示时的高度

    private var landscapeKeyboardHeight = 0

    // 是否已记录无键盘时的基准高度差
    private var baseHeightSet = false

    /**
     * Gap between the content and popup heights while no keyboard is showing. It stays -1 until
     * the first measured layout sets it.
     */
    private var baseHeight = -1

    private var listener: KeyboardHeightListener? = null


    private val screenOrientation: Int
        get() = activity.resources.configuration.orientation

    init {
        popupView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.keyborad_popupwindow, null, false)
        activityContent = activity.findViewById(android.R.id.content)
        contentView = popupView
        // Resize mode makes the popup shrink when the keyboard opens, and that shrinkage is what
        // updateKeyboardHeight measures.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED

        // Zero width keeps the popup from covering any content, while full height lets its height
        // follow the space left above the keyboard.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT


        popupView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (popupView!=null) {
                            updateKeyboardHeight()
                        }
                    }
                })
    }

    private fun updateKeyboardHeight() {
        val popupHeight = popupView.height
        val contentHeight = activityContent.height
        if(popupHeight == 0 || contentHeight == 0){
            return
        }
        val matchHeight = contentHeight - popupHeight
        // A gap of 200 px or less counts as "no keyboard" and resets the baseline, which absorbs
        // insets that differ from the first layout. Example: content 1800 and popup 1000 give a
        // gap of 800; with a baseline of 0, the keyboard height reported is 800.
        if (!baseHeightSet || matchHeight <= 200) {

            baseHeightSet = true
            baseHeight = matchHeight
        }
        var height = matchHeight - baseHeight
        // Drops below the baseline are ignored, as are rises of 1 to 200. Only 0 (keyboard closed)
        // or more than 200 reaches the listener.
        if (height < 0) {
            return
        }
        if (height > 0 && height <= 200) {
            //变化不超过阈值不处理
            return
        }
        val screenOrientation = screenOrientation
        if (height == 0) {
            notifyHeightChanged(0, screenOrientation)
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = height
            notifyHeightChanged(portraitKeyboardHeight, screenOrientation)
        } else {
            landscapeKeyboardHeight = height
            notifyHeightChanged(landscapeKeyboardHeight, screenOrientation)
        }
    }

    fun dismissAndRelease() {
        // The listener is cleared before dismissing, so no height arrives after release.
        listener = null
        dismiss()
    }

    fun show() {
        // With no window token the content view is not attached yet, so nothing happens and the
        // caller must call show again later.
        if (!isShowing && activityContent.windowToken!=null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(activityContent, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun setListener(listener: KeyboardHeightListener?) {
        this.listener = listener
    }


    private fun notifyHeightChanged(height: Int, orientation: Int) {

        if (listener != null) {
            listener!!.onKeyboardHeightChanged(height,orientation)
        }

    }
}
