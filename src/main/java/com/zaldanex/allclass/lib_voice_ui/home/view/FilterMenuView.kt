/*
 * Shows a popup with a radio group for choosing a sex filter, where 1 is male, 2 is female and any
 * other value is no filter. The constructor inflates the layout, applies the initial value and
 * configures the popup. Checking a button swaps the icons, dismisses the popup and reports the
 * value through sexSelCallback. show measures the content and anchors it below and to the left of
 * the given view.
 */
package com.zaldanex.allclass.lib_voice_ui.home.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup

import com.zaldanex.allclass.lib_common.misc.DensityUtils
import com.zaldanex.allclass.lib_voice_ui.R

/**
 * @Description: 性别区分弹窗
 */
class FilterMenuView(context: Context, sex: Int = 2) : PopupWindow() {

    private var rootView: View

    init {
        rootView = View.inflate(context, R.layout.layout_filter_menu, null)
        // This is applied before the listener is attached, so the initial check does not fire
        // sexSelCallback.
        updateCheckStatus(sex)

        contentView = rootView
        width = DensityUtils.dp2px(126)
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isFocusable = false
        isOutsideTouchable = true
        update()
        // The background is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        rootView.findViewById<RadioGroup>(R.id.filter_group)
            .setOnCheckedChangeListener { _, checkedId ->
                val newSex = when (checkedId) {
                    R.id.filter_male -> 1
                    R.id.filter_female -> 2
                    else -> 0
                }
                // This swaps the check and uncheck icons to match the new choice.
                updateCheckStatus(newSex)
                dismiss()
                sexSelCallback?.invoke(newSex)
            }
    }

    private fun updateCheckStatus(sex: Int) {
        when (sex) {
            1 -> {
                rootView.findViewById<RadioGroup>(R.id.filter_group).check(R.id.filter_male)
                rootView.findViewById<RadioButton>(R.id.filter_male)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_male_check, 0, 0, 0)
                rootView.findViewById<RadioButton>(R.id.filter_female)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_female_uncheck, 0, 0, 0)
            }
            2 -> {
                rootView.findViewById<RadioGroup>(R.id.filter_group).check(R.id.filter_female)
                rootView.findViewById<RadioButton>(R.id.filter_female)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_female_check, 0, 0, 0)
                rootView.findViewById<RadioButton>(R.id.filter_male)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_male_uncheck, 0, 0, 0)
            }
            else -> {
                // Any value other than 1 or 2 shows both unchecked icons and checks the no-filter
                // button.
                rootView.findViewById<RadioButton>(R.id.filter_male)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_male_uncheck, 0, 0, 0)
                rootView.findViewById<RadioButton>(R.id.filter_female)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_female_uncheck, 0, 0, 0)
                rootView.findViewById<RadioGroup>(R.id.filter_group).check(R.id.filter_no)
            }
        }
    }

    /**
     * When this is null, a selection only closes the popup.
     */
    var sexSelCallback: ((sex: Int) -> Unit)? = null

    /**
     * 忽略 dismiss 时可能抛出的异常
     */
    override fun dismiss() {
        // Any exception from super.dismiss is swallowed, so dismiss can be called at any time
        // without crashing.
        runCatching {
            super.dismiss()
        }
    }

    fun show(parent: View) {
        // An UNSPECIFIED measure gives the content's natural width, which is needed before the
        // popup has been laid out.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The x offset moves the popup left by its own width plus half the anchor's width, and 5dp
        // down. For example, 252px content and a 100px anchor give an offset of -302.
        showAsDropDown(
            parent,
            -(rootView.measuredWidth + parent.width / 2),
            DensityUtils.dp2px(5)
        )
    }
}
